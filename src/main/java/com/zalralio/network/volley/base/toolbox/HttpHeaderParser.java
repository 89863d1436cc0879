/*
 * Turns reply headers into a Cache.Entry whose ttl and softTtl are absolute times in milliseconds,
 * taken from Cache-Control when present and otherwise from the gap between Expires and Date.
 */
package com.zalralio.network.volley.base.toolbox;

import com.zalralio.network.volley.base.Cache;
import com.zalralio.network.volley.base.NetworkResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class HttpHeaderParser {

	/**
	 * 由应答头（Date、Cache-Control、Expires、ETag）生成缓存实体。
	 * 没有缓存指示时 ttl 为当前时间，即马上过期。
	 */
	public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
		long now = System.currentTimeMillis();
		Map<String, String> headers = response.headers;

		long serverDate = parseDate(headers.get("Date"));
		long expires = parseDate(headers.get("Expires"));
		long ttl = now;

		String cacheControl = headers.get("Cache-Control");
		if (cacheControl != null) {
			// Tokens are read in order: no-cache or no-store stops the scan with ttl = now, while
			// each max-age overwrites ttl, so "max-age=60" gives now + 60000 and an unparsable
			// number gives now.
			for (String token : cacheControl.split(",")) {
				token = token.trim();
				if (token.equals("no-cache") || token.equals("no-store")) {
					ttl = now;
					break;
				} else if (token.startsWith("max-age=")) {
					try {
						ttl = now + Long.parseLong(token.substring(8)) * 1000;
					} catch (NumberFormatException e) {
						ttl = now;
					}
				}
			}
		} else if (serverDate > 0 && expires >= serverDate) {
			// The gap is measured on the server's clock and added to the local one; Expires five
			// minutes after Date gives now + 300000.
			ttl = now + (expires - serverDate);
		}

		Cache.Entry entry = new Cache.Entry();
		entry.data = response.data;
		entry.etag = headers.get("ETag");
		entry.serverDate = serverDate;
		entry.ttl = ttl;
		entry.softTtl = ttl;
		entry.responseHeaders = headers;
		return entry;
	}

	/**
	 * RFC 1123 格式的日期转成毫秒；缺失或格式不对时为 0。
	 */
	private static long parseDate(String value) {
		if (value == null) {
			return 0;
		}
		// A new formatter per call, because SimpleDateFormat keeps parse state and this runs on
		// several worker threads.
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			return format.parse(value).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
