/*
 * Shows a string array on a wheel and, on confirm, passes the selected text and a caller-supplied
 * TextView to a listener. The array reaches the wheel through the inner adapter, which copies the
 * outer listDatas reference when initView builds it in onCreate and again in updateDatas.
 * listDatas should therefore be set before the dialog is first created, since the adapter reads
 * its length.
 */
package com.raldedex.hotpicket.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.views.wheel.WheelView;
import com.raldedex.hotpicket.views.wheel.adapters.AbstractWheelTextAdapter;

public class WheelViewDialog extends Dialog implements
		View.OnClickListener {
	
	private TypeAdapter mTypeAdapter;
	private WheelView mSelWhellView;
	private String[] listDatas;
	private int positon =-10;
	private Context mContext;
	private OnItemSelectLsn mOnItemLsn;
	
	private TextView view;
	public interface OnItemSelectLsn{
		void onItemSel(String text,TextView view);
	}
	
	
	public void updateDatas(String[] listDatas){
		this.listDatas = listDatas;
		// Before onCreate the wheel is null, so only the array is stored and the adapter picks it
		// up when built. After that the adapter reloads, index 1 is selected and the adapter is
		// set again so the wheel redraws.
		if(mSelWhellView!=null){
		mTypeAdapter.updateTypeData();
		mSelWhellView.setCurrentItem(1);
        mSelWhellView.setViewAdapter(mTypeAdapter);
		}
	}
	
	
	public WheelViewDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_search_select_type);
		findViewById(R.id.cancel_sel).setOnClickListener(this);
		findViewById(R.id.confirm_sel).setOnClickListener(this);
				initView();
	}

	
	private void initView()
	{
        mSelWhellView = (WheelView) findViewById(R.id.search_type_wheelview);
        mTypeAdapter = new TypeAdapter(mContext);
        // Four rows show at once; the shadow colors are white with falling alpha. The wheel starts
        // on index 2.
        mSelWhellView.setVisibleItems(4);
        mSelWhellView.setWheelBackground(R.drawable.wheel_bg_holo);
        mSelWhellView.setWheelForeground(R.drawable.wheel_val_holo);
        mSelWhellView.setShadowColor(0xffffffff, 0x88ffffff, 0x00ffffff); // 清除阴影
		mSelWhellView.setViewAdapter(mTypeAdapter);
		mSelWhellView.setCurrentItem(2);	
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.cancel_sel:
			cancel();
			break;
		case R.id.confirm_sel:
			if(mOnItemLsn!=null){
				// Reads the text under the wheel's current item and passes it with the TextView
				// from setView, which is null if setView was never called. The dialog closes
				// whether or not a listener is set.
				mOnItemLsn.onItemSel(mTypeAdapter.getItemText(mSelWhellView.getCurrentItem()).toString(), view);
			}
			dismiss();
			break;
		}
	}
	
	/**
	 * WheelView Adapter
	 * 
	 * 
	 */
	private class TypeAdapter extends AbstractWheelTextAdapter {
		String[] types;
		protected TypeAdapter(Context context) {
			super(context, R.layout.my_spiner_item_wheel_layout, 0);

			setItemTextResource(R.id.item_select_type);
			// Captures the outer array at construction; updateTypeData refreshes the reference
			// after updateDatas.
			types = listDatas;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {

			return types.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return types[index];
		}
		
		public void updateTypeData(){
			types = listDatas;
		}
	}
	
	public void setPositon(int positon) {
		this.positon = positon;
	}
	
	public void setView(TextView view) {
		this.view = view;
	}
	
	public void setOnItemSelLsn(OnItemSelectLsn mLsn){
		mOnItemLsn = mLsn;
	}
}
