/*
 * Base for async-http text handlers that can show a wait dialog. The constructor creates the
 * dialog only when asked, onStart shows it and onFinish hides it, so subclasses only supply
 * onSuccess and onFailure.
 */
package com.raldedex.hotpicket.utils;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;
import com.raldedex.hotpicket.views.DialogWait;

/**
 * Text answer handler that, when asked to, shows a DialogWait while its request runs.
 */
public abstract class AbstractJsonResponseRequest extends TextHttpResponseHandler {

    private DialogWait dialog;

    public AbstractJsonResponseRequest(boolean showDialog, Context context) {
        if (showDialog) {
            dialog = new DialogWait(context);
        }
    }

    @Override
    public void onStart() {
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onFinish() {
        dismissDialog();
    }

    public void dismissDialog() {
        // Does nothing when no dialog exists or it is already hidden, so a subclass's early call
        // followed by onFinish causes no error.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
