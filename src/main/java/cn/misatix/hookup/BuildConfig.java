package cn.misatix.hookup;

public final class BuildConfig {
    public static final String APPLICATION_ID = "dating.hookup.fwb.single.free.baby.apps";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "flavors_GooglePlay";
    public static final int VERSION_CODE = 240;
    public static final String VERSION_NAME = "2.4.0";
}
