/*
 * Exercises the app's dialogs and a few Utils helpers under Robolectric, all hosted by one
 * AboutUsActivity that setUp builds fresh before each test. Each dialog test shows a dialog,
 * drives it through clicks, setters or the back key, and then checks text, visibility and whether
 * it is still showing. Work that show() or a dismissal posts to the main looper is run with idle()
 * before state that depends on it is read. utilsRules checks plain helpers and needs no dialog.
 */
package com.raldedex.hotpicket.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.raldedex.hotpicket.MyApplication;
import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.activity.AboutUsActivity;
import com.raldedex.hotpicket.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The dialogs offered to callers; the Utils rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	/**
	 * Host for every dialog; rebuilt before each test, so no shown dialog carries over from one
	 * test to the next.
	 */
	private Activity activity;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so dialogs built on it can
		// attach their windows.
		activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
	}

	private static void idle() {
		// Robolectric's paused main looper runs posted tasks only when asked; this drains every
		// task queued so far.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void back(Dialog dialog) {
		// Dialog acts on the back key when the key goes up, after seeing it go down, so both
		// events are needed before idle() runs any posted dismissal.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void commonDialogAndProgressDialog() {
		CommonViewDialog<?> dialog = DialogsFactory.createDialog(activity, DialogsFactory.DIALOG_MODE_COMMON);
		dialog.show();
		CommonDialogView view = (CommonDialogView) dialog.getContentView();
		view.setTitle("标题");
		view.setMessage("内容");
		assertEquals("标题", ((TextView) view.findViewById(R.id.commondialog_title)).getText().toString());
		assertEquals("内容", ((TextView) view.findViewById(R.id.commondialog_msg)).getText().toString());
		View cancel = view.findViewById(R.id.commondialog_cancle);
		// With no cancel listener set, the cancel button stays hidden, and the confirm button's
		// default click closes the dialog.
		assertEquals(View.GONE, cancel.getVisibility());
		view.findViewById(R.id.commondialog_certain).performClick();
		assertFalse(dialog.isShowing());

		dialog = DialogsFactory.createDialog(activity, DialogsFactory.DIALOG_MODE_COMMON);
		dialog.show();
		view = (CommonDialogView) dialog.getContentView();
		final List<Integer> clicked = new ArrayList<>();
		View.OnClickListener listener = v -> clicked.add(v.getId());
		view.setCertainListener(listener);
		// Setting a cancel listener, here with the button text "不要", makes the cancel button
		// visible.
		view.setCancleListener(listener, "不要");
		cancel = view.findViewById(R.id.commondialog_cancle);
		assertEquals(View.VISIBLE, cancel.getVisibility());
		view.findViewById(R.id.commondialog_certain).performClick();
		cancel.performClick();
		assertEquals(List.of(R.id.commondialog_certain, R.id.commondialog_cancle), clicked);
		// Once listeners replace the defaults, neither click closes the dialog.
		assertTrue(dialog.isShowing());

		ProgressDialog progress = DialogsFactory.createCommonProgressDialog(activity, "提交中");
		progress.show();
		assertEquals("提交中", shadowOf(progress).getMessage().toString());
	}

	@Test
	public void waitAndRechargeDialogs() {
		DialogWait wait = new DialogWait(activity);
		wait.setTips("加载中");
		wait.show();
		// Posted work from show() is drained before the tips text and the animation state are
		// read.
		idle();
		assertEquals("加载中", ((TextView) wait.findViewById(R.id.progressbar_tv_tips)).getText().toString());
		assertTrue(((AnimationDrawable) wait.findViewById(R.id.progress_image).getBackground()).isRunning());

		RechargeInputMoneyDialog recharge = new RechargeInputMoneyDialog(activity, R.style.my_popwin_dialog,
				true, R.layout.dialog_recharge_input_money, 1f, Gravity.CENTER, 0, 0, 600, 400);
		recharge.show();
		recharge.findViewById(R.id.close_dialog).performClick();
		assertFalse(recharge.isShowing());
	}

	@Test
	public void tipAndUpdateDialogs() {
		final List<Boolean> results = new ArrayList<>();
		// Each dialog reports its result here; after both back presses the list must be exactly
		// [true, true].
		BaseDialog.MyDialogListener listener = positive -> results.add(positive);
		for (BaseDialog dialog : new BaseDialog[] {
				new TipDialog(activity, R.style.my_popwin_dialog, listener, "注册成功"),
				new UpdateDialog(activity, R.style.my_tip_dialog, listener, "发现最新版本") }) {
			dialog.show();
			View left = dialog.findViewById(R.id.share_dlg_btn_left);
			View single = dialog.findViewById(R.id.single_btn_tv);
			// The single-button mode and the two-button mode swap visibility: the left button and
			// the single button are never shown together.
			dialog.setSingleBtn(true);
			assertEquals(View.GONE, left.getVisibility());
			assertEquals(View.VISIBLE, single.getVisibility());
			dialog.setSingleBtn(false);
			assertEquals(View.VISIBLE, left.getVisibility());
			assertEquals(View.GONE, single.getVisibility());
			dialog.onBackPressed();
			assertFalse(dialog.isShowing());
		}
		assertEquals(List.of(true, true), results);
	}

	@Test
	public void utilsWaitingDialogShowsOneAtATime() {
		Utils.getUtils().showProgressDialog(activity, "请稍候");
		// getLatestDialog gives the dialog shown most recently, which is the one from the first
		// call.
		Dialog first = ShadowDialog.getLatestDialog();
		Utils.getUtils().showProgressDialog(activity, "第二个");
		// A second request while the first dialog is up shows no new dialog, and the first text
		// "请稍候" stays.
		assertSame(first, ShadowDialog.getLatestDialog());
		assertEquals("请稍候", ((TextView) first.findViewById(R.id.tv_common_waiting_dialog_content)).getText().toString());
		back(first);
		assertFalse(first.isShowing());
		// After the back-press dismissal, Utils no longer reports a dialog as showing.
		assertFalse(Utils.getUtils().isDialog());
	}

	@Test
	public void utilsRules() {
		// A three-character password is 弱 even with upper case, lower case and a digit; "abc123"
		// is 中 and adding one capital gives 强.
		assertEquals("弱", Utils.checkPassword("Ab1"));
		assertEquals("弱", Utils.checkPassword("abcdefg"));
		assertEquals("中", Utils.checkPassword("abc123"));
		assertEquals("强", Utils.checkPassword("Abc123"));
		// The result always has two decimals, so 0.5 is padded to "0.50".
		assertEquals("0.50", Utils.formatTwoDecimals(0.5));
		assertEquals("2.50", Utils.formatTwoDecimals(2.499));
		assertTrue(Utils.isEmpty(null));
		assertTrue(Utils.isEmpty(" \t"));
		assertFalse(Utils.isEmpty(" a "));
		// Spaces, the underscore and punctuation are dropped, while letters, digits and Chinese
		// characters are kept in order.
		assertEquals("ab1红包", MyApplication.stringFilter("a b_1!红包@"));
	}
}
