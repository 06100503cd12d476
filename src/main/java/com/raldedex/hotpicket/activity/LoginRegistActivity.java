/*
 * Registers a new account by phone number. Tapping the verification icon first asks the status
 * endpoint whether the number is taken. Only if it is not does it request a verification code and
 * start a 60-second MyCount countdown, which swaps the icon for a waiting label. The register
 * button checks phone, password, confirmation and agreement in order, then posts them with the
 * nickname and code. On success it logs the user in through LoginUtils and offers a dialog that
 * opens BoardActivity and calls notifyCloseMe. The time field, written by the countdown, stops a
 * second countdown from starting while one runs.
 */
package com.raldedex.hotpicket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldedex.hotpicket.HttpClients;
import com.raldedex.hotpicket.MyApplication;
import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.entity.UserInfo;
import com.raldedex.hotpicket.utils.LoginUtils;
import com.raldedex.hotpicket.utils.Utils;
import com.raldedex.hotpicket.views.BaseDialog;
import com.raldedex.hotpicket.views.SheepTitle;
import com.raldedex.hotpicket.views.TipDialog;

import org.apache.http.Header;

public class LoginRegistActivity extends BaseActivity {
    private TextView id_verifiction_time_tv;
    private EditText id_user_phone_et;
    private EditText id_user_name_et;

    private EditText id_user_password_et;
    private EditText id_user_password_again_et;
    private EditText id_user_verifiction_et;
    private ImageView id_user_verifiction_iv;
    private TextView id_password_qr_tv;
    private ImageView id_password_one;
    private ImageView id_password_two;
    private ImageView id_password_three;
    private LinearLayout id_regist_not_null_ll;
    private CheckBox id_regist_checkbox;
    private SheepTitle mTitleBar;

    /**
     * Countdown length in seconds; multiplied by 1000 it gives the 60000 ms passed to MyCount.
     */
    private int registCodeValidTime = 60;

