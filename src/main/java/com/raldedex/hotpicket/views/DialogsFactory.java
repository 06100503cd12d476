/*
 * Builds preconfigured dialogs by mode. Common mode inflates a CommonDialogView, wraps it in a
 * CommonViewDialog and links the view back to the dialog so default button clicks dismiss it, then
 * centers the window at 240 by 240. A second helper returns an unshown ProgressDialog.
 */
package com.raldedex.hotpicket.views;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.raldedex.hotpicket.MyApplication;
import com.raldedex.hotpicket.R;

public class DialogsFactory {

    /**
     * The only mode handled; any other value returns null.
     */
    public final static int DIALOG_MODE_COMMON = 0xff01;

    @SuppressLint("InflateParams")
	public static CommonViewDialog createDialog(Context context, int dialogMode) {
        CommonViewDialog dialog = null;
        CommonDialogView commdialogView;
        Window win;
        WindowManager.LayoutParams lp;
        switch (dialogMode) {
            case DIALOG_MODE_COMMON:
                // Inflated with the application context while the dialog uses the caller's; the
                // layout's root must be a CommonDialogView or the cast throws.
                commdialogView = (CommonDialogView) View.inflate(
                        MyApplication.getApplication(),
                        R.layout.commonapp_dialog_view, null);
                dialog = new CommonViewDialog<>(context, R.style.Dialog_Fullscreen, commdialogView);
                commdialogView.setDialogContainer(dialog);
                win = dialog.getWindow();
                lp = win.getAttributes();
                lp.alpha = 1.0f;
                win.setGravity(Gravity.CENTER);
                // Zero offsets with center gravity put the window at the exact center.
                lp.x = 0;
                lp.y = 0;
                // 设置对话框宽高
                lp.width = 240;
                // These are pixels, not dp, so the on-screen size shrinks as density grows.
                lp.height = 240;
                win.setAttributes(lp);
                break;
            default:
                break;
        }

        return dialog;
    }
    // 通用的进度条对话框
    public static ProgressDialog createCommonProgressDialog(Context con,String msg){
        ProgressDialog progressDialog = new ProgressDialog(con);
        // A null msg leaves no message; the caller still has to call show.
        if(msg!=null){
            progressDialog.setMessage(msg);
        }
        return progressDialog;
    }

}
