/*
 * Builds and shows AlertDialogs with one, two or three buttons, and returns the shown dialog or
 * null. Each overload first checks a Context that is an Activity: a finishing Activity gets no
 * dialog, and an Activity with a non-null getParent is replaced by that parent before the builder
 * is made. If an exception occurs while building or showing, the two- and three-button forms call
 * the cancel listener with a null dialog and a which of 0, so the caller still gets a negative
 * outcome.
 */
package com.evlevio.myctu.mobilebase.sdk.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 公用提示框
 */
public class MBAlert {

	/**
	 * 公用提示框
	 */
	public static AlertDialog showAlert(Context mContext, String title,
			String message, String cText, DialogInterface.OnClickListener onConfirmListener,
			String eText, DialogInterface.OnClickListener onCancelListener) {
		AlertDialog dialog = null;
		try {
			// 有父Activity时以父Activity作为对话框的上下文
			if (mContext instanceof Activity) {
				Activity mRtActivity = ((Activity) mContext).getParent();
				// This runs after the parent is read, and a finishing Activity returns null
				// without calling any listener.
				if (((Activity) mContext).isFinishing()) {
					return null;
				}
				if (mRtActivity != null) {
					mContext = mRtActivity;
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(cText, onConfirmListener);
			builder.setNegativeButton(eText, onCancelListener);
			dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			// The listener receives null for the dialog and 0 for which, so it must not
			// dereference the dialog.
			if (onCancelListener != null)
				onCancelListener.onClick(null, 0);
			dialog = null;
		}
		return dialog;
	}

	/**
	 * 只有确认按钮的提示框
	 */
	public static AlertDialog showAlert(Context mContext, String title,
			String message, String cText, DialogInterface.OnClickListener onConfirmListener) {
		AlertDialog dialog = null;
		try {
			// 有父Activity时以父Activity作为对话框的上下文
			if (mContext instanceof Activity) {
				if (((Activity) mContext).isFinishing()) {
					return null;
				}
				Activity mRtActivity = ((Activity) mContext).getParent();
				if (mRtActivity != null) {
					mContext = mRtActivity;
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(cText, onConfirmListener);
			dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			// There is no cancel listener to notify here, so a failure only prints the trace and
			// returns null.
			dialog = null;
		}
		return dialog;
	}

	/**
	 * 公用提示框
	 */
	public static AlertDialog showAlert(Context mContext, String title,
			String message, String cText, DialogInterface.OnClickListener onConfirmListener,
			String midText, DialogInterface.OnClickListener onMidListener, String eText,
			DialogInterface.OnClickListener onCancelListener) {
		AlertDialog dialog = null;
		// 有父Activity时以父Activity作为对话框的上下文
		if (mContext instanceof Activity) {
			if (((Activity) mContext).isFinishing()) {
				return null;
			}
			Activity mRtActivity = ((Activity) mContext).getParent();
			if (mRtActivity != null) {
				mContext = mRtActivity;
			}
		}
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(cText, onConfirmListener);
			builder.setNegativeButton(eText, onCancelListener);
			builder.setNeutralButton(midText, onMidListener);
			dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			if (onCancelListener != null)
				onCancelListener.onClick(null, 0);
			dialog = null;
		}
		return dialog;
	}
}
