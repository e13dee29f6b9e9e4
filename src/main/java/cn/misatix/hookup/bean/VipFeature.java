/*
 * Describes one VIP feature as a title, a subtitle and a drawable resource id. buildDefFeatureList
 * assembles the fixed list of six features shown by default. Instances are plain mutable holders;
 * nothing here checks the values.
 */
package cn.misatix.hookup.bean;

import cn.misatix.hookup.R;

import java.util.ArrayList;
import java.util.List;

public class VipFeature {

    private String featureTitle;

    private String featureSubTitle;

    /**
     * Holds an R.drawable resource id, not image data; a view resolves it to a drawable when
     * showing it.
     */
    private int featureDrawable;

    public VipFeature() {
    }

    public VipFeature(String featureTitle, String featureSubTitle, int featureDrawable) {
        this.featureTitle = featureTitle;
        this.featureSubTitle = featureSubTitle;
        this.featureDrawable = featureDrawable;
    }

    public String getFeatureTitle() {
        return featureTitle;
    }

    public void setFeatureTitle(String featureTitle) {
        this.featureTitle = featureTitle;
    }

    public String getFeatureSubTitle() {
        return featureSubTitle;
    }

    public void setFeatureSubTitle(String featureSubTitle) {
        this.featureSubTitle = featureSubTitle;
    }

    public int getFeatureDrawable() {
        return featureDrawable;
    }

    public void setFeatureDrawable(int featureDrawable) {
        this.featureDrawable = featureDrawable;
    }

    /**
     * Builds a new list on every call, so a caller can reorder or change it without affecting
     * other callers. The six entries come back in the order added, feature 1 first. Titles and
     * subtitles are hard-coded English strings rather than string resources.
     */
    public static List<VipFeature> buildDefFeatureList(){
        VipFeature vipFeature1 = new VipFeature("Stealth Mode",
                "Hide from All members with God-like perspective",
                R.drawable.ic_vip_feature_1);
        VipFeature vipFeature2 = new VipFeature("Unlimited Likes and Super-like",
                "Swipe right as much as you want",
                R.drawable.ic_vip_feature_2);
        VipFeature vipFeature3 = new VipFeature("View all messages freely",
                "Unlock all messages. Your messages will be visible for all members!",
                R.drawable.ic_vip_feature_3);
        VipFeature vipFeature4 = new VipFeature("Full Access to Search",
                "Find desirable by defining search option",
                R.drawable.ic_vip_feature_4);
        VipFeature vipFeature5 = new VipFeature("Get VIP Emblem",
                "Stand out from standard members with a vip emblem",
                R.drawable.ic_vip_feature_5);
        VipFeature vipFeature6 = new VipFeature("Never Miss a Possible Match",
                "View who liked you and who were interested in you",
                R.drawable.ic_vip_feature_6);
        // An ArrayList gives a mutable list with insertion order kept, which the order of the six
        // add calls below relies on.
        List<VipFeature> vipFeatures = new ArrayList<>();
        vipFeatures.add(vipFeature1);
        vipFeatures.add(vipFeature2);
        vipFeatures.add(vipFeature3);
        vipFeatures.add(vipFeature4);
        vipFeatures.add(vipFeature5);
        vipFeatures.add(vipFeature6);
        return vipFeatures;
    }
}
