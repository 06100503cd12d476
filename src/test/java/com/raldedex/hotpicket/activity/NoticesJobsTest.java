/*
 * Tests the notices tab and the settings screens of the app against the backend that
 * TestSupport.backend() starts, reading the expected data straight from that backend's API. Each
 * test builds activities with Robolectric, drives them by clicks and list taps, and checks the
 * views and the intents they start. The static helpers share one layout rule: lists are measured
 * tall enough that every row exists, and one header row comes before the data. Each test depends
 * on setUp resetting the backend and marking the version check as just done, so no update dialog
 * interferes.
 */
package com.raldedex.hotpicket.activity;

import static com.raldedex.hotpicket.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.alibaba.fastjson.*;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldedex.hotpicket.MyApplication;
import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.entity.MessageEntity;
import com.raldedex.hotpicket.fragment.BoardSecondFragment;
import com.raldedex.hotpicket.utils.SharedPreferencesHelper;
import com.raldedex.hotpicket.views.UpdateDialog;

import backend.BackendServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.time.LocalDate;

/** The notices tab and the settings, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NoticesJobsTest {
	/**
	 * Computed once, in ISO form (yyyy-MM-dd); a notice counts as today's when its date string
	 * starts with it.
	 */
	static final String TODAY = LocalDate.now().toString();
	BoardActivity board;

	@Before
	public void setUp() throws Exception {
		backend();
		// Marking the last version check as happening now makes the board skip it, so no update
		// dialog appears over the screens under test.
		MyApplication.timeGetEditionNoNew = System.currentTimeMillis(); // no version check
	}

	/**
	 * setup() runs the lifecycle through create, start, resume and visible, so views and initial
	 * loads exist when this returns.
	 */
	static <T extends Activity> T start(Class<T> c, Intent i) { return Robolectric.buildActivity(c, i).setup().get(); }

	/**
	 * Pops the next started intent, so successive calls see successive starts; if nothing was
	 * started, the getComponent call throws.
	 */
	static Intent started(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	static Intent click(Activity a, int id, Class<?> c) {
		a.findViewById(id).performClick();
		return started(a, c);
	}

	static View v(Activity a) { return a.getWindow().getDecorView(); }

	/**
	 * The pull-to-refresh widget wraps a plain ListView; rows, adapter and clicks are all on that
	 * inner view.
	 */
	static ListView list(View root) { return ((PullToRefreshListView) root.findViewById(R.id.left_list)).getRefreshableView(); }

	/**
	 * The pull-to-refresh list adds a header, so the ListView's adapter is a
	 * HeaderViewListAdapter; this returns the app's adapter inside it.
	 */
	static BaseAdapter adapter(ListView lv) { return (BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter(); }

	static View row(ListView lv, int pos) {
		// OR-ing a size with EXACTLY builds the same spec as makeMeasureSpec for these small
		// sizes; 6000 px tall lays out every row of a ten-item page, so getChildAt can reach any
		// of them.
		lv.measure(480 | View.MeasureSpec.EXACTLY, 6000 | View.MeasureSpec.EXACTLY);
		lv.layout(0, 0, 480, 6000);
		// Child index adds 1 for the header: data row 0 is child 1 when the first visible position
		// is 0.
		return lv.getChildAt(pos + 1 - lv.getFirstVisiblePosition());
	}

	static Intent tap(Activity a, ListView lv, int pos, Class<?> c) {
		// Position and id are shifted by one because the ListView counts the header as position 0.
		lv.performItemClick(row(lv, pos), pos + 1, pos + 1);
		return started(a, c);
	}

	static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

	static String version(Activity a) throws Exception { return a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName; }

	static String title(View bar) { return text(bar, R.id.sheet_title_middcontent); }

	/**
	 * Returns the drawable resource the row background was inflated from, so tests compare
	 * resource ids rather than bitmaps.
	 */
	static int bg(View row) { return shadowOf(row.findViewById(R.id.gonggao_layout).getBackground()).getCreatedFromResId(); }

	static JSONArray msgs(String type, String search) throws Exception {
		// First page of ten; the type selects the list: "3" is what the notices tab shows, "1" the
		// system notices, "2" the help entries, as the tests below compare.
		return api("GetSystemMsgList.aspx", "TypeID", type, "pagesize", "10", "pageindex", "1", "search", search).getJSONArray("data");
	}

	/** A notice's content as GetSystemMsgInfo.aspx answers it: HTML. */
	static String info(JSONObject m) throws Exception {
		return api("GetSystemMsgInfo.aspx", "id", m.getString("id")).getJSONArray("data").getJSONObject(0).getString("remark");
	}

	/** HelpContentActivity: checks title and back, returns its HTML. */
	static String webContent(Intent i, String title) throws Exception {
		HelpContentActivity h = start(HelpContentActivity.class, i);
		WebView web = h.findViewById(R.id.m_webview);
		// The page loads asynchronously, so the test waits until the WebView has received data
		// before reading it.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertEquals(title, title(h.findViewById(R.id.top_panel)));
		// The left title image acts as back and must finish the activity.
		h.findViewById(R.id.sheet_title_left_image).performClick();
		assertTrue(h.isFinishing());
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Needs a logged-in user, since the board loads per user; the idle lets the fragment switch
	 * from the tab click commit before the fragment is looked up.
	 */
	ListView noticesTab() throws Exception {
		loginAs(newUser(), "abc123");
		board = Robolectric.buildActivity(BoardActivity.class).setup().get();
		board.findViewById(R.id.bottom_layout_2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		BoardSecondFragment f = (BoardSecondFragment) board.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		ListView lv = list(f.getView());
		// Returns only once the first page has arrived, so callers can read rows at once.
		waitFor(() -> lv.getAdapter() != null && adapter(lv).getCount() > 0);
		return lv;
	}

	// ---- notices tab
	@Test
	public void noticesTabListsBoardNoticesTodaysHighlightedAndOpensContent() throws Exception {
		ListView lv = noticesTab();
		JSONArray want = msgs("3", "");
		assertEquals(want.size(), adapter(lv).getCount());
		int todays = 0;
		for (int i = 0; i < want.size(); i++) {
			JSONObject m = want.getJSONObject(i);
			View r = row(lv, i);
			assertEquals(m.getString("title"), text(r, R.id.message_title));
			assertEquals(m.getString("number") + "个", text(r, R.id.number));
			assertEquals(m.getString("date"), text(r, R.id.message_time));
			assertEquals(m.getString("remark"), text(r, R.id.message_content));
			// Every row must carry the highlight background exactly when its date is today's.
			boolean today = m.getString("date").startsWith(TODAY);
			todays += today ? 1 : 0;
			assertEquals(today ? R.drawable.gonggao_bg : R.drawable.gonggao_bg_nomal, bg(r));
		}
		// Requires the data to contain both today's and older notices, so both backgrounds are
		// exercised.
		assertTrue(todays > 0 && todays < want.size());
		// The list shows the remark as plain text, while the detail opened below shows the HTML
		// form of the same notice.
		assertEquals("今晚20:00开启红包雨，总额10000元！", text(row(lv, 0), R.id.message_content)); // plain text

		Intent i = tap(board, lv, 0, HelpContentActivity.class);
		assertTrue(i.getBooleanExtra("isHtml", false));
		assertEquals(want.getJSONObject(0).getString("id"), i.getStringExtra("id"));
		assertEquals("<h3>今日红包雨</h3><p>今晚20:00开启<b>红包雨</b>，总额10000元！</p>", webContent(i, "公告详情"));
	}

	@Test
	public void reusedNoticeRowLosesTodaysHighlight() throws Exception {
		// Records the last index of a today's notice and the last of an older one; both kinds must
		// exist, or getView gets -1.
		BaseAdapter a = adapter(noticesTab());
		int now = -1, old = -1;
		for (int i = 0; i < a.getCount(); i++) {
			if (((MessageEntity) a.getItem(i)).getDate().startsWith(TODAY)) now = i; else old = i;
		}
		View r = a.getView(now, null, null);
		assertEquals(R.drawable.gonggao_bg, bg(r));
		// Passing the row back as convertView must return that same view, and its background must
		// be reset to the plain one rather than keeping the highlight.
		assertSame(r, a.getView(old, r, null));
		assertEquals(R.drawable.gonggao_bg_nomal, bg(r));
	}

	// ---- settings
	@Test
	public void settingsGuideRateFeatureIntroAndAbout() throws Exception {
		SettingActivity s = Robolectric.setupActivity(SettingActivity.class);

		// The rating button fires an ACTION_VIEW for the market URI of this package instead of
		// starting an app activity.
		s.findViewById(R.id.setting_btn_2).performClick();
		Intent rate = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=" + s.getPackageName(), rate.getDataString());

		GongNengJieShaoActivity g = start(GongNengJieShaoActivity.class, click(s, R.id.setting_btn_3, GongNengJieShaoActivity.class));
		String url = shadowOf((WebView) g.findViewById(R.id.my_webview)).getLastLoadedUrl();
		// The loaded URL is an asset URL; stripping its prefix gives the path AssetManager can
		// open, and the page must contain the intro heading.
		assertTrue(new String(g.getAssets().open(url.replace("file:///android_asset/", "")).readAllBytes(), "UTF-8").contains("功能介绍"));
		g.findViewById(R.id.sheet_title_left_image).performClick();
		assertTrue(g.isFinishing());

		AboutUsActivity about = start(AboutUsActivity.class, click(s, R.id.setting_btn_7, AboutUsActivity.class));
		// The about text is the app name followed by the versionName from PackageManager.
		assertEquals("人人红包 " + version(s), text(v(about), R.id.tv_about));
	}

	@Test
	public void systemNoticesAndHelpWithSearchOpenTheirContent() throws Exception {
		SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
		SysmessageActivity sys = start(SysmessageActivity.class, click(s, R.id.setting_btn_4, SysmessageActivity.class));
		// The same activity serves system notices and help; only help shows the search bar.
		assertEquals(View.GONE, sys.findViewById(R.id.search_layout).getVisibility());
		assertEquals("系统通知", title(sys.findViewById(R.id.title)));
		ListView lv = list(v(sys));
		JSONArray notices = msgs("1", "");
		JSONObject first = notices.getJSONObject(0);
		waitFor(() -> adapter(lv).getCount() == notices.size());
		assertEquals(first.getString("title"), text(row(lv, 0), R.id.content));
		assertEquals(first.getString("date"), text(row(lv, 0), R.id.time));
		Activity content = start(SystemMessageContentActivity.class, tap(sys, lv, 0, SystemMessageContentActivity.class));
		// The content screen loads the notice asynchronously; its text must include the title
		// shown in the list.
		waitFor(() -> text(v(content), R.id.message_content).contains(first.getString("title")));

		SysmessageActivity help = start(SysmessageActivity.class, click(s, R.id.setting_btn_5, SysmessageActivity.class));
		assertEquals(View.VISIBLE, help.findViewById(R.id.search_layout).getVisibility());
		assertEquals("帮助", title(help.findViewById(R.id.title)));
		ListView hl = list(v(help));
		int all = msgs("2", "").size();
		JSONArray found = msgs("2", "密码");
		// The search term must narrow the list: at least one hit, yet fewer than all help entries.
		assertTrue(found.size() > 0 && found.size() < all);
		waitFor(() -> adapter(hl).getCount() == all);
		((EditText) help.findViewById(R.id.search_edit)).setText("密码");
		help.findViewById(R.id.search_icon).performClick();
		waitFor(() -> adapter(hl).getCount() == found.size());
		for (int k = 0; k < found.size(); k++) assertTrue(text(row(hl, k), R.id.content).contains("密码"));
		((EditText) help.findViewById(R.id.search_edit)).setText("没有这个词");
		help.findViewById(R.id.search_icon).performClick();
		// A search with no hits only shows a toast; the list keeps the previous results, which is
		// why row 0 below is still the first hit for the first term.
		waitFor(() -> "未找到相关信息".equals(ShadowToast.getTextOfLatestToast()));

		Intent h = tap(help, hl, 0, HelpContentActivity.class);
		assertEquals(found.getJSONObject(0).getString("id"), h.getStringExtra("id"));
		assertEquals(info(found.getJSONObject(0)), webContent(h, "帮助详情"));
	}

	@Test
	public void checkVersionSaysLatestOrOffersTheUpdate() throws Exception {
		SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
		View check = s.findViewById(R.id.setting_btn_6);
		// The seeded version record is read first so the finally block can put it back for other
		// tests.
		JSONObject seed = api("GetEditionNoNew.aspx", "ClientID", "2").getJSONArray("data").getJSONObject(0);
		try {
			// The backend reports the app's own version: the check answers with a toast and no
			// dialog.
			BackendServer.setVersion(version(s), "1");
			check.performClick();
			waitFor(() -> "已经是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(ShadowDialog.getLatestDialog());

			// A newer version that is not forced brings an AlertDialog whose neutral button opens
			// the download URL.
			BackendServer.setVersion("9.9", "0");
			check.performClick();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(alert).getMessage().toString().contains("9.9"));
			alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(seed.getString("url"), shadowOf(s).getNextStartedActivity().getDataString());

			// A forced newer version brings an UpdateDialog instead, and its single button opens
			// the same URL.
			BackendServer.setVersion("9.9", "1");
			check.performClick();
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(text(d.getWindow().getDecorView(), R.id.id_content_tv).contains("9.9"));
			assertFalse(shadowOf(d).isCancelable()); // a forced update can't be dismissed
			d.findViewById(R.id.single_btn_tv).performClick();
			assertEquals(seed.getString("url"), shadowOf(s).getNextStartedActivity().getDataString());
		} finally {
			BackendServer.setVersion(seed.getString("editcode"), seed.getString("isqiang"));
		}
	}

	/**
	 * After quit, the saved preferences must be empty, and LoginActivity, started with CLEAR_TOP,
	 * must show empty fields and not log in again by itself.
	 */
	@Test
	public void quitClearsSavedLoginAndReturnsToEmptyLogin() throws Exception {
		loginAs(newUser(), "abc123");
		SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
		Intent i = click(s, R.id.id_quit_button, LoginActivity.class);
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(s.isFinishing());
		assertTrue(SharedPreferencesHelper.getPreferences().getAll().isEmpty());

		LoginActivity login = start(LoginActivity.class, i);
		assertEquals("", text(v(login), R.id.id_login_user_et));
		assertEquals("", text(v(login), R.id.id_login_password_et));
		assertNull(shadowOf(login).peekNextStartedActivity());
	}
}
