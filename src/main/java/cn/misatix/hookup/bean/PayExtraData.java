/*
 * Builds an extra payment payload that records which server environment the app points at, and
 * encodes it as Base64 JSON.
 */
package cn.misatix.hookup.bean;

import cn.misatix.hookup.net.Url;

import com.blankj.utilcode.util.EncodeUtils;
import com.google.gson.Gson;

public class PayExtraData {

    private String environment = "";

    public PayExtraData() {
        String baseUrl = Url.baseUrl;
        // Url.baseUrl must equal one of these strings exactly, trailing slash included; any other
        // value leaves environment as "".
        switch (baseUrl) {
            case "https://prod.service.example/":
                environment = "release";
                break;
            case "https://sandbox.service.example/":
                environment = "dev";
                break;
            case "https://staging.service.example/":
                environment = "test";
                break;
        }
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public String getEncodeStr() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        // Gson writes the single field as {"environment":...}, and getBytes uses Android's default
        // UTF-8 charset before Base64 encoding.
        String encodeStr = EncodeUtils.base64Encode2String(json.getBytes());
        return encodeStr;
    }
}
