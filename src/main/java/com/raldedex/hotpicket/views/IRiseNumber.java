/*
 * Declares what a RiseNumberTextView-style view offers: a target as int or float, a duration, an
 * end callback and start.
 */
package com.raldedex.hotpicket.views;

public interface IRiseNumber {
	public void withNumber(int number);
	public void setDuration(long duration);
	public void setOnEndListener(RiseNumberTextView.EndListener callback);
	public void withNumber(float number);
	public void start();
}
