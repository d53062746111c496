/*
 * Stand-in for the WeChat open SDK (old com.tencent.mm.sdk package): the common type of requests.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
