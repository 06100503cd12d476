/*
 * Single-method callback that receives a token string as its only argument.
 */
package com.raldedex.hotpicket.utils;

public interface TokenBack {
    void onTokenBack(String token);
}
