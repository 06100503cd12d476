/*
 * Option dialog whose only wired control is close_dialog, which closes it. Size, position, alpha
 * and outside-touch cancel come from the base constructor, and the layout comes from mLayoutId.
 */
package com.raldedex.hotpicket.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.raldedex.hotpicket.R;

public class RechargeInputMoneyDialog extends BaseOptionDialog implements View.OnClickListener{

    public RechargeInputMoneyDialog(Context context, int theme, boolean flag,
                          int layout, float alpha, int gravity, int x, int y, int width, int height) {
        super(context, theme, flag, layout, alpha, gravity, x, y, width, height);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain close_dialog, since the listener is attached to it without a
        // null check.
        setContentView(mLayoutId);

        // 关闭按钮
        findViewById(R.id.close_dialog).setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_dialog:
                // dismiss rather than cancel, so an OnCancelListener on this dialog is not called
                // here.
                dismiss();
                break;

        }
    }
}
