/*
 * Activity that finishes itself inside onCreate, so it closes immediately and shows no content.
 */
package com.zalralio.third.wxapi;

import android.app.Activity;
import android.os.Bundle;

/**
 * 微信 接口回调
 */
public class WXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
