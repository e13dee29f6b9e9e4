package cn.misatix.hookup.bean;

/**
 * Result of one start-up call (desc such as "API_COMMON_LIST"); status 1 = ok, 2 = failed.
 */
public class LaunchAppApiCallStatus {

    private final String desc;
    private int status;

    public LaunchAppApiCallStatus(String desc, int status) {
        this.desc = desc;
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
