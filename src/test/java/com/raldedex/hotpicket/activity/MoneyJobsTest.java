/*
 * Exercises the balance, withdraw (card picker and phone top-up), withdrawal records and recharge
 * screens through Robolectric, checking outcomes against the account read back from the backend
 * API. The static helpers are shared among the tests. richUser has a fixed sending account send a
 * one-share packet of the requested amount, then creates and logs in a new user who grabs it.
 * addCard, me and the screens then act through the token that the application holds. row lays out
 * a list or grid so that its child views exist before they are inspected. Screens are built from
 * the intents Robolectric recorded, and toast waits for the latest toast text.
 */
package com.raldedex.hotpicket.activity;

import static com.raldedex.hotpicket.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raldedex.hotpicket.MyApplication;
import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.TestSupport;
import com.raldedex.hotpicket.utils.Utils;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Balance, withdraw (cards, phone top-up), withdrawal records and recharge, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from a freshly brought-up backend; logging in is left to each test.
        TestSupport.backend();
    }

    static JSONObject api(String name, String... kv) throws Exception { return TestSupport.api(name, kv); }

    /**
     * Takes element 0 of the answer's data array.
     */
    static JSONObject first(JSONObject r) { return r.getJSONArray("data").getJSONObject(0); }

    static String tok() { return MyApplication.getInstance().getToken(); }

    static JSONObject me() throws Exception { return first(api("getUserInfoByID.aspx", "username", tok())); }

    /** A fresh logged-in user holding amount, grabbed from a packet that 红包达人 sends; returns the phone. */
    static String richUser(String amount) throws Exception {
        // The fixed sending account logs in straight through the API; its token is then passed as
        // scode to sendRedBag.
        String rich = first(api("login.aspx", "username", "13800000001", "pwd", "123456")).getString("token");
        // With count 1 the whole amount goes to the single grab, which the bagprice check below
        // confirms.
        String bag = first(api("sendRedBag.aspx", "scode", rich, "price", amount, "count", "1", "msg", "fund", "TypeID", "1")).getString("redbagid");
        String phone = TestSupport.newUser();
        String me = TestSupport.loginAs(phone, "abc123");
        // The new user's token is passed both as userID and as scode.
        assertEquals(amount, first(api("grabRedBag.aspx", "userID", me, "scode", me, "RedbagID", bag)).getString("bagprice"));
        return phone;
    }

    /** Adds a 支付宝 account through the backend; returns its picker text. */
    static String addCard(String phone, String card) throws Exception {
        // A code is requested first, so that BackendServer.lastCode has one for this phone.
        api("getMsgCode.aspx", "telphone", phone);
        // The card is saved as 支付宝, and the returned showText is the label the picker lists for
        // it.
        return first(api("addCard.aspx", "userID", tok(), "cardName", "张三", "bankType", "2", "bankCard", card, "telphone", phone,
                "msgCode", BackendServer.lastCode(phone), "bank_ID", "1", "bankName", "支付宝")).getString("showText");
    }

    static <T extends Activity> T start(Class<T> c, Intent i) { return Robolectric.buildActivity(c, i).setup().get(); }

    static Intent next(Activity a, Class<?> c) throws Exception {
        // The start can follow an asynchronous answer, so it is waited for; peek leaves the intent
        // queued for the get that follows.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    static void toast(String t) throws Exception { waitFor(() -> t.equals(ShadowToast.getTextOfLatestToast())); }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    static String text(Activity a, int id) { return text(a.getWindow().getDecorView(), id); }

    static void type(Activity a, int id, String s) { ((EditText) a.findViewById(id)).setText(s); }

    /**
     * Returns the resource id the background was inflated from; the records test tells which tab
     * is active this way.
     */
    static int bg(View v) { return shadowOf(v.getBackground()).getCreatedFromResId(); }

    /** Row pos of a list or grid (headers not counted), laid out tall enough to hold a page. */
    static View row(AbsListView lv, int pos) {
        // A 6000-pixel height lets a whole page of rows be created in one layout; without measure
        // and layout, getChildAt finds no children.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 6000);
        int headers = lv instanceof ListView ? ((ListView) lv).getHeaderViewsCount() : 0;
        // The child index is the position plus the header count minus the first visible position;
        // for example, position 1 with one header and first visible 0 is child 2.
        return lv.getChildAt(pos + headers - lv.getFirstVisiblePosition());
    }

    /** Opens the card picker and waits for its rows (the cards, then +添加提现账户). */
    static ListView picker(MoneyFirstActivity a, int rows) throws Exception {
        // The click shows a popup window; its list is taken from the latest popup once the adapter
        // has the expected row count.
        a.id_bank_code.performClick();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        waitFor(() -> a.adapter.getCount() == rows);
        return (ListView) content.findViewById(R.id.popuplist);
    }

    static void pullUp(MoneyListActivity r) {
        // Laying out the last row first brings the list to its end; a down at y 1000 followed by
        // an up at y 200 then acts as an upward drag on the refresh view.
        row(r.listView, r.adapter.getCount() - 1);
        r.refreshListView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 1000, 0));
        r.refreshListView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 200, 0));
    }

    // ---- balance
    @Test
    public void balanceShowsTheBackendFiguresAndOpensWithdrawAndRecharge() throws Exception {
        TestSupport.loginAs("13800000001", "123456");
        JSONObject u = me();
        RemindMoneyActivity a = Robolectric.setupActivity(RemindMoneyActivity.class);
        // The three figures are read once from the backend record and compared with the shown
        // text.
        waitFor(() -> u.getString("account").equals(text(a, R.id.id_my_remind_money_tv)));
        assertEquals(u.getString("withdrawals"), text(a, R.id.id_tixianzonge_tv));
        assertEquals(u.getString("unaccount"), text(a, R.id.id_dongjie_tv));

        // The view with id id_back_btn starts the withdraw screen, whose amount hint carries the
        // balance.
        a.findViewById(R.id.id_back_btn).performClick();
        MoneyFirstActivity w = start(MoneyFirstActivity.class, next(a, MoneyFirstActivity.class));
        assertEquals("当前零钱余额" + u.getString("account") + "元", w.id_price_et.getHint().toString());

        a.findViewById(R.id.id_charge).performClick();
        next(a, ChargeActivity.class);
        // Opening recharge also finishes the balance screen.
        assertTrue(a.isFinishing());
    }

    // ---- withdraw
    @Test
    public void withdrawPicksAddsAndDeletesCardsPreviewsTheFeeAndListsTheWithdrawal() throws Exception {
        // 12.00 covers the withdrawal of 10 below and leaves 2.00.
        String phone = richUser("12.00");
        String old = addCard(phone, "62220001111");
        MoneyFirstActivity a = Robolectric.setupActivity(MoneyFirstActivity.class);
        ListView lv = picker(a, 2);
        assertEquals(old, a.adapter.getItem(0).getShowText());
        assertEquals("+添加提现账户", a.adapter.getItem(1).getShowText());
        // The add row hides its delete icon.
        assertEquals(View.GONE, row(lv, 1).findViewById(R.id.id_delete_iv).getVisibility());
        lv.performItemClick(null, 0, 0);
        assertEquals(old, text(a, R.id.id_bank_code));

        // +添加提现账户: type from the bank list, code sent to the login phone, 完成
        picker(a, 2).performItemClick(null, 1, 1);
        // The add row starts AddBankActivity for a result, and its bank-type row starts
        // MoneyBankListActivity for another result.
        IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
        AddBankActivity b = start(AddBankActivity.class, add.intent);
        // The phone field is prefilled with the logged-in phone.
        assertEquals(phone, text(b, R.id.id_bank_phone));
        b.findViewById(R.id.id_bank_type).performClick();
        IntentForResult pick = shadowOf(b).getNextStartedActivityForResult();
        MoneyBankListActivity l = start(MoneyBankListActivity.class, pick.intent);
        waitFor(() -> l.adapter.getCount() > 0);
        // Done is pressed without tapping a bank, and the type row must read 支付宝 afterwards.
        l.findViewById(R.id.sheet_title_right_text).performClick();
        shadowOf(b).receiveResult(pick.intent, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
        assertEquals("支付宝", text(b, R.id.id_bank_type));
        type(b, R.id.id_name, "李四");
        type(b, R.id.id_bank_code, "62220005678");
        b.findViewById(R.id.id_add_bank_verifiction_iv).performClick();
        toast("发送成功");
        // The code typed is the one the backend last sent to this phone.
        type(b, R.id.id_bank_verifiction, BackendServer.lastCode(phone));
        b.findViewById(R.id.id_wangcheng).performClick();
        waitFor(b::isFinishing);
        shadowOf(a).receiveResult(add.intent, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
        // "尾号5678" is the last four digits of 62220005678.
        assertEquals("支付宝 尾号5678", text(a, R.id.id_bank_code));

        // the new card is the chosen one; the old one goes after 确定 and the new one stays chosen
        lv = picker(a, 3);
        // The new card, now at index 1, is marked as chosen by a background colour different from
        // the old card's white one.
        assertEquals(0xFFE4E0E1, ((ColorDrawable) row(lv, 1).findViewById(R.id.id_textview).getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) row(lv, 0).findViewById(R.id.id_textview).getBackground()).getColor());
        // The old card's delete icon asks for confirmation, and only the positive button removes
        // it.
        row(lv, 0).findViewById(R.id.id_delete_iv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> a.adapter.getCount() == 2);
        assertEquals("支付宝 尾号5678", a.adapter.getItem(0).getShowText());
        // Only one card remains on the backend.
        assertEquals(1, api("getBankList.aspx", "userID", tok()).getJSONArray("data").size());
        assertEquals("支付宝 尾号5678", text(a, R.id.id_bank_code));

        // fee: 1 元 up to 200, 0.5% above
        a.id_price_et.setText("150");
        // Worked numbers: 150 is at most 200, so 1 is taken and 149.00 arrives; 300 is above 200,
        // so 0.5% of 300, which is 1.50, is taken and 298.50 arrives.
        assertEquals("实际到账金额为149.00元", text(a, R.id.id_shiji_daozhang_tv));
        a.id_price_et.setText("300");
        assertEquals("实际到账金额为298.50元", text(a, R.id.id_shiji_daozhang_tv));
        // Withdrawing 10 from 12.00 leaves the 2.00 balance checked below.
        a.id_price_et.setText("10");
        a.findViewById(R.id.id_tixian_xiayibu).performClick();
        toast("提现申请已提交，请等待审核");
        assertEquals("2.00", me().getString("account"));
        // After the withdrawal the records list opens, and its only row must show the pending
        // status, the amount and the card label.
        MoneyListActivity r = start(MoneyListActivity.class, next(a, MoneyListActivity.class));
        waitFor(() -> r.adapter.getCount() == 1);
        View v = row(r.listView, 0);
        assertEquals("审核中", text(v, R.id.bank_status));
        assertEquals("10.00", text(v, R.id.num));
        assertEquals("支付宝 尾号5678", text(v, R.id.bank_hao));
    }

    @Test
    public void withdrawRefusesAMissingCardOrAmountAndAnswersAgainOnceGiven() throws Exception {
        // The user holds 2.00 and one card, so only the missing card or amount can cause a
        // refusal.
        String card = addCard(richUser("2.00"), "62220009999");
        MoneyFirstActivity a = Robolectric.setupActivity(MoneyFirstActivity.class);
        View go = a.findViewById(R.id.id_tixian_xiayibu);
        a.id_price_et.setText("1");
        go.performClick();
        toast("请输入银行卡");
        // isDialog is checked after each answer, so no progress dialog may remain open after a
        // refusal or after success.
        assertFalse(Utils.getUtils().isDialog());

        picker(a, 2).performItemClick(null, 0, 0);
        assertEquals(card, text(a, R.id.id_bank_code));
        // With the card now chosen, an empty amount is the only thing missing.
        a.id_price_et.setText("");
        go.performClick();
        toast("请输入提现金额");
        assertFalse(Utils.getUtils().isDialog());

        a.id_price_et.setText("1");
        go.performClick();
        toast("提现申请已提交，请等待审核");
        assertEquals("1.00", me().getString("account"));
        assertFalse(Utils.getUtils().isDialog());
    }

    @Test
    public void bankListReturnsTheTappedBankKeepsItOnReopeningAndIgnoresDoneBeforeItsRows() throws Exception {
        // While the backend is offline the bank list has no rows, and done must not finish the
        // screen.
        TestSupport.offline(true);
        try {
            MoneyBankListActivity e = Robolectric.setupActivity(MoneyBankListActivity.class);
            e.findViewById(R.id.sheet_title_right_text).performClick();
            waitFor(() -> true);
            assertFalse(e.isFinishing());
        } finally {
            TestSupport.offline(false);
        }
        Intent i = new Intent();
        // On the first pass row 2 is tapped and returned. The second pass starts from that result,
        // with the bank id and a type copied into the _value extras, taps nothing, and must return
        // the same bank.
        for (int n = 0; n < 2; n++) {
            MoneyBankListActivity l = start(MoneyBankListActivity.class, i);
            // Five banks are listed.
            waitFor(() -> l.adapter.getCount() == 5);
            if (n == 0) l.listView.performItemClick(null, 2, 2);
            l.findViewById(R.id.sheet_title_right_text).performClick();
            i = shadowOf(l).getResultIntent();
            assertEquals("中国工商银行", i.getStringExtra("bankName"));
            i.putExtra("bankId_value", i.getStringExtra("bankId")).putExtra("bank_type_value", "2");
        }
    }

    @Test
    public void phoneTopUpChargesTheChipsAmountToAnElevenDigitNumberOnly() throws Exception {
        // 21.00 covers the 20元 charge below and leaves 1.00.
        richUser("21.00");
        MoneyFirstActivity a = Robolectric.setupActivity(MoneyFirstActivity.class);
        assertTrue(a.rb1.isChecked());
        // each chip charges what it says, and only the tapped one is checked
        for (CheckBox c : new CheckBox[]{a.rb1, a.rb2, a.rb5, a.rb10, a.rb15, a.rb20, a.rb30, a.rb50}) {
            // Each chip's label must match both the summary text and the money field followed by
            // 元.
            c.performClick();
            assertTrue(c.isChecked());
            assertEquals(c.getText().toString(), text(a, R.id.tv_money_phone));
            assertEquals(c.getText().toString(), a.money + "元");
        }
        // The loop ends on rb50, so rb1 is no longer checked.
        assertFalse(a.rb1.isChecked());
        // rb15's own label reads 20元, as the loop already compared.
        a.rb15.performClick();
        assertEquals("20元", text(a, R.id.tv_money_phone));

        // A ten-digit number is refused; the eleven-digit one that follows is accepted.
        type(a, R.id.phone, "1391234567");
        a.btn_chongzhi.performClick();
        toast("请输入正确的手机号");
        type(a, R.id.phone, "13912345678");
        a.btn_chongzhi.performClick();
        toast("充值成功");
        assertEquals("1.00", me().getString("account"));
        // The phone field is cleared after a successful charge.
        assertEquals("", text(a, R.id.phone));
    }

    // ---- withdrawal records
    @Test
    public void recordsListBothTabsPageOnPullUpAndSayWhenATabIsEmpty() throws Exception {
        // 1.00 covers all eleven withdrawals below, which add up to 0.01 + ... + 0.11 = 0.66.
        addCard(richUser("1.00"), "62220004444");
        String card = first(api("getBankList.aspx", "userID", tok())).getString("bankID");
        for (int i = 1; i <= 11; i++) {
            // String.format turns 1 to 11 into "0.01" up to "0.11".
            api("WithdrawalsCash.aspx", "userID", tok(), "UserBankID", card, "price", String.format("0.%02d", i));
        }
        MoneyListActivity r = Robolectric.setupActivity(MoneyListActivity.class);
        // The first page holds 10 records, newest first, so the top row is 0.11.
        waitFor(() -> r.adapter.getCount() == 10);
        assertEquals("0.11", r.adapter.getItem(0).getPrice());
        // Tab backgrounds show which tab is active: tx_12 and tx_14 while the first tab is chosen,
        // tx_13 and tx_15 once the second is.
        assertEquals(R.drawable.tx_12, bg(r.money_btn_1));
        assertEquals(R.drawable.tx_14, bg(r.money_btn_2));
        // a failed pull-up asks for the same page next time
        TestSupport.offline(true);
        try {
            pullUp(r);
            waitFor(() -> true);
        } finally {
            TestSupport.offline(false);
        }
        // pageCount is still 1 after the failure, so the retry that follows brings in the eleventh
        // record, 0.01.
        assertEquals(1, r.pageCount);
        pullUp(r);
        waitFor(() -> r.adapter.getCount() == 11);
        assertEquals("0.01", r.adapter.getItem(10).getPrice());
        // past the end: 暂无数据, the rows stay and the next pull asks for page 3 again
        pullUp(r);
        toast("暂无数据");
        waitFor(() -> true);
        assertEquals(11, r.adapter.getCount());
        // An empty page leaves pageCount at 2.
        assertEquals(2, r.pageCount);

        // The reset lets the same "暂无数据" text be awaited again for the second tab.
        ShadowToast.reset();
        r.money_btn_2.performClick();
        toast("暂无数据");
        assertEquals(0, r.adapter.getCount());
        assertEquals(R.drawable.tx_13, bg(r.money_btn_1));
        assertEquals(R.drawable.tx_15, bg(r.money_btn_2));

        // A top-up made through the API gives the second tab exactly one row.
        api("MobileRecharge.aspx", "uid", tok(), "tel", "13912345678", "price", "0.30");
        r.money_btn_2.performClick();
        waitFor(() -> r.adapter.getCount() == 1);
        View v = row(r.listView, 0);
        assertEquals("已受理", text(v, R.id.bank_status));
        assertEquals("话费充值 13912345678", text(v, R.id.bank_hao));
        r.money_btn_1.performClick();
        waitFor(() -> r.adapter.getCount() == 10);
    }

    // ---- recharge
    @Test
    public void rechargePicksAnAmountOrdersItAndStaysUnpaid() throws Exception {
        richUser("2.00");
        ChargeActivity a = Robolectric.setupActivity(ChargeActivity.class);
        View go = a.findViewById(R.id.id_to_charge_btn);
        // no amount, no order
        String[] refused = {"", "0"};
        // Both the empty string and "0" are refused, each with exactly one toast, counted through
        // shownToastCount.
        for (int i = 0; i < refused.length; i++) {
            type(a, R.id.charge_amount_ev, refused[i]);
            go.performClick();
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        }
        // After a pause and an idle main looper there are still two toasts and no dialog, so the
        // refused taps started nothing asynchronous.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(ShadowDialog.getLatestDialog());

        // The grid offers six amounts.
        assertEquals(6, a.adapter.getCount());
        // Tapping item 0 and then item 2 must leave only item 2 selected, both in the adapter data
        // and on the row view, and put 50 in the field.
        a.charge_amount_gv.performItemClick(row(a.charge_amount_gv, 0), 0, 0);
        a.charge_amount_gv.performItemClick(row(a.charge_amount_gv, 2), 2, 2);
        assertEquals("50", a.charge_amount_ev.getText().toString());
        assertEquals("50元", text(row(a.charge_amount_gv, 2), R.id.id_item_money_tv));
        for (int i = 0; i < 6; i++) {
            assertEquals(i == 2, a.adapter.getItem(i).isSeled());
            assertEquals(i == 2, row(a.charge_amount_gv, i).findViewById(R.id.id_item_money_tv).isSelected());
        }
        // The order is placed but not paid, so the balance stays at 2.00.
        go.performClick();
        toast("支付未完成，余额未变");
        assertEquals("2.00", me().getString("account"));
    }
}
