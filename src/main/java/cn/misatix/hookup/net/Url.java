package cn.misatix.hookup.net;

import rxhttp.wrapper.annotation.DefaultDomain;

public class Url {
    /**
     * Release server; the system property hookup.baseUrl points it elsewhere (tests, local start).
     */
    @DefaultDomain
    public static String baseUrl = System.getProperty("hookup.baseUrl", "https://api.example/");
}
