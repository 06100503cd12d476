/*
 * Tests the board, with its four bottom tabs, packet grabbing and sending, the charts, the version
 * check and the user's own packet lists, against the backend from TestSupport. Backend state is
 * set up through direct API calls (send, grab, login) using the token that login returns, and the
 * screens are then checked against further API answers. UI helpers lay lists out tall and account
 * for headers, and they wait on asynchronous loads with waitFor. setUp resets the backend and
 * suppresses the version check; version() turns the check back on for one board.
 */
package com.raldedex.hotpicket.fragment;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static com.raldedex.hotpicket.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldedex.hotpicket.*;
import com.raldedex.hotpicket.activity.*;
import com.raldedex.hotpicket.entity.*;
import com.raldedex.hotpicket.views.UpdateDialog;

import backend.BackendServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.*;

/** The board, its grab and send tabs, and my packets. */
@RunWith(RobolectricTestRunner.class)
public class BoardJobsTest {
    /**
     * ARGB text colours of the selected and unselected bottom tabs.
     */
    static final int RED = 0xFFE61214, GREY = 0xFF666666;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        MyApplication.timeGetEditionNoNew = System.currentTimeMillis(); // no version check
    }

    static JSONObject api(String name, String... kv) throws Exception { return TestSupport.api(name, kv); }
    static JSONObject first(JSONObject r) { return r.getJSONArray("data").getJSONObject(0); }
    /**
     * Phones starting with 1380 are the seeded accounts, with one shared password; numbers from
     * TestSupport.newUser() get the other one.
     */
    static String pwd(String phone) { return phone.startsWith("1380") ? "123456" : "abc123"; }
    /**
     * The token returned by login is passed as username, userID, Uid and scode in every later call
     * for that user.
     */
    static String token(String phone) throws Exception { return first(api("login.aspx", "username", phone, "pwd", pwd(phone))).getString("token"); }
    static JSONObject user(String tok) throws Exception { return first(api("getUserInfoByID.aspx", "username", tok)); }
    /**
     * BigDecimal so balances compare exactly after adding or subtracting a share.
     */
    static BigDecimal balance(String tok) throws Exception { return new BigDecimal(user(tok).getString("account")); }

    /**
     * With userID "0" this is the public list the grab tab shows; with the user's own token it
     * lists that user's sent packets, as the send test uses it.
     */
    static JSONArray packets(String tok, String userID, String page) throws Exception {
        return api("getRedBayList.aspx", "pagesize", "10", "pageindex", page, "userID", userID, "TypeID", "0", "Uid", tok, "scode", tok).getJSONArray("data");
    }

    static String send(String tok, String price, String count) throws Exception {
        // The message is always "m", which assertPersonal expects; the answer's redbagid
        // identifies the packet for grab().
        return first(api("sendRedBag.aspx", "scode", tok, "price", price, "count", count, "msg", "m", "TypeID", "1")).getString("redbagid");
    }

    static JSONObject grab(String tok, String id) throws Exception { return api("grabRedBag.aspx", "userID", tok, "scode", tok, "RedbagID", id); }
    static String login(String phone) throws Exception { return TestSupport.loginAs(phone, pwd(phone)); }
    static BoardActivity board() { return Robolectric.buildActivity(BoardActivity.class).setup().get(); }

    /**
     * Zeroing the last-check time makes the next board run the version check against the version
     * just set.
     */
    static BoardActivity version(String code, String isqiang) {
        BackendServer.setVersion(code, isqiang);
        MyApplication.timeGetEditionNoNew = 0;
        return board();
    }

    /**
     * Counts every UpdateDialog shown since the last ShadowDialog.reset().
     */
    static long updates() { return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpdateDialog).count(); }

    static BoardFirstFragment grabTab(BoardActivity a) throws Exception {
        BoardFirstFragment f = (BoardFirstFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The grab tab is the fragment in the container when the board opens; this waits for its
        // first page.
        waitFor(() -> f.adapterLeft.getCount() > 0);
        return f;
    }

    static <T extends Activity> T start(Class<T> c, Intent i) { return Robolectric.buildActivity(c, i).setup().get(); }
    static Intent intent(Class<?> c) { return new Intent(RuntimeEnvironment.getApplication(), c); }

    /**
     * Starts often come from asynchronous callbacks, so it waits for one before popping it and
     * checking its target.
     */
    static Intent next(Activity a, Class<?> c) throws Exception {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Row pos (-1: first header) of the list laid out tall. */
    static View row(ListView lv, int pos) {
        lv.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(6000, EXACTLY));
        lv.layout(0, 0, 480, 6000);
        // Uses the real header count, so position -1 gives the first header; the list is laid out
        // 6000 px tall so that every row exists.
        return lv.getChildAt(pos + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    /** My packets listed, the first clicked. */
    static ListView mine(String action) throws Exception {
        // The action selects the list: "my_send" lists sent packets, "not_my_send" and null list
        // grabbed ones.
        Activity a = start(MyRedPicketActivity.class, intent(MyRedPicketActivity.class).setAction(action));
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.left_list)).getRefreshableView();
        waitFor(() -> lv.getCount() > 1);
        // More than one item means at least one data row past the header; position 1 is the first
        // data row.
        lv.performItemClick(row(lv, 0), 1, 0);
        return lv;
    }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }
    static String text(Activity a, int id) { return text(a.getWindow().getDecorView(), id); }
    static int color(Activity a, int id) { return ((TextView) a.findViewById(id)).getCurrentTextColor(); }
    static int img(View v, int id) { return img(v.findViewById(id)); }
    static int img(View v) { return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId(); }
    static int bg(View v, int id) { return shadowOf(v.findViewById(id).getBackground()).getCreatedFromResId(); }
    /**
     * Looks up a resource from a "type/name" string in the app package; getIdentifier returns 0
     * when no such resource exists.
     */
    static int res(String name) { return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, null, "com.raldedex.hotpicket"); }
    /**
     * Idling the main looper after the click runs the posted fragment transaction before the
     * caller inspects the result.
     */
    static void click(Activity a, int id) { a.findViewById(id).performClick(); shadowOf(Looper.getMainLooper()).idle(); }
    static void toast(String t) throws Exception { waitFor(() -> t.equals(ShadowToast.getTextOfLatestToast())); }

    /** A person's packet detail: the sender's name and message, no advert area. */
    static void assertPersonal(View v, String name) {
        assertEquals(name, text(v, R.id.name));
        assertEquals("m", text(v, R.id.tip_1));
        assertEquals(View.VISIBLE, v.findViewById(R.id.rl_person).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.rl_qiye).getVisibility());
    }

    static void send(Activity a, String count, String price) {
        ((EditText) a.findViewById(R.id.et_1)).setText(count);
        ((EditText) a.findViewById(R.id.id_price_et)).setText(price);
        a.findViewById(R.id.send_redpackage_btn).performClick();
    }

    @Test
    public void tabsShowAndMarkTheirFragmentBackTwiceExits() throws Exception {
        login(TestSupport.newUser());
        BoardActivity a = board();
        Class<?>[] kinds = {BoardFirstFragment.class, BoardSecondFragment.class, SendRedpayFragment.class, MyFragment.class};
        Fragment[] shown = new Fragment[4];
        for (int i = 0; i < 4; i++) {
            // Tab 1 is shown on start; the others are opened with bottom_layout_2 to
            // bottom_layout_4.
            if (i > 0) click(a, res("id/bottom_layout_" + (i + 1)));
            shown[i] = a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            assertTrue(kinds[i].isInstance(shown[i]));
            for (int j = 0; j < 4; j++) {
                // Only fragments created so far (j <= i) are checked: every one but the current
                // one is hidden.
                if (j <= i) assertEquals(j != i, shown[j].isHidden());
                String n = "_" + (j + 1);
                assertEquals(j == i ? RED : GREY, color(a, res("id/bottom_text" + n)));
                // Each tab icon must be the _down drawable when its tab is selected and the _up
                // drawable otherwise.
                assertEquals(res("drawable/board_icon" + n + (j == i ? "_down" : "_up")), img(a.findViewById(res("id/bottom_image" + n))));
            }
        }
        // Returning to tab 1 must show the first fragment object again rather than a new one.
        click(a, R.id.bottom_layout_1); // shown again, not made anew
        assertFalse(shown[0].isHidden());
        assertTrue(shown[3].isHidden());
        java.lang.reflect.Field keepAlive = BoardActivity.class.getDeclaredField("extendTask");
        keepAlive.setAccessible(true);
        // TimerTask.cancel returns true only for a task that was scheduled and had not been
        // cancelled, so this proves the task exists and stops it.
        assertTrue(((TimerTask) keepAlive.get(a)).cancel()); // the ExtendDate keep-alive is scheduled

        // A second activity is open, so the double back must finish both of them, not only the
        // board.
        Activity about = Robolectric.setupActivity(AboutUsActivity.class);
        a.onBackPressed();
        // The first back only shows a toast; the second, straight after, exits.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing() && about.isFinishing());
    }

    @Test
    public void newerVersionShowsUpdateOrAlertSameNone() throws Exception {
        login(TestSupport.newUser());
        try {
            version("9.9", "1");
            waitFor(() -> updates() > 0);
            version("9.9", "0");
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("9.9"));
            // Clearing the recorded dialogs makes the null and zero checks below refer only to the
            // last board.
            ShadowDialog.reset();
            ShadowAlertDialog.reset();
            // Waiting for the list is enough: the check finishes before the list loads, so any
            // dialog would already be shown.
            grabTab(version("1.0", "1")); // the app's own; the list comes after the check
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(0, updates());
        } finally {
            BackendServer.setVersion("1.0", "0"); // the seed's
        }
    }

    @Test
    public void grabTabListsCountsChartsAndPages() throws Exception {
        String sender = token("13800000002");
        // Ten fresh single packets from the sender fill the whole first page, newest first.
        for (int i = 0; i < 10; i++) send(sender, "0.01", "1");
        String me = login(TestSupport.newUser());
        BoardFirstFragment f = grabTab(board());
        View r = row(f.listView, 0);
        assertEquals("小红", text(r, R.id.user_name));
        // The count reads grabbed/total and the amount reads grabbed/total yuan: 0/1 and 0.00/0.01
        // for an untouched one-cent packet.
        assertEquals("共计: 0/1", text(r, R.id.count_num));
        assertEquals("0.00/0.01元", text(r, R.id.yuan_num));
        assertEquals(R.drawable.kaiqiang, img(r, R.id.btn));

        JSONObject q = first(api("getRedBayQCount.aspx"));
        String pcount = first(api("getRedBayPcount.aspx")).getString("pcount");
        // The counters are updated over time, so each poll advances the main looper 300 ms before
        // comparing them with the API answers.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return text(f.rootView, R.id.text_1).equals(pcount) && text(f.rootView, R.id.text_2).equals(q.getString("count"))
                    && text(f.rootView, R.id.text_3).equals(q.getString("price"));
        });

        // a pull up at the end: page 2, with the seeded open packets
        row(f.listView, 9);
        // A touch down at y=1000 followed by an up at y=200 on the last laid-out row drags the
        // list up past its end, which loads page 2.
        f.refreshListView.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 100, 1000, 0));
        f.refreshListView.dispatchTouchEvent(MotionEvent.obtain(0, 9, 1, 100, 200, 0));
        waitFor(() -> f.adapterLeft.getCount() > 10);
        JSONArray page2 = packets(me, "0", "2");
        // Page 2 is appended after the first ten rows in API order.
        assertEquals(10 + page2.size(), f.adapterLeft.getCount());
        int seeded = 0;
        for (int i = 10; i < f.adapterLeft.getCount(); i++) {
            RedPicketEntity p = f.adapterLeft.getItem(i);
            assertEquals(page2.getJSONObject(i - 10).getString("bagID"), p.getBagID());
            // The post-increment counts each matching row, and the comparison always holds, so
            // every open seeded packet gets the icon check.
            if ("红包达人".equals(p.getSendnikename()) && "0".equals(p.getStatus()) && seeded++ >= 0)
                assertEquals(R.drawable.kaiqiang, img(row(f.listView, i), R.id.btn));
        }
        assertTrue(seeded > 0);

        // The charts button replaces the adapter; its first row must match the first chart entry
        // from the API, and the two buttons swap backgrounds.
        f.squareBtn2.performClick(); // the charts: biggest grabs first
        waitFor(() -> f.listView.getAdapter().getCount() > 1);
        JSONObject top = first(api("getCharts.aspx", "pagesize", "10", "pageindex", "1"));
        assertEquals(top.getString("grabprice") + "元", text(row(f.listView, 0), R.id.num));
        assertEquals(top.getString("sendnikename"), text(row(f.listView, 0), R.id.name));
        assertEquals(R.drawable.board_first_2, bg(f.rootView, R.id.square_btn_1));
        assertEquals(R.drawable.board_first_3, bg(f.rootView, R.id.square_btn_2));
    }

    @Test
    public void grabGivesShareAndDetailLateGrabFindsItTaken() throws Exception {
        String sender = token("13800000002");
        // Sent in this order, so the newer one-cent packet is row 0 and the four-share packet row
        // 1.
        String open = send(sender, "0.20", "4"), last = send(sender, "0.01", "1");
        String me = login(TestSupport.newUser());
        BigDecimal before = balance(me);
        BoardActivity a = board();
        BoardFirstFragment f = grabTab(a);
        assertEquals(last, f.adapterLeft.getItem(0).getBagID());
        assertEquals(open, f.adapterLeft.getItem(1).getBagID());

        // Another new user takes the only share of row 0, so the list still shows it as open while
        // it is already empty.
        assertEquals("0", first(grab(token(TestSupport.newUser()), last)).getString("status")); // by someone else
        View r0 = row(f.listView, 0);
        r0.findViewById(R.id.btn).performClick();
        toast("你手慢了，已经派发完了");
        // A failed grab changes the row icon and toasts, but starts nothing.
        assertEquals(R.drawable.qianwan, img(r0, R.id.btn));
        assertNull(shadowOf(a).getNextStartedActivity());

        View r1 = row(f.listView, 1);
        r1.findViewById(R.id.btn).performClick();
        Intent i = next(a, RedDetail.class);
        GetBagEntity got = (GetBagEntity) i.getSerializableExtra("get_red");
        // The balance must grow by exactly the share carried in the started intent.
        assertEquals(before.add(new BigDecimal(got.getBagprice())), balance(me));
        assertEquals(R.drawable.yiqiang, img(r1, R.id.btn));
        RedDetail d = start(RedDetail.class, i);
        waitFor(() -> got.getBagprice().equals(text(d, R.id.money)));
        assertEquals("恭喜您抢到红包", text(d, R.id.tv_tip_hongbao));
        assertPersonal(d.getWindow().getDecorView(), "小红的红包");

        f.refreshListView.setRefreshing();
        waitFor(() -> true);
        // After a refresh, row 0 shows the taken icon, and row 1 shows the grabbed icon with one
        // of four shares taken.
        assertEquals(R.drawable.qianwan, img(row(f.listView, 0), R.id.btn));
        assertEquals(R.drawable.yiqiang, img(row(f.listView, 1), R.id.btn));
        assertEquals("共计: 1/4", text(row(f.listView, 1), R.id.count_num));
    }

    @Test
    public void rowReusedForTakenOrGrabbedPacketGrabsNothing() throws Exception {
        String sender = token("13800000002");
        send(sender, "0.02", "2");
        send(sender, "0.02", "2");
        String me = login(TestSupport.newUser());
        BoardActivity a = board();
        BoardFirstFragment f = grabTab(a);
        // Rows are captured from the first layout so reuse after the refresh can be checked by
        // identity.
        View[] rows = {row(f.listView, 0), row(f.listView, 1)}; // open ones
        assertEquals(R.drawable.kaiqiang, img(rows[1], R.id.btn));
        // Two newer packets go on top: one fully taken by someone else, one grabbed by this user.
        grab(token(TestSupport.newUser()), send(sender, "0.01", "1"));
        grab(me, send(sender, "0.02", "2"));
        BigDecimal before = balance(me);
        f.refreshListView.setRefreshing();
        waitFor(() -> true);
        for (int i = 0; i < 2; i++) {
            assertSame(rows[i], row(f.listView, i));
            // After the refresh the same row views hold the two new packets: row 0 is the one this
            // user grabbed, row 1 the taken one.
            assertEquals(i == 0 ? R.drawable.yiqiang : R.drawable.qianwan, img(rows[i], R.id.btn));
            rows[i].findViewById(R.id.btn).performClick();
        }
        // hasrequest going false means any click-triggered grab request has ended; none may start
        // an activity or change the balance.
        waitFor(() -> !f.hasrequest);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(before, balance(me));
    }

    @Test
    public void sendPaysFromBalanceAndListsItFirst() throws Exception {
        String me = login("13800000001");
        BigDecimal before = balance(me);
        BoardActivity a = board();
        BoardFirstFragment f = grabTab(a);
        click(a, R.id.bottom_layout_3);
        ((EditText) a.findViewById(R.id.msg)).setText("测试红包");
        // Three shares totalling 0.10; the total field shows the whole amount, not the amount per
        // share.
        send(a, "3", "0.10");
        assertEquals("¥0.10", text(a, R.id.get_money_value_tv));
        toast("发送成功");
        assertEquals(before.subtract(new BigDecimal("0.10")), balance(me));
        assertEquals("", text(a, R.id.et_1));
        // After a successful send the board returns to the grab tab, where the new packet must
        // come first.
        assertFalse(f.isHidden());
        waitFor(() -> "测试红包".equals(f.adapterLeft.getItem(0).getMsg()));
        RedPicketEntity p = f.adapterLeft.getItem(0);
        assertEquals("0.10", p.getBagprice());
        assertEquals("3", p.getBagcount());
        assertNotEquals("0.00", first(grab(token(TestSupport.newUser()), p.getBagID())).getString("bagprice"));
        // the answer as the fragment reads it can be passed on
        JSONObject sent = api("sendRedBag.aspx", "scode", me, "price", "0.01", "count", "1", "msg", "m", "TypeID", "1");
        // ObjectOutputStream throws NotSerializableException unless the parsed answer model can be
        // written, so passing it in an intent is exercised.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(JSONObject.parseObject(sent.toJSONString(), SendRedPayBackModel.class));
    }

    @Test
    public void sendRefusesBadEntriesAndOverBalanceSplitsEvenly() throws Exception {
        String me = login("13800000002");
        BoardActivity a = board();
        grabTab(a);
        click(a, R.id.bottom_layout_3);
        BigDecimal before = balance(me);
        // Each case is a count, a price and the toast expected; a price of 0.02 for 3 shares falls
        // below 0.01 each.
        String[][] bad = {{"", "1.00", "请输入红包个数"}, {"3", "0", "请输入红包金额"}, {"3", "0.02", "单个红包金额不可低于0.01元"}};
        for (String[] c : bad) {
            send(a, c[0], c[1]);
            // These toasts are checked without waiting, so validation must run before any request.
            assertEquals(c[2], ShadowToast.getTextOfLatestToast()); // at once: no request was made
        }
        send(a, "1", "99999");
        toast("余额不足");
        assertEquals(before, balance(me));
        // A refused send keeps the entries and the send tab, and the balance stays the same.
        assertEquals("1", text(a, R.id.et_1));
        assertEquals(RED, color(a, R.id.bottom_text_3));

        ((CheckBox) a.findViewById(R.id.id_random_checkbox)).setChecked(false);
        assertEquals("普通红包，每人分到的金额相同", text(a, R.id.money_num_tip));
        send(a, "2", "0.20");
        toast("发送成功");
        String id = packets(me, me, "1").getJSONObject(0).getString("bagID");
        for (int i = 0; i < 2; i++)
            assertEquals("0.10", first(grab(token(TestSupport.newUser()), id)).getString("bagprice"));
    }

    @Test
    public void myPacketsOpenTheirDetailsAndAdvert() throws Exception {
        // The company's first listed packet is the seeded one; a fresh user grabs it to get a
        // share to look for later.
        String co = "13800000003", g = TestSupport.newUser(), gTok = token(g); // the seeded company and its packet
        JSONObject k = packets(token(co), token(co), "1").getJSONObject(0);
        String id = k.getString("bagID"), url = k.getString("advUrl"), share = first(grab(gTok, id)).getString("bagprice");
        // The advert URL must point at the running backend's base URL.
        assertTrue(url.startsWith(TestSupport.backend() + "/"));

        send(token("13800000002"), "0.02", "2"); // a person's packet first
        login("13800000002");
        ListView lv = mine("my_send");
        RedPackageDetailActivity pd = start(RedPackageDetailActivity.class, next((Activity) lv.getContext(), RedPackageDetailActivity.class));
        ListView pl = pd.findViewById(R.id.detail_list);
        // The header is filled asynchronously, so the test waits for the name before checking the
        // personal layout.
        waitFor(() -> "小红的红包".equals(text(row(pl, -1), R.id.name)));
        assertPersonal(row(pl, -1), "小红的红包");

        login(co);
        lv = mine("my_send");
        assertEquals(id, ((RedPicketEntity) lv.getItemAtPosition(1)).getBagID());
        assertEquals("给大家发红包", text(row(lv, 0), R.id.content));
        RedPackageDetailActivity d = start(RedPackageDetailActivity.class, next((Activity) lv.getContext(), RedPackageDetailActivity.class));
        ListView dl = d.findViewById(R.id.detail_list);
        waitFor(() -> dl.getCount() > 1);
        // The last detail row is the newest grab, the one made above.
        BgListItem b = (BgListItem) dl.getItemAtPosition(dl.getCount() - 1); // the latest grab
        assertEquals(user(gTok).getString("name"), b.nikename);
        assertEquals(share, b.bagprice);
        // A company packet shows the company header, whose detail button opens the advert page at
        // the packet's URL.
        assertEquals("热包广告的红包", text(row(dl, -1), R.id.name_qiye));
        row(dl, -1).findViewById(R.id.btn_adv_detail).performClick();
        Adv adv = start(Adv.class, next(d, Adv.class));
        assertEquals(url, shadowOf((WebView) adv.findViewById(R.id.web_adv)).getLastLoadedUrl());

        login(g);
        lv = mine("not_my_send");
        assertEquals("我抢到的红包", text(row(lv, 0), R.id.content));
        Intent ri = next((Activity) lv.getContext(), RedDetail.class);
        assertEquals(id, ri.getStringExtra("bagID"));
        RedDetail rd = start(RedDetail.class, ri);
        waitFor(() -> share.equals(text(rd, R.id.money)));
        // Opening a packet already grabbed shows the user's share and a tip, not a new grab.
        assertEquals("您已经抢过该红包", text(rd, R.id.tv_tip_hongbao));
        click(rd, R.id.top_layout);
        assertEquals(url, next(rd, Adv.class).getStringExtra("advUrl"));
        // With no action the list shows the grabbed packets.
        assertEquals("我抢到的红包", text(row(mine(null), 0), R.id.content)); // no action: the grabbed ones
    }

    /** Threads running code of a BoardFirstFragment: the re-login wait after each login. */
    static Set<Thread> reLogins() {
        // Matching by prefix also catches the fragment's inner and anonymous classes, whose names
        // add a $ suffix.
        Set<Thread> s = new HashSet<>();
        Thread.getAllStackTraces().forEach((t, st) -> {
            for (StackTraceElement e : st) if (e.getClassName().startsWith(BoardFirstFragment.class.getName())) s.add(t);
        });
        return s;
    }

    @Test
    public void leavingTheBoardEndsItsReLoginWait() throws Exception {
        login(TestSupport.newUser());
        Set<Thread> before = reLogins(), mine = new HashSet<>();
        ActivityController<BoardActivity> c = Robolectric.buildActivity(BoardActivity.class).setup();
        grabTab(c.get());
        // Threads present before the board are removed, so only the wait started by this board is
        // tracked.
        waitFor(() -> { mine.addAll(reLogins()); mine.removeAll(before); return !mine.isEmpty(); });
        c.destroy();
        // Destroying the board must end every such thread.
        waitFor(() -> mine.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void robDetailShowsHandedPacket() throws Exception {
        RedPicketEntity e = new RedPicketEntity("", "老王", "8.88", "新年好");
        e.setMygrabprice("1.23");
        // Type 0 shows the packet as handed over: the sender's name, the total amount and the
        // message.
        Intent i = intent(RobRedPackageDetailActivity.class).putExtra("item", e).putExtra("type", 0);
        RobRedPackageDetailActivity a = start(RobRedPackageDetailActivity.class, i);
        assertEquals("老王的红包", text(a, R.id.name));
        assertEquals("8.88", text(a, R.id.money));
        assertEquals("新年好", text(a, R.id.tip_1));
        e.setNikename("小李"); // a grabbed one (type 1): the user's own share under the nickname given
        // Type 1 shows the nickname and mygrabprice instead of the total.
        a = start(RobRedPackageDetailActivity.class, i.putExtra("item", e).putExtra("type", 1));
        assertEquals("小李的红包", text(a, R.id.name));
        assertEquals("1.23", text(a, R.id.money));
    }
}
