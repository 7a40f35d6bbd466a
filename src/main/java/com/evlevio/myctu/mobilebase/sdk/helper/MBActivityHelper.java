/*
 * Shows a short-duration Toast of the given text through the given Context.
 */
package com.evlevio.myctu.mobilebase.sdk.helper;

import android.content.Context;
import android.widget.Toast;

/**
 * Activity辅助类
 */
public class MBActivityHelper {
    
	public final static void makeToast(Context context, String text){
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
