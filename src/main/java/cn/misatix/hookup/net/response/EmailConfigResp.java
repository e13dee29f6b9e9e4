/*
 * Carries the contact-email configuration and an app-store comment flag, both read by Gson. The
 * outer class turns the integer flag into a boolean. The nested EmailConfig holds the address,
 * body, subject and two display titles, and substitutes bundled string resources for the titles
 * when the server sends none.
 */
package cn.misatix.hookup.net.response;

import android.text.TextUtils;

import cn.misatix.hookup.R;

import com.blankj.utilcode.util.Utils;
import com.google.gson.annotations.SerializedName;

public class EmailConfigResp {
    @SerializedName("contact_us_email")
    private EmailConfig emailConfig;

    @SerializedName("is_app_store_comment")
    private int isPraise;

    /**
     * True only for exactly 1; 0, 2 or any other value gives false.
     */
    public boolean getIsPraise() {
        return isPraise == 1;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public EmailConfigResp(EmailConfig emailConfig) {
        this.emailConfig = emailConfig;
    }

    public EmailConfig getEmailConfig() {
        return emailConfig;
    }

    public void setEmailConfig(EmailConfig emailConfig) {
        this.emailConfig = emailConfig;
    }

    /**
     * email maps by its own name and the rest through the annotated keys. subject comes from
     * email_title, not from either title key.
     */
    public static class EmailConfig {

        private String email;

        @SerializedName("email_content")
        private String content;

        @SerializedName("email_us_title")
        private String emailUsTitle;

        @SerializedName("email_us_sub_title")
        private String emailUsSubTitle;

        @SerializedName("email_title")
        private String subject;

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public EmailConfig(String email, String content, String emailUsTitle, String emailUsSubTitle, String subject) {
            this.email = email;
            this.content = content;
            this.emailUsTitle = emailUsTitle;
            this.emailUsSubTitle = emailUsSubTitle;
            this.subject = subject;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        /**
         * TextUtils.isEmpty is true for both null and the empty string, so either one falls back
         * to the mail_us_get_free_vip_title resource, read through the Application from
         * Utils.getApp(). A non-empty value, even whitespace, is returned as is.
         */
        public String getEmailUsTitle() {
            return TextUtils.isEmpty(emailUsTitle) ? Utils.getApp().getString(R.string.mail_us_get_free_vip_title) : emailUsTitle;
        }

        public void setEmailUsTitle(String emailUsTitle) {
            this.emailUsTitle = emailUsTitle;
        }

        /**
         * Same fallback rule as getEmailUsTitle, using the mail_us_and_get_free_vip resource.
         */
        public String getEmailUsSubTitle() {
            return TextUtils.isEmpty(emailUsSubTitle) ? Utils.getApp().getString(R.string.mail_us_and_get_free_vip) : emailUsSubTitle;
        }

        public void setEmailUsSubTitle(String emailUsSubTitle) {
            this.emailUsSubTitle = emailUsSubTitle;
        }
    }
}
