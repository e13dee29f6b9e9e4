/*
 * Wraps a single text value; its accessors carry the same getPraiseContent and setPraiseContent
 * names as PraiseContent.
 */
package cn.misatix.hookup.net.response;

public class RateUsContent {
    private String content;

    public String getPraiseContent() {
        return content;
    }

    public void setPraiseContent(String content) {
        this.content = content;
    }

    public RateUsContent(String content) {
        this.content = content;
    }
}
