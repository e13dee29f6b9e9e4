package cn.misatix.hookup.bean;

/**
 * The review account from the "audit_account" config value: {"account": ..., "password": ...}.
 */
public class CheckAccount {

    private String account;
    private String password;

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
