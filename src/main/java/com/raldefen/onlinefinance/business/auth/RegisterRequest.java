package com.raldefen.onlinefinance.business.auth;

import com.raldefen.onlinefinance.controller_cg.BaseController;

/**
 * 注册页的请求控制器；注册本身走 UserBasicController，这里没有自己的请求
 */
public class RegisterRequest extends BaseController {

    public RegisterRequest(String mediatorName) {
        super(mediatorName);
    }

    @Override
    protected Object analysisBelvoRiaData(String result, int requestCode) {
        return null;
    }
}
