package cn.misatix.hookup.bean;

/**
 * The last account signed in with, kept in Hawk under KEY_ACCOUNT_INFO to fill the login form.
 */
public class AccountInfo {

    private String email;
    private String pwd;

    public AccountInfo(String email, String pwd) {
        this.email = email;
        this.pwd = pwd;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
