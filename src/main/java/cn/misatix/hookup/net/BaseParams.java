package cn.misatix.hookup.net;

import cn.misatix.hookup.constant.Common;
import cn.misatix.hookup.constant.HawkKey;
import cn.misatix.hookup.net.response.LoginInfo;

import com.blankj.utilcode.util.EncryptUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.orhanobut.hawk.Hawk;

/**
 * Base of every request. Its own fields stay none, so subclasses' fields are all that is sent.
 */
public class BaseParams {

    /**
     * Hex AES/CBC of the request's JSON plus token and user_id of the stored login, if any.
     */
    public String encrypt() {
        JsonObject json = new Gson().toJsonTree(this).getAsJsonObject();
        LoginInfo info = Hawk.get(HawkKey.KEY_LOGIN_INFO, Hawk.get(HawkKey.CM_KEY_LOGIN_INFO));
        if (info != null) {
            json.addProperty("token", info.getToken());
            json.addProperty("user_id", info.getUserId());
        }
        return EncryptUtils.encryptAES2HexString(json.toString().getBytes(), Common.AES_KEY.getBytes(),
                "AES/CBC/PKCS7Padding", Common.AES_IV.getBytes());
    }
}
