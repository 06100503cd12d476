/*
 * Gathers static helpers for density, screen size, app version, connectivity, installed-package
 * checks, password strength, blank-string tests and number formatting. It also holds a lazily
 * created shared instance that owns one waiting dialog. The static density and screen fields are
 * filled by initDip2px from a Context's display metrics and read back through the getters, while
 * dip2px reads the density from the application instance on each call. showProgressDialog,
 * isDialog and dismissDialog share one dialog field. The dialog's back-key handler goes through
 * getUtils, so it reaches that same instance.
 */
package com.raldedex.hotpicket.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.raldedex.hotpicket.MyApplication;
import com.raldedex.hotpicket.R;

import java.text.DecimalFormat;

public class Utils {
	/**
	 * Keeps 0.1 until initDip2px or setApp_density replaces it; the screen sizes stay 0 until
	 * then.
	 */
	private static float app_density = 0.1f;
	private static int screen_width;
	private static int screen_height;
	
	/**
	 * dp 转 px
	 * @param dip
	 * @return
	 */
	public static int dip2px(int dip) {
		// Reads the application's current density rather than app_density, then adds 0.5 before
		// the int cast to round: at density 2.75, 10 dp gives 27.5 + 0.5 = 28 px.
		final float scale = MyApplication.getInstance().getResources().getDisplayMetrics().density;
		return  (int) (dip * scale + 0.5f);
	}
	
