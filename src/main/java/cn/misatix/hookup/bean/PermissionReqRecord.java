/*
 * Holds five independent boolean flags, each with a plain getter and setter, plus an all-fields
 * constructor and a getDefault factory. Nothing in the class links the flags to each other or
 * checks them.
 */
package cn.misatix.hookup.bean;

public class PermissionReqRecord {

    private boolean meetPage;

    public boolean isMeetPage() {
        return meetPage;
    }

    public void setMeetPage(boolean meetPage) {
        this.meetPage = meetPage;
    }

    public boolean isDiscoverPage() {
        return discoverPage;
    }

    public void setDiscoverPage(boolean discoverPage) {
        this.discoverPage = discoverPage;
    }

    public boolean isMeetFilter() {
        return meetFilter;
    }

    public void setMeetFilter(boolean meetFilter) {
        this.meetFilter = meetFilter;
    }

    public boolean isDiscoverFilter() {
        return discoverFilter;
    }

    public void setDiscoverFilter(boolean discoverFilter) {
        this.discoverFilter = discoverFilter;
    }

    public boolean isUpdateLocationByDeniedPermission() {
        return updateLocationByDeniedPermission;
    }

    public void setUpdateLocationByDeniedPermission(boolean updateLocationByDeniedPermission) {
        this.updateLocationByDeniedPermission = updateLocationByDeniedPermission;
    }

    /**
     * These four fields are declared after the accessors that use them, which Java allows. Like
     * meetPage, they start false when the no-arg constructor is used.
     */
    private boolean discoverPage;

    private boolean meetFilter;

    private boolean discoverFilter;

    private boolean updateLocationByDeniedPermission;

    public PermissionReqRecord() {
    }

    /**
     * All five parameters are booleans, so swapping two arguments still compiles. Keep the order
     * meetPage, discoverPage, meetFilter, discoverFilter, updateLocationByDeniedPermission.
     */
    public PermissionReqRecord(boolean meetPage, boolean discoverPage,
                               boolean meetFilter, boolean discoverFilter,
                               boolean updateLocationByDeniedPermission) {
        this.meetPage = meetPage;
        this.discoverPage = discoverPage;
        this.meetFilter = meetFilter;
        this.discoverFilter = discoverFilter;
        this.updateLocationByDeniedPermission = updateLocationByDeniedPermission;
    }

    /**
     * Returns a new instance on every call with every flag false, which is the same state the
     * no-arg constructor gives because boolean fields default to false.
     */
    public static PermissionReqRecord getDefault(){
        return new PermissionReqRecord(false,false,false,false,false);
    }
}
