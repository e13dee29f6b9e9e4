/*
 * Request parameters for a profile edit, carrying every editable profile field plus editType and
 * fromScene. The full constructor sets all fields except editType. An instance from the empty
 * constructor can differ from the defaults only in editType and publicPhotoUrlStr, through the two
 * setters.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

/**
 * Profile edit: the full form (editType 1) or only the public photo keys (editType 2).
 */
public class UpdateUserDetailReq extends BaseParams {
    /**
     * Starts at 1 and no constructor sets it, so only setEditType changes it; an instance from the
     * full constructor is a full-form edit unless setEditType is called.
     */
    private int editType = 1;
    private int fromScene;
    private String subHeadImage;
    private String publicPhotoUrlStr;
    private String privatePhotoUrlStr;
    private String personalInfo;
    private String nickname;
    private String birthday;
    private int gender;
    private int relationship;
    private long country;
    private long state;
    private long city;
    private int height;
    private int occupation;
    private int bodyType;
    private int education;
    private int eyeColor;
    private int hairColor;
    private int drinking;
    private int smoking;
    private int ethnicity;
    private int interest;

    /**
     * Leaves every int and long at 0 and every string at null, with editType still 1.
     */
    public UpdateUserDetailReq() {
    }

    /**
     * Copies each argument into the field of the same name; location comes as three long ids,
     * while the other profile attributes are int codes.
     */
    public UpdateUserDetailReq(int fromScene,
                               String subHeadImage,
                               String publicPhotoUrlStr,
                               String privatePhotoUrlStr,
                               String personalInfo,
                               String nickname,
                               String birthday,
                               int gender,
                               int relationship,
                               long country,
                               long state,
                               long city,
                               int height,
                               int occupation,
                               int bodyType,
                               int education,
                               int eyeColor,
                               int hairColor,
                               int drinking,
                               int smoking,
                               int ethnicity,
                               int interest) {
        this.fromScene = fromScene;
        this.subHeadImage = subHeadImage;
        this.publicPhotoUrlStr = publicPhotoUrlStr;
        this.privatePhotoUrlStr = privatePhotoUrlStr;
        this.personalInfo = personalInfo;
        this.nickname = nickname;
        this.birthday = birthday;
        this.gender = gender;
        this.relationship = relationship;
        this.country = country;
        this.state = state;
        this.city = city;
        this.height = height;
        this.occupation = occupation;
        this.bodyType = bodyType;
        this.education = education;
        this.eyeColor = eyeColor;
        this.hairColor = hairColor;
        this.drinking = drinking;
        this.smoking = smoking;
        this.ethnicity = ethnicity;
        this.interest = interest;
    }

    public void setEditType(int editType) {
        this.editType = editType;
    }

    /**
     * Replaces whatever value the constructor set, so it can also overwrite the photo string of a
     * full-form request.
     */
    public void setPublicPhotoUrlStr(String publicPhotoUrlStr) {
        this.publicPhotoUrlStr = publicPhotoUrlStr;
    }
}
