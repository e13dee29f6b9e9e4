package cn.misatix.hookup.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The data of an error -11 response: the photos that failed the check.
 */
public class PhotoCheckFailed {

    private List<Rows> rows;

    public boolean haveData() {
        return rows != null && !rows.isEmpty();
    }

    public List<Rows> getRows() {
        return rows;
    }

    public static class Rows {

        @SerializedName("avatar_url")
        private String avatarUrl;

        public String getAvatarUrl() {
            return avatarUrl;
        }
    }
}
