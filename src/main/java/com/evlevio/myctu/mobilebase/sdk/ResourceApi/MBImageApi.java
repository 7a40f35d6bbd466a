/*
 * Builds signed image download URLs and resized-thumbnail URLs under MBConfig.RESOURCE_URL, each
 * carrying a signature from MBResourceApi.getAddressSign over creator, expiry and resource id,
 * keyed by domain. The shorter overloads take the domain from MBDefaultData.DOMAIN and set expiry
 * to now plus 28800000 ms (8 hours). getThrumbImageUrlFormat first snaps the width to 500, 300 or
 * 100 and scales the height to match. It then caps the height at BITMAP_MAX_HEIGHT before building
 * the thumbnail URL.
 */
package com.evlevio.myctu.mobilebase.sdk.ResourceApi;

import android.text.TextUtils;

import com.evlevio.myctu.mobilebase.sdk.MBConfig;
import com.evlevio.myctu.mobilebase.sdk.MBDefaultData;

/**
 * 
 * @Description: 图片地址生成，并且增加签名
 * 
 * @File: MBImageApi.java 
 * 
 * @Package com.evlevio.myctu.mobilebase.sdk.ResourceApi 
 * 
 * <br>----------------------------------------------------------------------<br>
 */
public class MBImageApi {
	/**
	 * Public and mutable, so any caller can change the height cap that formatWidthHeight applies
	 * to every later thumbnail.
	 */
	public static int BITMAP_MAX_HEIGHT = 4000;

	public static String getImageUrl(String domain, String resource_id, long expire, String creater){
		String sign = MBResourceApi.getAddressSign(domain, expire, creater, resource_id);
		String uri = "/download/%s/%s/%s";
		// The resource id only reaches the URL inside the signature, because the path holds just
		// domain, creator and sign.
		String format = String.format(uri, domain, creater, sign );
		return MBConfig.RESOURCE_URL + format;
	}
	
	public static String getImageUrl(String resource_id, String creater){
		// 签名有效期8小时
		long expire = System.currentTimeMillis() + 28800000L;
		String domain = MBDefaultData.DOMAIN;
		return getImageUrl(domain, resource_id, expire, creater);
	}
	
	private static String getThrumbImageUrl(String domain, String resource_id, long expire, String creater, int width, int height){
		// An empty or null resource id yields an empty string, and no signature is computed.
		if(TextUtils.isEmpty(resource_id)){
			return "";
		}
		String sign = MBResourceApi.getAddressSign(domain, expire, creater, resource_id);
		String uri = "/img/%s/%s/%s?resource_id=%s&uri_type=img&domain=%s&convert_type=resolution&user_id=%s&resolution=%s";
		// For example, 300 and 450 give "300x450", which the query sends as the resolution
		// parameter.
		String resolution = width+"x"+height;
		String format = String.format(uri, domain, creater, sign, resource_id, domain, creater, resolution);
		return MBConfig.RESOURCE_URL + format;
	}
	
	private static String getThrumbImageUrl(String resource_id, String creater, int width, int height){
		long expire = System.currentTimeMillis() + 28800000L;
		String domain = MBDefaultData.DOMAIN;
		return getThrumbImageUrl(domain, resource_id, expire, creater, width, height);
	}

	public static String getThrumbImageUrlFormat(String resource_id, String creater, int width, int height){
		long expire = System.currentTimeMillis() + 28800000L;
		String domain = MBDefaultData.DOMAIN;
		
		// The width and height are replaced by the snapped, proportional and capped pair before
		// signing.
		int[] widthheight = formatWidthHeight(width, height);
		int formatwidth = widthheight[0];
		int formatheight = widthheight[1];
		return getThrumbImageUrl(domain, resource_id, expire, creater, formatwidth, formatheight);
	}
	
	// 重置宽度
	public static int formatWidth(int width){
		int formatwidth;
		// Widths fall into three bands: above 500 gives 500, 301 to 500 gives 300, and anything
		// else (including 0 and negatives) gives 100; for example, 400 gives 300.
		if( width > 500 ){
			formatwidth = 500;
		}
		else if( width <= 500 && width > 300 ){
			formatwidth = 300;
		}
		else{
			formatwidth = 100;
		}	
		return formatwidth;
	}
	
	// 重置宽和高
	private static int[] formatWidthHeight(int width, int height){
		int formatwidth = formatWidth(width);
		// 宽度未知（0）时保留原高度
		int formatheight = width > 0 ? height*formatwidth/width : height;
		
		// 防止图片高度超出android平台的最大限度
		if(formatheight > BITMAP_MAX_HEIGHT){
			// The width is shrunk by the same ratio: width 200 and height 10000 give 100 and 5000,
			// which exceeds 4000, so the width becomes 100*4000/5000 = 80 and the height 4000.
			formatwidth = (formatwidth*BITMAP_MAX_HEIGHT)/formatheight;
			formatheight = BITMAP_MAX_HEIGHT;
		}
		
		return new int[] {formatwidth, formatheight};
	}
	
}
