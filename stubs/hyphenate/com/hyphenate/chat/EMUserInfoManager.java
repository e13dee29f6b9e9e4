// Stand-in for the Hyphenate SDK's EMUserInfoManager: user attributes come from the relay's hx/userInfo.
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EMUserInfoManager {
    /** Answer: {"users": {id: {"nickname", "avatarUrl", "ext", "email", "birth", "sign", "gender"}}}; unknown ids are left out. */
    public void fetchUserInfoByUserId(String[] userIds, EMValueCallBack<Map<String, EMUserInfo>> callback) {
        EMClient.pool.execute(() -> {
            Map<String, EMUserInfo> map = new HashMap<>();
            try {
                JSONObject users = EMClient.post("hx/userInfo", EMClient.getInstance().request().put("ids", new JSONArray(userIds))).getJSONObject("users");
                for (Iterator<String> it = users.keys(); it.hasNext(); ) {
                    String id = it.next();
                    JSONObject o = users.getJSONObject(id);
                    EMUserInfo u = new EMUserInfo();
                    u.userId = id;
                    u.nickName = o.optString("nickname");
                    u.avatarUrl = o.optString("avatarUrl");
                    u.ext = o.optString("ext");
                    u.email = o.optString("email");
                    u.birth = o.optString("birth");
                    u.signature = o.optString("sign");
                    u.gender = o.optInt("gender");
                    map.put(id, u);
                }
            } catch (HyphenateException e) {
                callback.onError(e.getErrorCode(), e.getDescription());
                return;
            } catch (JSONException e) {
                callback.onError(EMError.GENERAL_ERROR, e.toString());
                return;
            }
            callback.onSuccess(map);
        });
    }
}