    private MyCount mc;
    /**
     * Milliseconds left at the last countdown tick, or 0 when no countdown has run or the last one
     * finished. sendVerifiction treats 0 as the signal that a new countdown may start.
     */
    long time = 0;
    /**
     * Mirrors the agreement checkbox and is checked last in registUser. It starts false, so an
     * untouched checkbox blocks registration.
     */
    private boolean isAgreeFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_regist);

        initView();
        setTitleBar();

    }

    private void setTitleBar() {
        mTitleBar = getTitleBar(R.id.mt_bar_layout);
        mTitleBar.setTitleText("注册");
        mTitleBar.setLeftImageAndClick(R.drawable.back_white, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void initView() {
        id_user_phone_et = (EditText) findViewById(R.id.id_user_phone_et);
        id_user_name_et = (EditText) findViewById(R.id.id_user_name_et);
        //昵称限制输入	
        id_user_name_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit is passed through MyApplication.stringFilter. When filtering changes
                // the text, setText fires this watcher again, but the second pass finds the text
                // already filtered and stops, so the loop ends after one rewrite.
                String input = id_user_name_et.getText().toString();
                String filtered = MyApplication.stringFilter(input);
                if (!input.equals(filtered)) {
                    id_user_name_et.setText(filtered);
                    //设置新的光标所在位置 
                    id_user_name_et.setSelection(filtered.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        id_user_password_et = (EditText) findViewById(R.id.id_user_password_et);
        id_user_password_again_et = (EditText) findViewById(R.id.id_user_password_again_et);
        id_user_verifiction_et = (EditText) findViewById(R.id.id_user_verifiction_et);
        id_password_qr_tv = (TextView) findViewById(R.id.id_password_qr_tv);
        id_regist_not_null_ll = (LinearLayout) findViewById(R.id.id_regist_not_null_ll);
        id_regist_checkbox = (CheckBox) findViewById(R.id.id_regist_checkbox);
        id_password_one = (ImageView) findViewById(R.id.id_password_one);
        id_password_two = (ImageView) findViewById(R.id.id_password_two);
        id_password_three = (ImageView) findViewById(R.id.id_password_three);
        id_verifiction_time_tv = (TextView) findViewById(R.id.id_verifiction_time_tv);
        id_user_verifiction_iv = (ImageView) findViewById(R.id.id_user_verifiction_iv);

        findViewById(R.id.id_agree_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginRegistActivity.this, XieYiActivity.class));
            }
        });
        findViewById(R.id.id_regist_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                registUser();
            }
        });
        findViewById(R.id.id_user_verifiction_iv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a connection the tap is ignored here. An empty phone number then stops
                // with a toast before any request is made.
                if (!checkInternet()) {
                    return;
                }
                if (id_user_phone_et != null && id_user_phone_et.getText().length() == 0) {
                    MyApplication.getInstance().showShortToast("请输入手机号");
                    return;
                }
                // Sending a code is a two-step chain: checkUser asks whether the number is
                // registered and calls sendVerifiction only when it is not.
                checkUser(id_user_phone_et.getText().toString());


            }
        });
        id_regist_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAgreeFlag = isChecked;
            }
        });
        id_user_password_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Strength is only recomputed for non-empty text, so clearing the field leaves the
                // icons and label as they were. The weak, medium and strong labels from
                // Utils.checkPassword light one, two or three icons. Any other result changes no
                // icon but is still shown as the label.
                if (s.toString().length() > 0) {
                    String strength = Utils.checkPassword(s.toString());

                    if ("弱".equals(strength)) {
                        id_password_one.setImageResource(R.drawable.hotpicket_regist_password_strong_icon_s);
                        id_password_two.setImageResource(R.drawable.hotpicket_regist_password_strong_icon_n);
                        id_password_three.setImageResource(R.drawable.hotpicket_regist_password_strong_icon_n);
                    } else if ("中".equals(strength)) {
                        id_password_one.setImageResource(R.drawable.hotpicket_regist_password_strong_icon_s);
                        id_password_two.setImageResource(R.drawable.hotpicket_regist_password_strong_icon_s);
                        id_password_three.setImageResource(R.drawable.hotpicket_regist_password_strong_icon_n);
                    } else if ("强".equals(strength)) {
                        id_password_one.setImageResource(R.drawable.hotpicket_regist_password_strong_icon_s);
                        id_password_two.setImageResource(R.drawable.hotpicket_regist_password_strong_icon_s);
                        id_password_three.setImageResource(R.drawable.hotpicket_regist_password_strong_icon_s);
                    }

                    id_password_qr_tv.setText(strength);
                }
            }
        });

    }

    @Override
    public void initData() {

    }

    /**
     * Asks the status endpoint about the phone number. A status string equal to true, ignoring
     * case, means the number is already registered, so the user is told to log in and no code is
     * sent. A failed request does nothing, and the user can tap again.
     */
    void checkUser(String phoneNum) {

        RequestParams params = new RequestParams();

        params.put("username", phoneNum);
        String url = "http://203.0.113.1/Interface/ckUserStatus.aspx";
        HttpClients.get(this, url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject object = JSONObject.parseObject(responseString);
                if (object.getString("status").equalsIgnoreCase("true")) {

                    Toast.makeText(LoginRegistActivity.this, "您的手机已注册，请登录！", Toast.LENGTH_SHORT).show();
                } else {
                    sendVerifiction();
                }

            }
        });
    }

    /**
     * The phone number is read from the field when the status check answers, not when the icon was
     * tapped. An edit made while that check was in flight is therefore the number that gets sent.
     */
    private void sendVerifiction() {
        RequestParams params = new RequestParams();
        params.put("telphone", id_user_phone_et.getText().toString());
        String url = "http://203.0.113.1/Interface/getMsgCode.aspx";
        HttpClients.get(this, url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                System.out.println(responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject object = JSONObject.parseObject(responseString);
                if (object.getString("status").equalsIgnoreCase("true")) {
                    MyApplication.getInstance().showShortToast("发送成功");
                    // time is non-zero while a countdown is ticking, so another successful send
                    // during that period does not start a second timer on top of the first.
                    if (time == 0) {
                        mc = new MyCount(registCodeValidTime * 1000, 1000);
                        mc.start();
                    }
                } else {
                    // On a false status the server's msg is shown, and the send icon stays
                    // available for another try.
                    Toast.makeText(LoginRegistActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * *************************发送请求***************************
     */

    private void registUser() {
        // Nothing is sent when checkInternet is false. The checks below stop at the first failure.
        // An empty phone shows the inline warning row, which is hidden again once a number is
        // present.
        if (checkInternet()) {
            RequestParams params = new RequestParams();
            if (TextUtils.isEmpty(id_user_phone_et.getText())) {
                id_regist_not_null_ll.setVisibility(View.VISIBLE); //手机号为空
                return;
            }
            id_regist_not_null_ll.setVisibility(View.GONE);//控件消失
            if (id_user_phone_et != null && id_user_phone_et.getText().length() == 0) {
                MyApplication.getInstance().showShortToast("请输入手机号");
                return;
            }
            params.put("username", id_user_phone_et.getText().toString());

            if (id_user_password_et == null || id_user_password_et.getText().length() == 0) {
                MyApplication.getInstance().showShortToast(R.string.login_toast_password);
                return;
            }

            // The length rule is 6 to 20 characters inclusive: 5 is rejected, 6 and 20 pass, 21 is
            // rejected. The confirmation gets the same checks and must then equal the password
            // exactly.
            if (id_user_password_et.getText().length() < 6 || id_user_password_et.getText().length() > 20) {
                MyApplication.getInstance().showShortToast(R.string.login_toast_password_digit);
                return;
            }
            params.put("pwd", id_user_password_et.getText().toString());
            if (id_user_password_again_et == null || id_user_password_again_et.getText().length() == 0) {
                MyApplication.getInstance().showShortToast(R.string.login_toast_password);
                return;
            }
            if (id_user_password_again_et.getText().length() < 6 || id_user_password_again_et.getText().length() > 20) {
                MyApplication.getInstance().showShortToast(R.string.login_toast_password_digit);
                return;
            }
            if (!id_user_password_et.getText().toString().equals(id_user_password_again_et.getText().toString())) {
                MyApplication.getInstance().showShortToast(R.string.retrieve_again_password);
                return;
            }
            // source is a fixed 2. The nickname and code are turned into strings by appending an
            // empty string, so empty fields are sent as empty values.
            params.put("source", 2);
            params.put("nikename", id_user_name_et.getText() + "");
            params.put("code", id_user_verifiction_et.getText() + "");

            // The agreement is checked only after every parameter is built, so a missing tick is
            // reported once all field errors have been cleared.
            if (!isAgreeFlag) {
                MyApplication.getInstance().showShortToast("没有同意条款");
                return;
            }
            String url = "http://203.0.113.1/Interface/register.aspx";
            // Registration is sent with HttpClients.post, while the status and code requests use
            // HttpClients.get.
            HttpClients.post(this, url, params, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Toast.makeText(LoginRegistActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        UserInfo userInfo = JSON.parseObject(responseString, UserInfo.class);
                        // On a true status the returned data goes to LoginUtils.doLogin, so the
                        // user is logged in before the dialog appears. The dialog is shown first
                        // and then set up as a single login button.
                        if (userInfo != null && userInfo.isStatus()) {
                            LoginUtils.getInstance().doLogin(userInfo.getData());
                            final BaseDialog mTipDlg = new TipDialog(LoginRegistActivity.this, R.style.my_popwin_dialog, null, "");
                            mTipDlg.show();
                            mTipDlg.setContent("注册成功");
                            mTipDlg.setSingleBtn(true);
                            mTipDlg.setCancelable(true);
                            mTipDlg.setTipVisible(false);
                            mTipDlg.setSingleTv("登录");
                            mTipDlg.setBtnBackgroundResource(R.id.single_btn_tv, R.drawable.btn_round_corner_red);
                            mTipDlg.setOnCenterClickLsn(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mTipDlg.dismiss();
                                    // The board opens first, and then notifyCloseMe is called.
                                    // notifyCloseMe is the application call for screens registered
                                    // in the close-me history, such as LoginActivity.
                                    Intent intent = new Intent(LoginRegistActivity.this, BoardActivity.class);
                                    startActivity(intent);
                                    MyApplication.getInstance().notifyCloseMe();
                                }
                            });
                        } else {
                            // A false status shows the server's msg. Any exception from parsing or
                            // from these branches falls to the catch and shows the generic failure
                            // toast.
                            MyApplication.getInstance().showShortToast(userInfo.getMsg());
                        }
                    } catch (Exception e) {
                        Toast.makeText(LoginRegistActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the countdown stops further ticks from writing to this activity's views after
        // it is destroyed.
        if (mc != null) {
            mc.cancel();
        }
    }

    /**
     * Non-static inner class, so its callbacks can update the activity's time field and
     * verification views directly.
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Finishing resets time to 0, which allows a new countdown, and brings back the send
            // icon in place of the label.
            time = 0;
            id_verifiction_time_tv.setVisibility(View.GONE);
            id_user_verifiction_iv.setVisibility(View.VISIBLE);
            id_user_verifiction_iv.setImageResource(R.drawable.hotpicket_regist_send_verifiction_icon);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick, nominally every second, records the remaining time and keeps the
            // countdown label in place of the icon. Integer division floors the seconds, so 59400
            // ms shows as 59.
            time = millisUntilFinished;
            id_verifiction_time_tv.setVisibility(View.VISIBLE);
            id_user_verifiction_iv.setVisibility(View.GONE);
            id_verifiction_time_tv.setText("等待(" + millisUntilFinished / 1000 + ")秒");
        }
    }
}
