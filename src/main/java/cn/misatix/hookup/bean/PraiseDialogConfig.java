/*
 * Five values are fixed at construction for one dialog: a title, the body text, labels for a copy
 * button and a confirm button, and the integer freeGiveDay. The four texts are read through
 * getters.
 */
package cn.misatix.hookup.bean;

public class PraiseDialogConfig {

    private final String title;
    private final String content;
    private final int freeGiveDay;
    private final String copyButtonContent;
    private final String sureButtonContent;

    public PraiseDialogConfig(String title, String content, int freeGiveDay, String copyButtonContent, String sureButtonContent) {
        this.title = title;
        this.content = content;
        this.freeGiveDay = freeGiveDay;
        this.copyButtonContent = copyButtonContent;
        this.sureButtonContent = sureButtonContent;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCopyButtonContent() {
        return copyButtonContent;
    }

    public String getSureButtonContent() {
        return sureButtonContent;
    }
}
