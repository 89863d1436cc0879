/*
 * ViewPager subclass that only forwards the two framework constructors, so it can be built in code
 * and from layouts.
 */
package com.zalralio.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 主框架的页面切换控件
 */
public class YchViewPager extends ViewPager {

	public YchViewPager(Context context) {
		super(context);
	}

	public YchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
