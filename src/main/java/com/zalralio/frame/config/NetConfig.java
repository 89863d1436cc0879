/*
 * Server settings for VolleyFrame, with host and port read by name from string resources and https
 * turned off.
 */
package com.zalralio.frame.config;

import android.content.Context;

import com.zalralio.network.volley.VolleyFrame;

/**
 * 服务器地址配置：主机和端口取自字符串资源 server_host、server_port（values/config.xml）。
 * 只用 http。
 */
public class NetConfig implements VolleyFrame.NetConfigure {

	private static String getSetting(String name) {
		// VolleyFrame.context must be set first; a missing name gives id 0, and getString then
		// throws Resources.NotFoundException.
		Context context = VolleyFrame.context;
		return context.getString(context.getResources().getIdentifier(name, "string",
				context.getPackageName()));
	}

	@Override
	public String getHost() {
		return getSetting("server_host");
	}

	@Override
	public String getPort() {
		return getSetting("server_port");
	}

	/**
	 * 不使用 https，没有配置 https 端口（null 时 VolleyFrame 取其默认值）。
	 */
	@Override
	public String getHttpsPort() {
		return null;
	}

	@Override
	public String getHeader() {
		return "http";
	}

	@Override
	public boolean isUseHttps() {
		return false;
	}
}
