/*
 * Holds ten values set once by the constructor, which takes them in field order. Every field is
 * final, so a changed profile needs a new object.
 */
package cn.misatix.hookup.bean;

/**
 * The fields of a friend's profile that can be shown before the full detail is loaded.
 */
public class FriendDetailPreviewData {

    private final String hxUserName;
    private final String nickname;
    private final String avatar;
    /**
     * country, state and city are location ids, long like the keys of the Country, State and City
     * tables.
     */
    private final long country;
    private final long state;
    private final long city;
    private final int age;
    private final int gender;
    private final int relationship;
    private final int id;

    public FriendDetailPreviewData(String hxUserName, String nickname, String avatar, long country, long state, long city, int age, int gender, int relationship, int id) {
        this.hxUserName = hxUserName;
        this.nickname = nickname;
        this.avatar = avatar;
        this.country = country;
        this.state = state;
        this.city = city;
        this.age = age;
        this.gender = gender;
        this.relationship = relationship;
        this.id = id;
    }
}
