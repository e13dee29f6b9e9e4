package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class CMRegisterReq extends BaseParams {
}
