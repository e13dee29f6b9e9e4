/*
 * Pairs a long time value with an int count through plain accessors. defaultValue starts both at
 * zero.
 */
package cn.misatix.hookup.bean;

public class RecommendRecord {

    private long firstShowTime;

    private int currentShowCount;

    public RecommendRecord() {
    }

    public long getFirstShowTime() {
        return firstShowTime;
    }

    public void setFirstShowTime(long firstShowTime) {
        this.firstShowTime = firstShowTime;
    }

    public int getCurrentShowCount() {
        return currentShowCount;
    }

    public void setCurrentShowCount(int currentShowCount) {
        this.currentShowCount = currentShowCount;
    }

    public RecommendRecord(long firstShowTime, int currentShowCount) {
        this.firstShowTime = firstShowTime;
        this.currentShowCount = currentShowCount;
    }

    /**
     * Returns a new instance on each call. The literal 0l is a long zero with a lowercase suffix,
     * the same as 0L.
     */
    public static RecommendRecord defaultValue(){
        return new RecommendRecord(0l, 0);
    }
}
