/*
 * Builds and shows alert dialogs on an Activity.
 */
package com.fenlerix.myctu.exam.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 提示框
 */
public class MEAlert {

    /**
     * 模态提示框：只有一个按钮，不能通过返回键或点击外部取消
     */
    public static AlertDialog showModeAlert(Activity activity, String title,
            String message, String buttonText,
            DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        // With a null listener the button still closes the dialog.
        builder.setPositiveButton(buttonText, onClickListener);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        // Together with setCancelable(false), this leaves the single button as the only way to
        // close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Returned already shown, so the caller can dismiss it.
        return dialog;
    }
}
