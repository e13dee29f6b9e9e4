/*
 * Fixed query suffixes that ask the Alibaba Cloud OSS image service for a resized picture. Each is
 * BASE_URL followed by a height and a width.
 */
package cn.misatix.hookup.constant;

/**
 * 对应阿里网关的处理 -- h代表高，w代表宽
 */
public class PicSize {

    /**
     * Starts with '?', so a suffix goes on an image URL that has no query string yet. Every suffix
     * gives the height first. S_240_X_200 is named the same way, giving 200 wide by 240 high,
     * while every other name lists the width first.
     */
    private static final String BASE_URL = "?x-oss-process=image/resize,m_fill,";

    /**
     * 343*605
     */
    public static final String S_343_X_605 = BASE_URL + "h_605,w_343";

    /**
     * 167*253
     */
    public static final String S_167_X_253 = BASE_URL + "h_253,w_167";

    /**
     * 562*674
     */
    public static final String S_562_X_674 = BASE_URL + "h_674,w_562";

    /**
     * 375*678
     */
    public static final String S_375_X_678 = BASE_URL + "h_678,w_375";

    /**
     * 200*240
     */
    public static final String S_240_X_200 = BASE_URL + "h_240,w_200";

    /**
     * 88*88
     */
    public static final String S_88_X_88 = BASE_URL + "h_88,w_88";

    /**
     * 120*120
     */
    public static final String S_120_X_120 = BASE_URL + "h_120,w_120";

    /**
     * 200*200
     */
    public static final String S_200_X_200 = BASE_URL + "h_200,w_200";

    /**
     * 250*250
     */
    public static final String S_250_X_250 = BASE_URL + "h_250,w_250";

    /**
     * 300*480
     */
    public static final String S_300_X_480 = BASE_URL + "h_480,w_300";

    /**
     * 150*150
     */
    public static final String S_150_X_150 = BASE_URL + "h_150,w_150";
}
