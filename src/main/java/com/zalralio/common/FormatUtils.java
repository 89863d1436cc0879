/*
 * Conversions for display: integer checks on strings, date and amount text, Bitmap and Drawable
 * interchange, and dp to pixels.
 */
package com.zalralio.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 格式转换工具类
 */
public class FormatUtils {

	/**
	 * 是否为非负整数,如 "123"
	 */
	public static boolean isNumber(String str) {
		// matches needs the whole string to fit, so "" and "12a" both give false.
		return str != null && str.matches("\\d+");
	}

	/**
	 * 是否为负整数,如 "-123"
	 */
	public static boolean isMinusNumber(String str) {
		return str != null && str.matches("-\\d+");
	}

	/**
	 * 显示用的时间:毫秒数或 "yyyy-MM-dd HH:mm:ss" 显示为 "yyyy-MM-dd HH:mm";
	 * 无法识别的原样返回,空值返回 ""
	 */
	public static String dateView(String date) {
		if (date == null || date.trim().equals("")) {
			return "";
		}
		// Parsing is left to JsonUtils; only a Date result is reformatted, which drops the
		// seconds, and anything else comes back as the untrimmed input.
		Object value = JsonUtils.StringToBasicType(date.trim(), "java.util.Date");
		if (value instanceof Date) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format((Date) value);
		}
		return date;
	}

	/**
	 * 金额格式,保留两位小数,如 1234.5 显示为 "1,234.50"
	 */
	public static String FormatAmount(double amount) {
		// DecimalFormat rounds half-even and uses the default locale's symbols, so 0.125 shows as
		// "0.12".
		return new DecimalFormat("#,##0.00").format(amount);
	}

	public static BitmapDrawable BitmapToDrawable(Bitmap bitmap) {
		return new BitmapDrawable(ResourceUtils.getResources(), bitmap);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1, so both sides are held at 1 or more for
		// createBitmap.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Bounds must be set before draw, or the drawable paints into its old or empty bounds.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

}
