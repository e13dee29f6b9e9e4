/*
 * Wraps a single text value, read and written through getPraiseContent and setPraiseContent.
 */
package cn.misatix.hookup.net.response;

public class PraiseContent {
    private String content;

    public String getPraiseContent() {
        return content;
    }

    public void setPraiseContent(String content) {
        this.content = content;
    }

    public PraiseContent(String content) {
        this.content = content;
    }
}
