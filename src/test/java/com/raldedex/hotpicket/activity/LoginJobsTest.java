/*
 * Robolectric tests that drive the login, registration, password-recovery and password-change
 * screens through their views. Requests go to the test backend started in setUp, and waitFor runs
 * the main looper until the answers arrive. Helpers set field text, click views, check the latest
 * toast and take the next started activity. freePhone makes unregistered numbers, and newUser
 * makes registered ones.
 */
package com.raldedex.hotpicket.activity;

import static com.raldedex.hotpicket.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldedex.hotpicket.MyApplication;
import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.utils.LoginUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;

/** Start, login, register, forgotten and changed password, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Before
    public void setUp() throws Exception {
        // Starts the backend once and points the app at it before any activity sends a request.
        backend();
    }

    @Test
    public void startGuideLeadsToLoginAndClosesWhenOpenedFromSettings() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher activity is MainActivity, the guide screen.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        Activity guide = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        click(guide, R.id.id_guide_start_img);
        assertStarted(guide, LoginActivity.class);
        // On a normal start, tapping the guide opens login and finishes the guide.
        assertTrue(guide.isFinishing());

        Activity setting = Robolectric.setupActivity(SettingActivity.class);
        click(setting, R.id.setting_btn_1);
        // The settings button starts the guide with its own intent. Opened that way, the tap only
        // finishes the guide and starts nothing.
        Intent again = shadowOf(setting).getNextStartedActivity();
        guide = Robolectric.buildActivity(MainActivity.class, again).setup().get();
        click(guide, R.id.id_guide_start_img);
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void loginOpensBoardKeepsTokenAndSavedLoginGoesStraightOn() throws Exception {
        String phone = newUser();
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        login(login, phone, "abc123");
        // The login answer arrives asynchronously, so the looper runs until an activity has been
        // started.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertStarted(login, BoardActivity.class);
        String token = MyApplication.getInstance().getToken();
        // The backend's ExtendDate accepts the stored token, so it is live.
        assertTrue(api("ExtendDate.aspx", "token", token).getBooleanValue("status"));
        assertEquals(phone, LoginUtils.getInstance().getUsername());

        // A new login screen finds the saved name and password, fills in the name and goes to the
        // board without a click.
        Activity next = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(phone, text(next, R.id.id_login_user_et));
        assertStarted(next, BoardActivity.class);
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsBackendMessage() throws Exception {
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        login(login, "", "abc123");
        assertToast("请输入用户名");
        login(login, "13800000001", "");
        assertToast("请输入密码");
        // The empty-field checks stop before any request, so no dialog was shown.
        assertNull("nothing sent", ShadowDialog.getLatestDialog());

        login(login, "13800000001", "wrong1");
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login leaves no token, and the toast carries the backend's message.
        assertNull(MyApplication.getInstance().getToken());
    }

    @Test
    public void registerWithCodeCountdownThenTipDialogOpensBoardLoggedIn() throws Exception {
        String phone = freePhone();
        Activity reg = Robolectric.setupActivity(LoginRegistActivity.class);
        TextView wait = reg.findViewById(R.id.id_verifiction_time_tv);
        set(reg, R.id.id_user_phone_et, phone);
        click(reg, R.id.id_user_verifiction_iv);
        waitFor(() -> wait.getVisibility() == View.VISIBLE);
        assertToast("发送成功");
        // The countdown starts at 60 with the code button hidden.
        assertEquals("等待(60)秒", wait.getText().toString());
        assertEquals(View.GONE, reg.findViewById(R.id.id_user_verifiction_iv).getVisibility());
        // Idling 61 s of looper time runs the countdown out and swaps the two views back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.GONE, wait.getVisibility());
        assertEquals(View.VISIBLE, reg.findViewById(R.id.id_user_verifiction_iv).getVisibility());

        // BackendServer.lastCode gives the code sent to that phone.
        fill(reg, phone, "abc123", "abc123", BackendServer.lastCode(phone), true);
        click(reg, R.id.id_regist_button);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("注册成功", ((TextView) tip.findViewById(R.id.id_content_tv)).getText().toString());
        TextView single = tip.findViewById(R.id.single_btn_tv);
        assertEquals("登录", single.getText().toString());
        // The tip dialog's single button logs in and opens the board.
        single.performClick();
        assertStarted(reg, BoardActivity.class);
        assertEquals(phone, LoginUtils.getInstance().getUsername());
        String token = MyApplication.getInstance().getToken();
        assertTrue(api("ExtendDate.aspx", "token", token).getBooleanValue("status"));
        assertTrue(api("login.aspx", "username", phone, "pwd", "abc123").getBooleanValue("status"));
    }

    @Test
    public void registerRefusesRegisteredPhoneBadFieldsAndUntickedAgreement() throws Exception {
        String taken = newUser();
        Activity reg = Robolectric.setupActivity(LoginRegistActivity.class);
        set(reg, R.id.id_user_phone_et, taken);
        click(reg, R.id.id_user_verifiction_iv);
        // For a registered phone no code is generated and the countdown never shows.
        waitFor(() -> "您的手机已注册，请登录！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull("no code sent", BackendServer.lastCode(taken));
        assertEquals(View.GONE, reg.findViewById(R.id.id_verifiction_time_tv).getVisibility());

        String phone = freePhone();
        // The code is requested straight from the backend, so the screen's countdown plays no
        // part.
        api("getMsgCode.aspx", "telphone", phone);
        String code = BackendServer.lastCode(phone);
        fill(reg, "", "abc123", "abc123", code, true);
        click(reg, R.id.id_regist_button);
        // An empty phone shows the not-null notice instead of a toast.
        assertEquals(View.VISIBLE, reg.findViewById(R.id.id_regist_not_null_ll).getVisibility());
        // Next come a 5-character password, a mismatch, an unticked box and a wrong code. The
        // first three stop on the screen with their toasts; only the wrong code reaches the
        // backend and is awaited.
        fill(reg, phone, "abc12", "abc12", code, true);
        click(reg, R.id.id_regist_button);
        assertToast(reg.getString(R.string.login_toast_password_digit));
        fill(reg, phone, "abc123", "abc124", code, true);
        click(reg, R.id.id_regist_button);
        assertToast(reg.getString(R.string.retrieve_again_password));
        fill(reg, phone, "abc123", "abc123", code, false);
        click(reg, R.id.id_regist_button);
        assertToast("没有同意条款");
        fill(reg, phone, "abc123", "abc123", "x", true);
        click(reg, R.id.id_regist_button);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(api("ckUserStatus.aspx", "username", phone).getBooleanValue("status"));
    }

    @Test
    public void registerShowsPasswordStrengthAndOpensAgreement() throws Exception {
        Activity reg = Robolectric.setupActivity(LoginRegistActivity.class);
        // Each case gives a password, a strength label and, per bar, s for the strong icon or n
        // for the plain one. Letters only is weak, letters with digits medium, and adding an
        // upper-case letter strong.
        String[][] cases = {{"abcdef", "弱", "snn"}, {"abc123", "中", "ssn"}, {"Abc123", "强", "sss"}};
        int[] bars = {R.id.id_password_one, R.id.id_password_two, R.id.id_password_three};
        for (String[] c : cases) {
            set(reg, R.id.id_user_password_et, c[0]);
            assertEquals(c[1], text(reg, R.id.id_password_qr_tv));
            for (int i = 0; i < 3; i++) {
                // Robolectric records which drawable resource each bar image was made from.
                int res = shadowOf(((ImageView) reg.findViewById(bars[i])).getDrawable()).getCreatedFromResId();
                // The message c[0] + i names the case and bar on failure.
                assertEquals(c[0] + i, c[2].charAt(i) == 's' ? R.drawable.hotpicket_regist_password_strong_icon_s
                        : R.drawable.hotpicket_regist_password_strong_icon_n, res);
            }
        }
        click(reg, R.id.id_agree_tv);
        Intent open = assertStarted(reg, XieYiActivity.class);
        Activity xieyi = Robolectric.buildActivity(XieYiActivity.class, open).setup().get();
        assertTrue(text(xieyi, R.id.id_xieyi_tv).contains("用户协议"));
        // The title bar's left image closes the agreement screen.
        click(xieyi, R.id.sheet_title_left_image);
        assertTrue(xieyi.isFinishing());
    }

    @Test
    public void forgotPasswordNeedsRegisteredPhoneAndCodeThenNewPasswordLogsIn() throws Exception {
        Activity ret = Robolectric.setupActivity(RetrievePasswordActivity.class);
        String free = freePhone();
        set(ret, R.id.id_retrieve_password_phone_et, free);
        click(ret, R.id.id_retrieve_password_verifiction_iv);
        // An unregistered phone is refused and no code is made.
        waitFor(() -> "您的手机未注册！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(BackendServer.lastCode(free));

        String phone = newUser();
        set(ret, R.id.id_retrieve_password_phone_et, phone);
        click(ret, R.id.id_retrieve_password_verifiction_iv);
        waitFor(() -> BackendServer.lastCode(phone) != null && "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, ret.findViewById(R.id.id_retrieve_verifiction_time_tv).getVisibility());
        set(ret, R.id.id_retrieve_password_password_et, "xyz789");
        set(ret, R.id.id_retrieve_password_password_again_et, "xyz789");
        set(ret, R.id.id_retrieve_password_verifiction_et, BackendServer.lastCode(phone));
        click(ret, R.id.id_retrieve_password_button);
        // The screen finishes on success; afterwards the new password logs in and the old one
        // fails.
        waitFor(ret::isFinishing);
        assertToast("找回密码成功");
        assertTrue(api("login.aspx", "username", phone, "pwd", "xyz789").getBooleanValue("status"));
        assertFalse(api("login.aspx", "username", phone, "pwd", "abc123").getBooleanValue("status"));
    }

    @Test
    public void changePasswordNeedsTheOldOne() throws Exception {
        String phone = newUser();
        loginAs(phone, "abc123");
        Activity ret = Robolectric.setupActivity(ReturnPasswordActivity.class);
        // The phone is filled from the logged-in user and cannot be focused.
        assertEquals(phone, text(ret, R.id.id_retrieve_password_phone_et));
        assertFalse(ret.findViewById(R.id.id_retrieve_password_phone_et).isFocusable());
        set(ret, R.id.id_retrieve_password_password_et, "wrong1");
        set(ret, R.id.id_retrieve_password_password_again_et, "new456");
        // On this screen password_et holds the old password and password_again_et the new one.
        click(ret, R.id.id_retrieve_password_button);
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ret.isFinishing());

        set(ret, R.id.id_retrieve_password_password_et, "abc123");
        click(ret, R.id.id_retrieve_password_button);
        waitFor(ret::isFinishing);
        assertToast("密码修改成功");
        assertTrue(api("login.aspx", "username", phone, "pwd", "new456").getBooleanValue("status"));
    }

    /**
     * Shared by all tests of the class, so each freePhone call gets a new suffix.
     */
    private static int phones;

    private static String freePhone() {
        // The 137 prefix plus time digits and a counter; newUser uses 139, so the two never
        // collide.
        return String.format("137%04d%04d", System.nanoTime() % 10000, ++phones);
    }

    private static void login(Activity a, String name, String pwd) {
        set(a, R.id.id_login_user_et, name);
        set(a, R.id.id_login_password_et, pwd);
        click(a, R.id.id_login_button);
    }

    private static void fill(Activity a, String phone, String pwd, String again, String code, boolean agree) {
        set(a, R.id.id_user_phone_et, phone);
        set(a, R.id.id_user_name_et, "新人");
        set(a, R.id.id_user_password_et, pwd);
        set(a, R.id.id_user_password_again_et, again);
        set(a, R.id.id_user_verifiction_et, code);
        ((CheckBox) a.findViewById(R.id.id_regist_checkbox)).setChecked(agree);
    }

    private static void set(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        // performClick returns true only when a click listener ran, so clicking a view without one
        // fails.
        assertTrue(a.findViewById(id).performClick());
    }

    private static void assertToast(String expected) {
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    private static Intent assertStarted(Activity a, Class<?> target) {
        // getNextStartedActivity consumes the intent, so a later call sees the one after it.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(target.getName(), next.getComponent().getClassName());
        return next;
    }
}
