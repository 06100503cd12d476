/*
 * Stand-in for xUtils' BitmapDisplayConfig (com.lidroid.xutils.bitmap): BitmapHelp only passes it
 * through to BitmapUtils, which hands it to the callback; the app sets nothing on it, so it holds
 * no settings here.
 */
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
