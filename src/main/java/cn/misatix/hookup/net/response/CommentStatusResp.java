/*
 * Gson target whose public int takes the existsUnusedComment key.
 */
package cn.misatix.hookup.net.response;

import com.google.gson.annotations.SerializedName;

public class CommentStatusResp {
    @SerializedName("existsUnusedComment")
    public int hasComment;
}
