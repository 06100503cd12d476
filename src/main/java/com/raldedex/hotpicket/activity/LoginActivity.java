/*
 * Signs a user in. The screen fills in the saved credentials, checks the typed username and
 * password, and sends them to the login endpoint. On a positive status it stores the credentials,
 * opens BoardActivity and saves the returned token in MyApplication. If both saved values are
 * non-empty at startup and the network check passes, it goes straight to BoardActivity without
 * contacting the server. The activity adds itself to MyApplication's close-me history, so the
 * application can finish it through closeMe.
 */
package com.raldedex.hotpicket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.raldedex.hotpicket.utils.Utils;
import com.loopj.android.http.RequestParams;
import com.raldedex.hotpicket.HttpClients;
import com.raldedex.hotpicket.MyApplication;
import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.entity.BaseBean;
import com.raldedex.hotpicket.entity.TokenBean;
import com.raldedex.hotpicket.utils.AbstractJsonResponseRequest;
import com.raldedex.hotpicket.utils.LoginUtils;

import org.apache.http.Header;

public class LoginActivity extends BaseActivity implements MyApplication.CloseMe {
    private TextView id_login_user_et;
    private TextView id_login_password_et;
    boolean isRequest;
    String mes;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Adding this activity to the close-me history is what lets the application call closeMe
        // on it later. The registration screen triggers this with notifyCloseMe after a successful
        // sign-up.
        MyApplication.getInstance().addCloseMeHistory(this);
        initView();
    }

    @Override
    protected void initView() {
        id_login_user_et = (TextView) findViewById(R.id.id_login_user_et);
        id_login_password_et = (TextView) findViewById(R.id.id_login_password_et);
        findViewById(R.id.id_login_regist_user_tt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, LoginRegistActivity.class));
            }
        });
       TextView id_login_button = (TextView) findViewById(R.id.id_login_button);

        id_login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
                Log.v("qqqqqq", "eeeeeeeeeeeeee");

            }
        });
        findViewById(R.id.id_login_retrieve_password_tt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RetrievePasswordActivity.class));
            }
        });
        // The fields are filled from LoginUtils, so whatever the last successful login stored is
        // shown again here.
        id_login_user_et.setText(LoginUtils.getInstance().getUsername());
        id_login_password_et.setText(LoginUtils.getInstance().getPwd());

        // Auto-login only needs both stored values to be non-empty, and nothing is checked with
        // the server at this point. Without a connection the user stays on this screen with the
        // fields already filled.
        if (!TextUtils.isEmpty(LoginUtils.getInstance().getUsername()) && !TextUtils.isEmpty(LoginUtils.getInstance().getPwd())){

            if (!checkInternet()) {
                Toast.makeText(this, "请检查网络！", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(LoginActivity.this, BoardActivity.class);
                startActivity(intent);
            }
        }

    }

    @Override
    public void initData() {

    }

    /**
     * Checks run in a fixed order: network, then empty username, then empty password. The first
     * failure shows a toast and returns before the progress dialog opens or any request goes out.
     */
    private void login() {
        if (!checkInternet()) {
            Toast.makeText(this, "请检查网络！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (id_login_user_et != null && id_login_user_et.getText().length() == 0) {
            MyApplication.getInstance().showShortToast("请输入用户名");
            return;
        }
        if (id_login_password_et != null && id_login_password_et.getText().length() == 0) {
            MyApplication.getInstance().showShortToast("请输入密码");
            return;
        }
        Utils.getUtils().showProgressDialog(LoginActivity.this,null);
        RequestParams params = new RequestParams();

        params.put("username", id_login_user_et.getText().toString());
        params.put("pwd", id_login_password_et.getText().toString());

        // The credentials travel as username and pwd query parameters of a GET request. Both
        // callbacks below close the progress dialog opened above.
        String url = "http://203.0.113.1/Interface/login.aspx";
        HttpClients.get(this, url, params, new AbstractJsonResponseRequest(true,this) {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismissDialog();

                Toast.makeText(LoginActivity.this, "连接服务器失败，请检查网络！", Toast.LENGTH_SHORT).show();
                isRequest = false;
                Utils.getUtils().dismissDialog();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dismissDialog();
                try {
                    BaseBean bean = JSON.parseObject(responseString, BaseBean.class);
                    // Credentials are saved and BoardActivity is started before the token is
                    // parsed. An exception while parsing the data therefore still leaves them
                    // saved and the board opened, while the catch shows the generic failure toast.
                    if (bean.isStatus()) {
                        LoginUtils.getInstance().setUsername( id_login_user_et.getText().toString());
                        LoginUtils.getInstance().setPwd(id_login_password_et.getText().toString());
                        Intent intent = new Intent(LoginActivity.this, BoardActivity.class);
                        startActivity(intent);
                        // Removing every [ and ] character turns a one-element array such as
                        // [{...}] into a bare object for TokenBean. Any brackets inside the data
                        // are stripped as well.
                        String str = bean.getData().replaceAll("\\u005B", "").replaceAll("]","");
                        TokenBean tokenBean = JSON.parseObject(str,TokenBean.class);
                        MyApplication.getInstance().setToken(tokenBean.getToken());
                    } else {
                        // A false status shows the server's msg text and saves nothing.
                        Toast.makeText(LoginActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                }
                Utils.getUtils().dismissDialog();
            }

        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void closeMe() {
        finish();
    }
}
