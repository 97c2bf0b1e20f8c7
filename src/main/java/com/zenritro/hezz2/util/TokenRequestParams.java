/*
 * Builds a new xUtils RequestParams that carries the logged-in user's key in the Access-Token
 * header. ApplicationEx must already hold a logged-in user, because getLoginUser() is used without
 * a null check.
 */
package com.zenritro.hezz2.util;

import com.lidroid.xutils.http.RequestParams;
import com.zenritro.hezz2.base.ApplicationEx;

public class TokenRequestParams {
    /**
     * @return RequestParams
     * @method getTokenRequestParams
     * @description 每次请求头中需要添加的Access-Token
     */
    public static RequestParams getTokenRequestParams() {
        RequestParams params = new RequestParams();
        ApplicationEx app = ApplicationEx.getInstance();
        params.addHeader("Access-Token", app.getLoginUser().getKey());
        return params;
    }
}
