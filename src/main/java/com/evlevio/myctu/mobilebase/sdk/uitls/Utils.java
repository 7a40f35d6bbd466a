/*
 * String helpers for reading a cookie value, reading a URL query parameter and formatting a byte
 * count.
 */
package com.evlevio.myctu.mobilebase.sdk.uitls;

import android.net.Uri;

import java.text.DecimalFormat;

public class Utils {

	/**
	 * 从"a=b; c=d"形式的cookie串中取name的值，没有时返回""
	 */
	public static String getValueByName(String cookies, String name) {
		if (cookies != null) {
			for (String pair : cookies.split(";")) {
				int index = pair.indexOf('=');
				// index > 0 skips pairs with no '=' or an empty name, and the first match wins;
				// for "a=b; c=d" and name "c", " c=d" trims to "c" and "d" is returned.
				if (index > 0 && pair.substring(0, index).trim().equals(name)) {
					return pair.substring(index + 1).trim();
				}
			}
		}
		return "";
	}

	/**
	 * 取url中名为name的参数
	 */
	public static String getUrlParams(String name, String url) {
		if (url == null) {
			return null;
		}
		return Uri.parse(url).getQueryParameter(name);
	}

	/**
	 * 文件大小的可读形式
	 */
	public static String getFileSize(long size) {
		DecimalFormat format = new DecimalFormat("0.00");
		// Each unit applies below the next power of 1024, with two decimals: 500 gives "500B",
		// 1536 gives "1.50K".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return format.format(size / 1024.0) + "K";
		} else if (size < 1024 * 1024 * 1024) {
			return format.format(size / (1024.0 * 1024)) + "M";
		}
		return format.format(size / (1024.0 * 1024 * 1024)) + "G";
	}
}
