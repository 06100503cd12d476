package com.raldedex.hotpicket.fragment;

import static com.raldedex.hotpicket.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raldedex.hotpicket.MyApplication;
import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.TestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldedex.hotpicket.activity.*;
import com.raldedex.hotpicket.entity.BgListItem;
import com.raldedex.hotpicket.entity.GetBagEntity;
import com.raldedex.hotpicket.entity.RedPicketEntity;
import com.raldedex.hotpicket.views.UpdateDialog;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;

/** Jobs 5 (board), 6 (grab tab), 8 (send tab), 11 (my packets) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BoardJobsTest {
    static final int RED = 0xFFE61214, GREY = 0xFF666666;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        MyApplication.timeGetEditionNoNew = System.currentTimeMillis(); // no version check unless a test asks
    }

    static JSONObject api(String name, String... kv) throws Exception { return TestSupport.api(name, kv); }

    static JSONObject first(JSONObject r) { return r.getJSONArray("data").getJSONObject(0); }

    static String token(String phone, String pwd) throws Exception { return first(api("login.aspx", "username", phone, "pwd", pwd)).getString("token"); }

    static JSONObject user(String tok) throws Exception { return first(api("getUserInfoByID.aspx", "username", tok)); }

    static BigDecimal balance(String tok) throws Exception { return new BigDecimal(user(tok).getString("account")); }

    static String send(String tok, String price, int count, String msg) throws Exception {
        return first(api("sendRedBag.aspx", "scode", tok, "price", price, "count", "" + count, "msg", msg, "TypeID", "1")).getString("redbagid");
    }

    static JSONObject grab(String tok, String id) throws Exception { return api("grabRedBag.aspx", "userID", tok, "scode", tok, "RedbagID", id); }

    static String loginNew() throws Exception { String p = TestSupport.newUser(); TestSupport.loginAs(p, "abc123"); return p; }

    static String tok() { return MyApplication.getInstance().getToken(); }

    // ---- screens
    static BoardActivity board() { return Robolectric.buildActivity(BoardActivity.class).setup().get(); }

    static BoardFirstFragment grabTab(BoardActivity a) throws Exception {
        BoardFirstFragment f = (BoardFirstFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitFor(() -> f.adapterLeft.getCount() > 0 && !f.refreshListView.isRefreshing());
        return f;
    }

    static <T extends Activity> T start(Class<T> c, Intent i) { return Robolectric.buildActivity(c, i).setup().get(); }

    static Intent next(Activity a, Class<?> c) throws Exception {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Row pos of a list (-1: its first header), laid out tall enough to hold a page. */
    static View row(ListView lv, int pos) {
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 6000);
        return lv.getChildAt(pos + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    static String text(Activity a, int id) { return text(a.getWindow().getDecorView(), id); }

    static int img(View v, int id) { return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId(); }

    static int bg(View v, int id) { return shadowOf(v.findViewById(id).getBackground()).getCreatedFromResId(); }

    static void toast(String t) throws Exception { waitFor(() -> t.equals(ShadowToast.getTextOfLatestToast())); }

    static void fill(Activity a, String count, String price, String msg) {
        ((EditText) a.findViewById(R.id.et_1)).setText(count);
        ((EditText) a.findViewById(R.id.id_price_et)).setText(price);
        ((EditText) a.findViewById(R.id.msg)).setText(msg);
    }

    // ---- job 5
    @Test
    public void boardTabsShowAndMarkTheirFragmentAndBackTwiceExits() throws Exception {
        loginNew();
        BoardActivity a = board();
        int[] tabs = {R.id.bottom_layout_1, R.id.bottom_layout_2, R.id.bottom_layout_3, R.id.bottom_layout_4};
        int[] texts = {R.id.bottom_text_1, R.id.bottom_text_2, R.id.bottom_text_3, R.id.bottom_text_4};
        int[] images = {R.id.bottom_image_1, R.id.bottom_image_2, R.id.bottom_image_3, R.id.bottom_image_4};
        int[][] icons = {{R.drawable.board_icon_1_up, R.drawable.board_icon_1_down}, {R.drawable.board_icon_2_up, R.drawable.board_icon_2_down},
                {R.drawable.board_icon_3_up, R.drawable.board_icon_3_down}, {R.drawable.board_icon_4_up, R.drawable.board_icon_4_down}};
        Class<?>[] kinds = {BoardFirstFragment.class, BoardSecondFragment.class, SendRedpayFragment.class, MyFragment.class};
        Fragment[] shown = new Fragment[4];
        for (int i = 0; i < 4; i++) {
            if (i > 0) a.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            shown[i] = a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            assertTrue(kinds[i].isInstance(shown[i]));
            for (int j = 0; j < 4; j++) {
                if (j <= i) assertEquals(j != i, shown[j].isHidden());
                assertEquals(j == i ? RED : GREY, ((TextView) a.findViewById(texts[j])).getCurrentTextColor());
                assertEquals(icons[j][j == i ? 1 : 0], img(a.getWindow().getDecorView(), images[j]));
            }
        }
        a.findViewById(tabs[0]).performClick(); // back to a tab made before: shown again, not made anew
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown[0].isHidden());
        assertTrue(shown[3].isHidden());
        assertSame(shown[3], a.getSupportFragmentManager().findFragmentById(R.id.fragment_container));

        a.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void newerVersionShowsUpdateDialogOrAlertSameVersionNone() throws Exception {
        loginNew();
        JSONObject seed = first(api("GetEditionNoNew.aspx", "ClientID", "2"));
        try {
            BackendServer.setVersion("9.9", "1");
            MyApplication.timeGetEditionNoNew = 0;
            board();
            waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof UpdateDialog));

            BackendServer.setVersion("9.9", "0");
            MyApplication.timeGetEditionNoNew = 0;
            board();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("9.9"));

            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            long updates = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpdateDialog).count();
            BackendServer.setVersion("1.0", "1"); // the app's own versionName
            MyApplication.timeGetEditionNoNew = 0;
            grabTab(board()); // answered after the version check it follows
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(alert, ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(updates, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpdateDialog).count());
        } finally {
            BackendServer.setVersion(seed.getString("editcode"), seed.getString("isqiang"));
        }
    }

    // ---- job 6
    @Test
    public void grabTabListsPacketsCountsUpShowsChartsAndPagesOnPullUp() throws Exception {
        String sender = token("13800000002", "123456");
        for (int i = 0; i < 10; i++) send(sender, "0.01", 1, "page" + i); // a full page before the seeded ones
        loginNew();
        BoardFirstFragment f = grabTab(board());
        assertEquals(10, f.adapterLeft.getCount());
        RedPicketEntity e = f.adapterLeft.getItem(0);
        View r = row(f.listView, 0);
        assertEquals("小红", text(r, R.id.user_name));
        assertEquals("共计: 0/1", text(r, R.id.count_num));
        assertEquals("0.00/0.01元", text(r, R.id.yuan_num));
        assertEquals(R.drawable.kaiqiang, img(r, R.id.btn));
        assertEquals("page9", e.getMsg());

        JSONObject q = first(api("getRedBayQCount.aspx"));
        String pcount = first(api("getRedBayPcount.aspx")).getString("pcount");
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return text(f.rootView, R.id.text_1).equals(pcount) && text(f.rootView, R.id.text_2).equals(q.getString("count"))
                    && text(f.rootView, R.id.text_3).equals(q.getString("price"));
        });

        // pull up at the end: the next page, the seeded open packets of 红包达人 among them
        row(f.listView, 9);
        f.refreshListView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 1000, 0));
        f.refreshListView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 200, 0));
        waitFor(() -> f.adapterLeft.getCount() > 10 && !f.refreshListView.isRefreshing());
        String me = tok();
        JSONArray page2 = api("getRedBayList.aspx", "pagesize", "10", "pageindex", "2", "userID", "0", "TypeID", "0", "Uid", me, "scode", me).getJSONArray("data");
        assertEquals(10 + page2.size(), f.adapterLeft.getCount());
        int seeded = 0;
        for (int i = 10; i < f.adapterLeft.getCount(); i++) {
            RedPicketEntity p = f.adapterLeft.getItem(i);
            assertEquals(page2.getJSONObject(i - 10).getString("bagID"), p.getBagID());
            if ("红包达人".equals(p.getSendnikename()) && "0".equals(p.getStatus())) {
                seeded++;
                assertEquals(R.drawable.kaiqiang, img(row(f.listView, i), R.id.btn));
            }
        }
        assertTrue(seeded > 0);

        // the charts: biggest grabs first
        f.squareBtn2.performClick();
        waitFor(() -> f.listView.getAdapter().getCount() > 1 && !f.refreshListView.isRefreshing());
        JSONObject top = first(api("getCharts.aspx", "pagesize", "10", "pageindex", "1"));
        assertEquals(top.getString("grabprice") + "元", text(row(f.listView, 0), R.id.num));
        assertEquals(top.getString("sendnikename"), text(row(f.listView, 0), R.id.name));
        assertEquals(R.drawable.board_first_2, bg(f.rootView, R.id.square_btn_1));
        assertEquals(R.drawable.board_first_3, bg(f.rootView, R.id.square_btn_2));
    }

    @Test
    public void grabGivesShareOpensRedDetailAndLateGrabFindsItTaken() throws Exception {
        String sender = token("13800000002", "123456");
        String open = send(sender, "0.20", 4, "抢我");
        String last = send(sender, "0.01", 1, "最后一个");
        loginNew();
        String me = tok();
        BigDecimal before = balance(me);
        BoardActivity a = board();
        BoardFirstFragment f = grabTab(a);
        assertEquals(last, f.adapterLeft.getItem(0).getBagID());
        assertEquals(open, f.adapterLeft.getItem(1).getBagID());

        // someone else takes the last share first
        assertEquals("0", first(grab(token(TestSupport.newUser(), "abc123"), last)).getString("status"));
        View r0 = row(f.listView, 0);
        r0.findViewById(R.id.btn).performClick();
        toast("你手慢了，已经派发完了");
        assertEquals(R.drawable.qianwan, img(r0, R.id.btn));
        assertNull(shadowOf(a).getNextStartedActivity());

        View r1 = row(f.listView, 1);
        r1.findViewById(R.id.btn).performClick();
        Intent i = next(a, RedDetail.class);
        GetBagEntity got = (GetBagEntity) i.getSerializableExtra("get_red");
        assertEquals(before.add(new BigDecimal(got.getBagprice())), balance(me));
        assertEquals(R.drawable.yiqiang, img(r1, R.id.btn));
        assertEquals("共计: 1/4", text(r1, R.id.count_num));
        RedDetail d = start(RedDetail.class, i);
        waitFor(() -> got.getBagprice().equals(text(d, R.id.money)));
        assertEquals("恭喜您抢到红包", text(d, R.id.tv_tip_hongbao));
        assertEquals("小红的红包", text(d, R.id.name));

        // as the backend now lists them: taken 抢完, grabbed 已抢
        f.refreshListView.setRefreshing();
        waitFor(() -> !f.refreshListView.isRefreshing());
        assertEquals("1", f.adapterLeft.getItem(0).getStatus());
        assertEquals(R.drawable.qianwan, img(row(f.listView, 0), R.id.btn));
        assertEquals(R.drawable.yiqiang, img(row(f.listView, 1), R.id.btn));
    }

    // ---- job 8
    @Test
    public void sendPaysFromBalanceAndListsThePacketFirstOnGrabTab() throws Exception {
        TestSupport.loginAs("13800000001", "123456");
        String me = tok();
        BigDecimal before = balance(me);
        BoardActivity a = board();
        BoardFirstFragment f = grabTab(a);
        a.findViewById(R.id.bottom_layout_3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        fill(a, "3", "0.10", "测试红包");
        assertEquals("¥0.10", text(a, R.id.get_money_value_tv));
        a.findViewById(R.id.send_redpackage_btn).performClick();
        toast("发送成功");
        assertEquals(before.subtract(new BigDecimal("0.10")), balance(me));
        assertEquals("", text(a, R.id.et_1));
        assertFalse(f.isHidden());
        waitFor(() -> !f.refreshListView.isRefreshing() && "测试红包".equals(f.adapterLeft.getItem(0).getMsg()));
        RedPicketEntity p = f.adapterLeft.getItem(0);
        assertEquals("0.10", p.getBagprice());
        assertEquals("3", p.getBagcount());
        assertEquals("红包达人", p.getSendnikename());
        JSONObject g = grab(token(TestSupport.newUser(), "abc123"), p.getBagID());
        assertTrue(g.getBooleanValue("status"));
        assertTrue(new BigDecimal(first(g).getString("bagprice")).signum() > 0);
    }

    @Test
    public void sendRefusesBadEntriesLocallyOverBalanceByBackendAndSplitsEvenly() throws Exception {
        TestSupport.loginAs("13800000002", "123456");
        String me = tok();
        BoardActivity a = board();
        grabTab(a);
        a.findViewById(R.id.bottom_layout_3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BigDecimal before = balance(me);
        String[][] bad = {{"", "1.00", "请输入红包个数"}, {"3", "0", "请输入红包金额"}, {"3", "0.02", "单个红包金额不可低于0.01元"}};
        for (String[] c : bad) {
            fill(a, c[0], c[1], "");
            a.findViewById(R.id.send_redpackage_btn).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast()); // at once: no request made
        }
        fill(a, "1", "99999", "");
        a.findViewById(R.id.send_redpackage_btn).performClick();
        toast("余额不足");
        assertEquals(before, balance(me));
        assertEquals("1", text(a, R.id.et_1));
        assertEquals(RED, ((TextView) a.findViewById(R.id.bottom_text_3)).getCurrentTextColor());

        ((CheckBox) a.findViewById(R.id.id_random_checkbox)).setChecked(false);
        assertEquals("普通红包，每人分到的金额相同", text(a, R.id.money_num_tip));
        fill(a, "2", "0.20", "平分");
        a.findViewById(R.id.send_redpackage_btn).performClick();
        toast("发送成功");
        String id = first(api("getRedBayList.aspx", "pagesize", "1", "pageindex", "1", "userID", me, "TypeID", "0", "Uid", me, "scode", me)).getString("bagID");
        for (int i = 0; i < 2; i++)
            assertEquals("0.10", first(grab(token(TestSupport.newUser(), "abc123"), id)).getString("bagprice"));
    }

    // ---- job 11
    @Test
    public void myPacketsOpenSentDetailWithGrabsAdvertAndGrabbedShare() throws Exception {
        String s = token("13800000002", "123456");
        String id = send(s, "0.05", 2, "我的红包");
        String g = TestSupport.newUser();
        String gTok = token(g, "abc123");
        String share = first(grab(gTok, id)).getString("bagprice");
        String url = "http://127.0.0.1/adv/" + id;
        setAdvert(id, url);

        TestSupport.loginAs("13800000002", "123456");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), MyRedPicketActivity.class).setAction("my_send");
        MyRedPicketActivity m = start(MyRedPicketActivity.class, in);
        ListView lv = ((PullToRefreshListView) m.findViewById(R.id.left_list)).getRefreshableView();
        waitFor(() -> lv.getCount() > 1);
        assertEquals(id, ((RedPicketEntity) lv.getItemAtPosition(1)).getBagID());
        assertEquals("给大家发红包", text(row(lv, 0), R.id.content));
        lv.performItemClick(row(lv, 0), 1, 0);
        RedPackageDetailActivity d = start(RedPackageDetailActivity.class, next(m, RedPackageDetailActivity.class));
        ListView dl = d.findViewById(R.id.detail_list);
        waitFor(() -> dl.getCount() == 2);
        BgListItem b = (BgListItem) dl.getItemAtPosition(1);
        assertEquals(user(gTok).getString("name"), b.nikename);
        assertEquals(share, b.bagprice);
        assertEquals("小红的红包", text(row(dl, -1), R.id.name));
        row(dl, -1).findViewById(R.id.top_layout).performClick();
        Adv adv = start(Adv.class, next(d, Adv.class));
        assertEquals(url, shadowOf((WebView) adv.findViewById(R.id.web_adv)).getLastLoadedUrl());

        TestSupport.loginAs(g, "abc123");
        in = new Intent(RuntimeEnvironment.getApplication(), MyRedPicketActivity.class).setAction("not_my_send");
        MyRedPicketActivity m2 = start(MyRedPicketActivity.class, in);
        ListView lv2 = ((PullToRefreshListView) m2.findViewById(R.id.left_list)).getRefreshableView();
        waitFor(() -> lv2.getCount() > 1);
        assertEquals("我抢到的红包", text(row(lv2, 0), R.id.content));
        lv2.performItemClick(row(lv2, 0), 1, 0);
        Intent ri = next(m2, RedDetail.class);
        assertEquals(id, ri.getStringExtra("bagID"));
        RedDetail rd = start(RedDetail.class, ri);
        waitFor(() -> share.equals(text(rd, R.id.money)));
        assertEquals("您已经抢过该红包", text(rd, R.id.tv_tip_hongbao));
    }

    @Test
    public void robDetailShowsTheHandedPacket() throws Exception {
        RedPicketEntity e = new RedPicketEntity("", "老王", "8.88", "新年好");
        e.setMygrabprice("1.23");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RobRedPackageDetailActivity.class).putExtra("item", e).putExtra("type", 0);
        RobRedPackageDetailActivity a = start(RobRedPackageDetailActivity.class, i);
        assertEquals("老王的红包", text(a, R.id.name));
        assertEquals("8.88", text(a, R.id.money));
        assertEquals("新年好", text(a, R.id.tip_1));
        e.setNikename("小李"); // a grabbed packet (type 1): the grabber's share under the named nickname
        a = start(RobRedPackageDetailActivity.class, i.putExtra("item", e).putExtra("type", 1));
        assertEquals("小李的红包", text(a, R.id.name));
        assertEquals("1.23", text(a, R.id.money));
    }

    /** The stand-in has no call that sets a packet's advert link; set it in its state. */
    static void setAdvert(String id, String url) throws Exception {
        Field f = BackendServer.class.getDeclaredField("packets");
        f.setAccessible(true);
        for (Object k : (List<?>) f.get(null)) {
            Field fid = k.getClass().getDeclaredField("id"), fu = k.getClass().getDeclaredField("advUrl");
            fid.setAccessible(true);
            fu.setAccessible(true);
            if (String.valueOf(fid.get(k)).equals(id)) fu.set(k, url);
        }
    }
}