	/**
	 * 获取版本名称
	 * @param context
	 * @return
	 */
	public static String getAppInfo(Context context) {
		// Stays null when the package lookup throws, because every exception is swallowed and null
		// is returned.
		String versionName = null;
		try {
			String pkName = context.getPackageName();
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					pkName, 0);
			versionName = pinfo.versionName;
		} catch (Exception e) {
		}
		return versionName;
	}
	
	public static float getApp_density() {
		return app_density;
	}

	public static void setApp_density(float density) {
		app_density = density;
	}

	public static int getScreen_height() {
		return screen_height;
	}

	public static void setScreen_height(int screen_height) {
		Utils.screen_height = screen_height;
	}

	public static int getScreen_width() {
		return screen_width;
	}

	public static void setScreen_width(int screen_width) {
		Utils.screen_width = screen_width;
	}

	// 初始化dip与px的转换
		public static void initDip2px(Context context) {
			// A null context leaves density and screen size at their previous values.
			if (context != null) {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				app_density = dm.density;
				screen_width = dm.widthPixels;
				screen_height = dm.heightPixels;
			}
		}
	

	// 判断网络
	public  static boolean isNetValid(Context ctx) {
		boolean isOK = false;
		// A null context gives false. Only the Wi-Fi and mobile network types are consulted, and
		// mobile is checked only when Wi-Fi is not connected.
		if (ctx != null) {
			ConnectivityManager mConnectivity = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = mConnectivity.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI);
			if (wifiInfo != null && NetworkInfo.State.CONNECTED == wifiInfo.getState()) {
				isOK = true;
			}
			if (!isOK) {
				NetworkInfo mobileInfo = mConnectivity.getNetworkInfo(
						ConnectivityManager.TYPE_MOBILE);
				if (mobileInfo != null && NetworkInfo.State.CONNECTED == mobileInfo.getState()) {
					isOK = true;
				}
			}
		}
		return isOK;
	}
	
	public static boolean hasInstallApp(Context context,String pkg){
    	boolean isInstalled = false;
		PackageInfo packageInfo;
		try {
			// A package the manager cannot find raises NameNotFoundException; the catch prints it
			// and leaves packageInfo null, which yields false.
			packageInfo = context.getPackageManager().getPackageInfo(
					pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		if (packageInfo == null) {
			isInstalled = false;
		} else {
			isInstalled = true;
		}
		return isInstalled;
	}
	/**
	 * 判断密码强度
	 * @param passwordStr
	 * @return
	 */
	public  static String checkPassword(String passwordStr)
	{
	    // The tiers are tested in order, so each later pattern only sees strings the earlier ones
	    // rejected. The \W_ part lets symbols and underscores join the two-class sets. Example:
	    // "abc123" fails the single-class checks but matches [a-z0-9\W_]+ and gives "中", while
	    // "aB3xyz" fails every two-class set and gives "强".
	    String regexLow = "[a-z]+";
	    String regexBig = "[A-Z]+";
	    String regexNumber = "[0-9]+";
	    String regexLowAndBig = "[a-zA-Z\\W_]+";
	    String regexLowAndNumber = "[a-z0-9\\W_]+";
	    String regexBigAndNumber = "[A-Z0-9\\W_]+";
	    String regexBigAndNumberAndBig = "[a-zA-Z0-9\\W_]+";
	    
	    // Length is counted in UTF-16 chars, and any string under 6 is weak whatever it contains.
	    // A null argument throws NullPointerException here.
	    if (passwordStr.length() < 6) //如果密码太短(不足6位)
	    {
	            return "弱";
	    }else if (passwordStr.matches(regexLow)||passwordStr.matches(regexBig)||passwordStr.matches(regexNumber))
	    {
	            return "弱";
	    }else if (passwordStr.matches(regexLowAndBig)||passwordStr.matches(regexLowAndNumber)||passwordStr.matches(regexBigAndNumber))
	    {
	            return "中";
	    }else if (passwordStr.matches(regexBigAndNumberAndBig))
	    {
	            return "强";
	    }
	    // Strings that match none of the sets, such as ones with non-ASCII letters, also end up
	    // "强".
	    return "强";
	}
	
	
	/**
	 * 判断字符串是否为null或空白
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str){
		// trim strips leading and trailing characters up to and including space, so a
		// whitespace-only string counts as empty.
		if(str == null || str.trim().equals("")){
			return true;
		}else{
			return false;
		}
	}
	
	public static String getTruString(int value){
		// The "" start value is returned only if the conversion throws; otherwise it is
		// String.valueOf's decimal text.
		String res = "";
		try {
			res = String.valueOf(value);
		} catch (Exception e) {
			
		}
		return res;
	}
	
	public static String getTruString(long value){
		String res = "";
		try {
			res = String.valueOf(value);
		} catch (Exception e) {
			
		}
		return res;
	}
	
	public static String getTruString(float value){
		String res = "";
		try {
			res = String.valueOf(value);
		} catch (Exception e) {
			
		}
		return res;
	}
	
	public static String getTruString(double value){
		String res = "";
		try {
			res = String.valueOf(value);
		} catch (Exception e) {
			
		}
		return res;
	}
	
	public static String getTruString(String value){
		String res = "";
		try {
			// A String argument resolves to String.valueOf(Object), so a null value yields the
			// text "null".
			res = String.valueOf(value);
		} catch (Exception e) {
			
		}
		return res;
	}
	
	/**
	 * double数值转换成小数点后两位
	 * 
	 * @param d
	 * @return
	 */
	public static String formatTwoDecimals(double d) {
		// Always prints two decimals and at least one integer digit in the default locale's
		// separator: 3 gives "3.00", 0.5 gives "0.50".
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(d);
	}
	/**
	 * Created on the first getUtils call and reused afterwards; dialog belongs to that instance.
	 */
	private static Utils utils;
	private Dialog dialog;

	public static Utils getUtils() {
		if (utils == null) {
			utils = new Utils();
		}
		return utils;
	}



	public void showProgressDialog(Context context, String content) {
		// A dialog already showing is kept with its original text, so repeated calls while it is
		// visible do nothing.
		if (dialog == null || !dialog.isShowing()) {
			dialog = new Dialog(context, R.style.custom_dialog_style);
			View progressDialogView = View.inflate(context,
					R.layout.common_waiting_dialog, null);
			TextView tv = (TextView) progressDialogView
					.findViewById(R.id.tv_common_waiting_dialog_content);
			// A null content keeps the layout's own text.
			if (content != null) {
				tv.setText(content);
			}
			dialog.setContentView(progressDialogView);
			// Cancel is turned off so the back key reaches only the key listener below.
			dialog.setCancelable(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode,
						KeyEvent event) {
					// Consumes only the back key's down event and dismisses through the shared
					// instance; returning true stops the default handling of that key.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						if (Utils.getUtils().isDialog()) {
							Utils.getUtils().dismissDialog();
						}
						return true;
					}
					return false;
				}
			});
			dialog.show();
		}
	}

	public void dismissDialog() {
		// Clearing the field after dismissal makes the next showProgressDialog build a fresh
		// dialog; a dialog that is not showing is left as is.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}

	}

	public boolean isDialog() {
		if (dialog != null) {
			return dialog.isShowing();
		}
		return false;
	}

}
