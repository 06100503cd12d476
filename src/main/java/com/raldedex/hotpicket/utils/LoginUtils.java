/*
 * Holds login state in a lazily created singleton. Username and password go to
 * SharedPreferencesHelper and the token to MyApplication. requestToken passes a token to a
 * callback, logging in again with the stored name and password when none is held. doLogin seeds
 * all three from a register answer, so later requestToken calls skip the login request.
 */
package com.raldedex.hotpicket.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldedex.hotpicket.HttpClients;
import com.raldedex.hotpicket.MyApplication;
import com.raldedex.hotpicket.entity.BaseBean;
import com.raldedex.hotpicket.entity.TokenBean;
import com.raldedex.hotpicket.entity.UserInfo;

import org.apache.http.Header;

import java.util.ArrayList;

/**
 * The logged-in user: name and password are kept in the app's preferences across starts, the
 * token in MyApplication.
 */
public class LoginUtils {

    private static final String KEY_USERNAME = "username";
    private static final String KEY_PWD = "pwd";
    private static LoginUtils instance;

    public static LoginUtils getInstance() {
        if (instance == null) {
            instance = new LoginUtils();
        }
        return instance;
    }

    public String getUsername() {
        // Returns an empty string, not null, when nothing has been stored.
        return SharedPreferencesHelper.getPreferences().getString(KEY_USERNAME, "");
    }

    public void setUsername(String username) {
        // commit writes synchronously and only returns once the value is saved.
        SharedPreferencesHelper.getEditor().putString(KEY_USERNAME, username).commit();
    }

    public String getPwd() {
        return SharedPreferencesHelper.getPreferences().getString(KEY_PWD, "");
    }

    public void setPwd(String pwd) {
        SharedPreferencesHelper.getEditor().putString(KEY_PWD, pwd).commit();
    }

    /** 登录用户的用户名(手机号) */
    public String getUname() {
        return getUsername();
    }

    public String getToken() {
        return MyApplication.getInstance().getToken();
    }

    /** 中国大陆11位手机号 */
    public boolean isMobileNO(String mobiles) {
        // Needs exactly 11 digits, starting with 1 and with a second digit from 3 to 9. For
        // example, 13800000000 matches, while 12800000000 and any 10-digit number do not; null
        // gives false.
        return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
    }

    /** 注册成功后保存返回的用户, 使接下来打开的界面已登录 */
    public void doLogin(ArrayList<UserInfo.user> users) {
        // Only the first user is used, and an empty list throws IndexOutOfBoundsException.
        UserInfo.user user = users.get(0);
        setUsername(user.getUsername());
        setPwd(user.getPwd());
        MyApplication.getInstance().setToken(user.getToken());
    }

    /** 把登录用户的token交给回调; 没有token时先用保存的用户名和密码重新登录 */
    public void requestToken(Context context, final TokenBack back) {
        if (!TextUtils.isEmpty(getToken())) {
            // A held token is passed on at once, in the caller's thread; a fetched one arrives
            // later, in the response callback.
            back.onTokenBack(getToken());
            return;
        }
        RequestParams params = new RequestParams();
        // With nothing stored these are empty strings, and the server's refusal ends up in the
        // toast below.
        params.put("username", getUsername());
        params.put("pwd", getPwd());
        HttpClients.get(context, "http://203.0.113.1/Interface/login.aspx", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BaseBean bean = JSON.parseObject(responseString, BaseBean.class);
                if (bean.isStatus()) {
                    // The data text is a one-element JSON array; removing the square brackets
                    // leaves the single object, e.g. [{"token":"t"}] becomes {"token":"t"}.
                    String str = bean.getData().replaceAll("\\u005B", "").replaceAll("]", "");
                    String token = JSON.parseObject(str, TokenBean.class).getToken();
                    MyApplication.getInstance().setToken(token);
                    back.onTokenBack(token);
                } else {
                    // On refusal, as on network failure, back is never called, so the caller gets
                    // no signal beyond the toast.
                    MyApplication.getInstance().showShortToast(bean.getMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyApplication.getInstance().showShortToast("连接服务器失败，请检查网络！");
            }
        });
    }
}
