/*
 * Callback that receives a chosen date and time as five integers.
 */
package com.lidroid.mutils.seletime;

public interface OnDateCallback {
	void onDateCallback(int year, int month, int day,int hour,int minute);
}
