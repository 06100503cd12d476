/*
 * Drives the profile screens and the Me tab through Robolectric, checking each change against the
 * user record read back from the backend API. setUp brings the backend up and logs in a fresh
 * user. It keeps the token that me() and edit() pass to getUserInfoByID.aspx and
 * editUserInfo.aspx. Each step clicks a row and takes the intent Robolectric recorded as started,
 * then builds that screen from it, so a screen exists only after the click that launches it.
 * waitFor guards every answer that arrives asynchronously, and shows() compares an ImageView's
 * bitmap with the image loader's memory cache for a URL.
 */
package com.raldedex.hotpicket.activity;

import static com.raldedex.hotpicket.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.raldedex.hotpicket.MyApplication;
import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.entity.tradeInfoOne;
import com.raldedex.hotpicket.views.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import backend.BackendServer;

/** The Me tab, and the profile with its editors and pickers, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {
	/**
	 * Session token of the user created in setUp, sent as the username parameter by me() and as
	 * userID by edit().
	 */
	private String token;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test starts with a newly created user logged in with the
		// password "abc123".
		backend();
		token = loginAs(newUser(), "abc123");
	}

	@Test
	public void meTabShowsNameAndAvatarOpensEntriesAndFollowsAvatarChangedInProfile() throws Exception {
		PersonalMessageActivity profile = Robolectric.setupActivity(PersonalMessageActivity.class);
		// A 40-pixel avatar goes up first, so that the 24-pixel one chosen later can be told apart
		// by bitmap width at the end.
		String first = pickAvatar(profile, 40);
		ImageView row = (ImageView) profile.findViewById(R.id.id_my_personal_image_icon);
		waitFor(() -> shows(row, first));

		BoardActivity board = Robolectric.buildActivity(BoardActivity.class).setup().get();
		// bottom_layout_4 switches to the tab holding the Me views; they exist only once that tab
		// is attached, hence the wait for the name view.
		board.findViewById(R.id.bottom_layout_4).performClick();
		waitFor(() -> board.findViewById(R.id.id_my_fragment_name_tv) != null);
		TextView name = (TextView) board.findViewById(R.id.id_my_fragment_name_tv);
		ImageView avatar = (ImageView) board.findViewById(R.id.id_my_user_image);
		// The tab must show the backend's current name and the same cached bitmap that the profile
		// row shows for the first avatar URL.
		waitFor(() -> me().getString("name").equals(name.getText().toString()) && shows(avatar, first));

		// Each entry holds the clicked view, the activity class it must start and the expected
		// intent action (null when none is set); the two red-packet rows differ only in action.
		Object[][] entries = {{R.id.id_my_user_image_rl, PersonalMessageActivity.class, null},
				{R.id.id_my_user_send_rl, MyRedPicketActivity.class, "my_send"},
				{R.id.id_my_user_qiangdao_rl, MyRedPicketActivity.class, "not_my_send"},
				{R.id.id_my_user_yue_rl, RemindMoneyActivity.class, null},
				{R.id.id_my_user_congzhi_rl, ChargeActivity.class, null},
				{R.id.id_my_user_money_list_rl, MoneyListActivity.class, null},
				{R.id.id_my_user_setting_rl, SettingActivity.class, null},
				{R.id.id_my_user_image, PersonalMessageActivity.class, null}};
		// Kept after the loop: the last entry, the avatar image, opens the profile, and that
		// intent is reused below.
		Intent opened = null;
		for (Object[] e : entries) {
			board.findViewById((Integer) e[0]).performClick();
			// getNextStartedActivity removes the intent from the queue, so each pass sees only the
			// one started by its own click.
			opened = shadowOf(board).getNextStartedActivity();
			assertEquals(((Class<?>) e[1]).getName(), opened.getComponent().getClassName());
			assertEquals(e[2], opened.getAction());
		}

		// a new avatar chosen in the profile reaches the backend, the row and the open tab
		PersonalMessageActivity again = Robolectric.buildActivity(PersonalMessageActivity.class, opened).setup().get();
		String second = pickAvatar(again, 24);
		assertNotEquals(first, second);
		ImageView againRow = (ImageView) again.findViewById(R.id.id_my_personal_image_icon);
		// The avatar view belongs to the board that is still open, so the second URL reaching it
		// shows the tab follows the change without reopening; width 24 rules out the older
		// 40-pixel bitmap.
		waitFor(() -> shows(againRow, second) && shows(avatar, second));
		Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
		assertEquals(24, shown.getWidth());
	}

	@Test
	public void meTabAnswerArrivingAfterTheBoardIsClosedStillOpensLogin() throws Exception {
		MyApplication.timeGetEditionNoNew = System.currentTimeMillis(); // no version check
		ActivityController<BoardActivity> board = Robolectric.buildActivity(BoardActivity.class).setup();
		// The condition is already true, so the call only serves as a pause for pending work
		// before the token changes.
		waitFor(() -> true);
		MyApplication.getInstance().setToken("expired"); // the Me tab's answer says status false
		// LOCK is a private static field, so it is reached by reflection and read with a null
		// instance.
		Field lock = BackendServer.class.getDeclaredField("LOCK");
		lock.setAccessible(true);
		synchronized (lock.get(null)) { // the backend answers only once the board is gone
			board.get().findViewById(R.id.bottom_layout_4).performClick();
			// Idling the main looper lets the tab click run and send its request while the lock
			// still holds the answer back.
			shadowOf(Looper.getMainLooper()).idle();
			// The board is destroyed inside the synchronized block, so the answer can only reach
			// an activity that is already gone.
			board.pause().stop().destroy();
		}
		waitFor(() -> true);
		// The started intent is read from the destroyed board's shadow; the test passes only if
		// the late answer still started the login screen.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(board.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void profileRowsShowBackendValuesAndEditorsSaveThem() throws Exception {
		// Values for TypeIDs 3, 5, 6, 7 and 2 are sent straight to the API before the profile
		// opens, so its first load must already show them.
		edit("3", "李四");
		edit("5", "甲公司");
		edit("6", "卖软件的");
		edit("7", "北京海淀");
		edit("2", "男");
		PersonalMessageActivity profile = Robolectric.setupActivity(PersonalMessageActivity.class);
		// Only the company row is waited on; once it shows, the loop compares the other rows with
		// the backend record without waiting.
		waitFor(() -> "甲公司".equals(text(profile, R.id.id_my_personal_gongsi_tv)));
		Object[][] shown = {{"name", R.id.id_my_personal_user_tv}, {"sex", R.id.id_my_personal_sex_tv},
				{"realname", R.id.id_my_personal_real_name_tv}, {"companyinfo", R.id.id_my_personal_gongsijianjie_tv},
				{"address", R.id.id_my_personal_address_tv}};
		for (Object[] row : shown) {
			assertEquals(me().getString((String) row[0]), text(profile, (Integer) row[1]));
		}

		// row, editor sign, TypeID, value row, new value, backend key
		Object[][] rows = {
				{R.id.id_my_personal_user_image_rl, MyPersonalEditDataActivity.REQUSET, 1, R.id.id_my_personal_user_tv, "新昵称", "name"},
				{R.id.id_my_user_real_name_rl, MyPersonalEditDataActivity.REQUSET_REALNAME, 3, R.id.id_my_personal_real_name_tv, "张三", "realname"},
				{R.id.id_my_user_gongsi_rl, MyPersonalEditDataActivity.REQUSET_GONGSI, 5, R.id.id_my_personal_gongsi_tv, "乙公司", "company"},
				{R.id.id_my_user_gongsijianjie_rl, MyPersonalEditDataActivity.REQUSETSING, 6, R.id.id_my_personal_gongsijianjie_tv, "做软件的", "companyinfo"},
				{R.id.id_my_user_address_rl, MyPersonalEditDataActivity.REQUSET_ADDRESS, 7, R.id.id_my_personal_address_tv, "深圳南山", "address"}};
		// For each row, the click must start the editor for a result with its sign, the TypeID
		// under "tpyeSign" and the current row text. The editor must be prefilled, and saving must
		// update both the row and the backend key.
		for (Object[] r : rows) {
			int valueRow = (Integer) r[3];
			String before = text(profile, valueRow);
			profile.findViewById((Integer) r[0]).performClick();
			IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
			Intent i = started.intent;
			assertEquals(MyPersonalEditDataActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(r[1], i.getIntExtra(MyPersonalEditDataActivity.TAG_SIGN, 0));
			assertEquals(r[2], i.getIntExtra("tpyeSign", 0));
			assertEquals(before, i.getStringExtra(MyPersonalEditDataActivity.TAG_ITEMCONTENT));
			MyPersonalEditDataActivity editor = Robolectric.buildActivity(MyPersonalEditDataActivity.class, i).setup().get();
			// Only the real-name editor uses et_my_name; every other sign edits through
			// et_my_sign.
			EditText input = (EditText) editor.findViewById(
					r[1].equals(MyPersonalEditDataActivity.REQUSET_REALNAME) ? R.id.et_my_name : R.id.et_my_sign);
			assertEquals(before, input.getText().toString());
			input.setText((String) r[4]);
			editor.findViewById(R.id.sheet_title_right_text).performClick();
			waitFor(editor::isFinishing);
			// receiveResult hands the editor's result code and intent to the profile, as its
			// onActivityResult would get them.
			shadowOf(profile).receiveResult(i, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
			assertEquals(r[4], text(profile, valueRow));
			// The key read back is "company" for TypeID 5 but "companyinfo" for TypeID 6, as the
			// row table lists them.
			assertEquals(r[4], me().getString((String) r[5]));
		}

		// the nickname editor keeps 10 characters; an empty one is refused and the row keeps its value
		profile.findViewById(R.id.id_my_personal_user_image_rl).performClick();
		// The loop already renamed the user to "新昵称", so that is the value that must survive the
		// refused save.
		Intent i = shadowOf(profile).getNextStartedActivityForResult().intent;
		MyPersonalEditDataActivity editor = Robolectric.buildActivity(MyPersonalEditDataActivity.class, i).setup().get();
		EditText input = (EditText) editor.findViewById(R.id.et_my_sign);
		// Twelve characters go in and only ten remain.
		input.setText("一二三四五六七八九十十一");
		assertEquals(10, input.getText().length());
		input.setText("");
		editor.findViewById(R.id.sheet_title_right_text).performClick();
		waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
		// The editor stays open after the failure, so no result reaches the profile.
		assertFalse(editor.isFinishing());
		assertEquals("新昵称", me().getString("name"));

		// sex from the wheel
		profile.findViewById(R.id.id_my_personal_user_sex_rl).performClick();
		// The sex row shows a wheel dialog; item 1 is selected and confirmed, and the row and
		// backend must then both read "女".
		android.app.Dialog wheel = ShadowDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.search_type_wheelview)).setCurrentItem(1);
		wheel.findViewById(R.id.confirm_sel).performClick();
		waitFor(() -> "女".equals(text(profile, R.id.id_my_personal_sex_tv)));
		assertEquals("女", me().getString("sex"));

		// The password row starts its screen directly, not for a result.
		profile.findViewById(R.id.id_my_user_password_rl).performClick();
		assertEquals(ReturnPasswordActivity.class.getName(),
				shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void industryPositionAndWorkAreaPickersSaveAndTheProfileReloads() throws Exception {
		PersonalMessageActivity profile = Robolectric.setupActivity(PersonalMessageActivity.class);

		// industry: a sub-industry marked in TradeActivity, then saved
		TradeActivity trade = start(profile, R.id.id_my_user_hangye_rl, TradeActivity.class);
		// The industry list loads four entries; the second sub-industry label of row 0 is tapped.
		ListView list = (ListView) trade.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() == 4);
		list.getAdapter().getView(0, null, list).findViewById(R.id.id_textview2).performClick();
		// Each getView call with a null convertView inflates a new row, so the selection seen here
		// must be held in the adapter's data, not in an earlier view.
		assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.id_textview2).isSelected());
		assertFalse(list.getAdapter().getView(0, null, list).findViewById(R.id.id_textview1).isSelected());
		// an industry with no sub-industries, also on a recycled row, shows none
		tradeInfoOne none = new tradeInfoOne();
		// An industry whose child list is empty.
		none.setIndustry_child(new ArrayList<>());
		Object full = list.getAdapter().getItem(0);
		trade.lvAdapter.setmDatas(Arrays.asList(full));
		// Laying out with only the full entry first creates a row with sub-industries shown; after
		// the swap, row 0 may be built from that view, and none of its three labels may be
		// visible.
		MoneyJobsTest.row(list, 0);
		trade.lvAdapter.setmDatas(Arrays.asList(none, full));
		View empty = MoneyJobsTest.row(list, 0);
		// Any visibility other than VISIBLE passes, so both GONE and INVISIBLE count as hidden.
		for (int id : new int[] {R.id.id_textview1, R.id.id_textview2, R.id.id_textview3}) {
			assertNotEquals(View.VISIBLE, empty.findViewById(id).getVisibility());
		}
		trade.findViewById(R.id.sheet_title_right_text).performClick();
		// Saving closes the picker; the profile row shows the parent industry "互联网/IT" while the
		// backend holds the chosen child.
		waitFor(() -> trade.isFinishing() && "互联网/IT".equals(text(profile, R.id.id_my_personal_hangye_tv)));
		assertEquals("互联网运营", me().getString("industrychild"));

		// industry: 更多 lists all sub-industries of that industry in ZhiWeiActivity; a tap saves and closes both
		TradeActivity trade2 = start(profile, R.id.id_my_user_hangye_rl, TradeActivity.class);
		ListView list2 = (ListView) trade2.findViewById(R.id.listview);
		waitFor(() -> list2.getAdapter().getCount() == 4);
		// The 更多 link of row 1 starts ZhiWeiActivity with that industry's id, here "2".
		list2.getAdapter().getView(1, null, list2).findViewById(R.id.id_textview_more).performClick();
		Intent more = shadowOf(trade2).getNextStartedActivity();
		assertEquals("2", more.getStringExtra("industryId"));
		ZhiWeiActivity subs = Robolectric.buildActivity(ZhiWeiActivity.class, more).setup().get();
		// pick returns the row count, so 3 is the number of sub-industries listed for industry
		// "2".
		assertEquals(3, pick(subs, 1, "证券"));
		waitFor(() -> subs.isFinishing() && trade2.isFinishing()
				&& "金融".equals(text(profile, R.id.id_my_personal_hangye_tv)));
		assertEquals("证券", me().getString("industrychild"));

		// position
		ZhiWeiActivity positions = start(profile, R.id.id_my_user_zhiwei_rl, ZhiWeiActivity.class);
		// The position list has 6 rows, and row 2 is tapped.
		assertEquals(6, pick(positions, 2, "工程师"));
		waitFor(() -> positions.isFinishing() && "工程师".equals(text(profile, R.id.id_my_personal_zhiwei_tv)));
		assertEquals("工程师", me().getString("position"));

		// work area: three levels; back from the third level and another city drops the first one
		WorkAreActivity level1 = start(profile, R.id.id_my_user_gongzu_diqu_rl, WorkAreActivity.class);
		pick(level1, 1, "广东省");
		WorkAreActivity level2 = next(level1);
		pick(level2, 0, "广州市");
		// Each level starts the next one for a result, so the third level is built from the
		// for-result queue.
		IntentForResult toGuangzhou = shadowOf(level2).getNextStartedActivityForResult();
		WorkAreActivity guangzhou = Robolectric.buildActivity(WorkAreActivity.class, toGuangzhou.intent).setup().get();
		guangzhou.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		guangzhou.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(guangzhou.isFinishing());
		// The cancel that the back press leaves is fed to level2 with no data, and level2 must
		// stay usable for choosing another city.
		shadowOf(level2).receiveResult(toGuangzhou.intent, Activity.RESULT_CANCELED, null);
		pick(level2, 1, "深圳市");
		WorkAreActivity level3 = next(level2);
		pick(level3, 1, "南山区");
		// One tap at the third level must finish all three levels and write the three chosen names
		// joined by single spaces.
		waitFor(() -> level1.isFinishing() && level2.isFinishing() && level3.isFinishing()
				&& "广东省 深圳市 南山区".equals(text(profile, R.id.id_my_personal_gongzu_diqu_tv)));
		assertEquals("广东省 深圳市 南山区", me().getString("workarea"));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		// a save that fails says so, and the work area stays
		WorkAreActivity again = Robolectric.buildActivity(WorkAreActivity.class, level3.getIntent()).setup().get();
		waitFor(() -> ((ListView) again.findViewById(R.id.listview)).getAdapter().getCount() > 0);
		// The finally block turns the backend back on even when the wait fails, so later tests get
		// answers.
		offline(true);
		try {
			pick(again, 0, "福田区");
			waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			offline(false);
		}
		assertEquals("广东省 深圳市 南山区", me().getString("workarea"));
	}

	// ---------------------------------------------------------------- helpers

	private JSONObject me() {
		// Any API failure becomes an unchecked AssertionError, so me() can be called inside
		// lambdas passed to waitFor.
		try {
			return api("getUserInfoByID.aspx", "username", token).getJSONArray("data").getJSONObject(0);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private void edit(String typeId, String value) throws Exception {
		// Fails the test unless the API answers status true.
		assertTrue(api("editUserInfo.aspx", "userID", token, "TypeID", typeId, "Value1", value).getBooleanValue("status"));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks a profile row and starts the screen it opens. */
	private static <T extends Activity> T start(Activity from, int row, Class<T> type) {
		// The click must have started exactly the expected class before that screen is built from
		// its intent.
		from.findViewById(row).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * WorkAreActivity opens the next level for a result, so the intent comes from the for-result
	 * queue rather than getNextStartedActivity.
	 */
	private static WorkAreActivity next(WorkAreActivity from) {
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(WorkAreActivity.class, intent).setup().get();
	}

	/** Waits for a picker's list, taps the row at position (checking its text) and returns the row count. */
	private static int pick(Activity picker, int position, String expected) throws Exception {
		ListView list = (ListView) picker.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() > position);
		// The row is inflated only to read its text; the click itself goes through
		// performItemClick with the position also used as the id.
		android.view.View row = list.getAdapter().getView(position, null, list);
		assertEquals(expected, ((TextView) row.findViewById(R.id.id_textview)).getText().toString());
		list.performItemClick(row, position, position);
		return list.getAdapter().getCount();
	}

	/** Chooses a new WxW image from the gallery in the profile; returns the avatar URL the backend then holds. */
	private String pickAvatar(PersonalMessageActivity profile, int size) throws Exception {
		// The previous URL is read first, so the upload can be proven to have changed it.
		String old = me().getString("headico");
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + size + ".png");
		// A black square PNG of the given size is written to the app's cache directory to serve as
		// the picked image.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", file);
		profile.findViewById(R.id.id_my_personal_image_rl).performClick();
		// The image row opens a dialog whose upload button starts an ACTION_PICK for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.upload_pic_btn).performClick();
		IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The toasts are reset so that an earlier "上传成功" cannot satisfy the wait below.
		ShadowToast.reset();
		// The file's Uri comes back as the picked data of an OK result.
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNotEquals(old, me().getString("headico"));
		return me().getString("headico");
	}

	/** True when the view shows the bitmap the image loader holds for that URL. */
	private static boolean shows(ImageView view, String url) {
		// The match is by bitmap identity with the cached entries for the URL, so a separately
		// decoded copy of the same image would not count.
		Drawable d = view.getDrawable();
		return d instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(url,
				ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) d).getBitmap());
	}
}
