/*
 * Response type for calls whose data payload is kept as an untyped Gson JsonElement.
 */
package cn.misatix.hookup.net.response;

import cn.misatix.hookup.net.Response;

import com.google.gson.JsonElement;

public class SuccessEmptyResp extends Response<JsonElement> {
}
