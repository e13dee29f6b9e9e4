/*
 * Holds one recommended chat message from the server and renders it. formatContent turns literal
 * backslash-n sequences into line breaks. getHtmlContent wraps the text in gray font tags and
 * highlights the other user's nickname placeholder. getContent parses that HTML back to plain
 * text. Call formatContent before rendering when the server text carries those sequences.
 */
package cn.misatix.hookup.net.response;

import android.text.Html;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class RecommendChatResp {
    private int type;
    private String content;
    @SerializedName("jump_url")
    private String jumpUrl;

    public static final String LEVEL_MATCHED = "matched";
    public static final String LEVEL_CHAT = "chat";
    //匹配等级
    private String level;

    public RecommendChatResp(int type, String content, String jumpUrl, String level) {
        this.type = type;
        this.content = content;
        this.jumpUrl = jumpUrl;
        this.level = level;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHtmlContent(String nick) {
        // String.replace substitutes every occurrence of this placeholder, not just the first.
        String senderNick = "{{$other_nickname}}";
        // Closes the gray font and opens a purple one; the end string reverses this, so the nick
        // sits in its own purple span inside the outer gray one.
        String senderColorStartHtml = "</font><font color='#974DFF'>";
        String senderColorEndHtml = "</font><font color='#262626'>";
        String htmlPreContent = "<font color='#262626'>";
        String htmlEndContent = "</font>";
        if (content.contains(senderNick)) {
            // Only the nick is HTML-encoded, so "A&B" becomes "A&amp;B". String.valueOf makes a
            // null nick render as the text "null".
            String finalContent = content.replace(senderNick, senderColorStartHtml + TextUtils.htmlEncode(String.valueOf(nick)) + senderColorEndHtml);
            return htmlPreContent + finalContent + htmlEndContent;
        }
        return htmlPreContent + content + htmlEndContent;
    }

    public String getContent(String nick) {
        // Html.fromHtml drops the font tags and decodes entities, so the result is the plain
        // message with the nick substituted.
        return Html.fromHtml(getHtmlContent(nick)).toString();
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void formatContent(){
        // The pattern is a backslash followed by n as two characters, not a newline character.
        // Text written that way as hi\nthere becomes "hi<br>there".
        if (content.contains("\\n")) {
            content = content.replace("\\n", "<br>");
        }
    }
}
