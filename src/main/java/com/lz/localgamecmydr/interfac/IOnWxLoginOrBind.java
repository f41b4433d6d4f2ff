package com.lz.localgamecmydr.interfac;

import com.lz.localgamecmydr.bean.UserAccountBean;

/**
 * Callback delivering the UserAccountBean produced by a login-or-bind attempt.
 */
public interface IOnWxLoginOrBind {
    void onBindOrLoginResult(UserAccountBean userAccountBean);
}
