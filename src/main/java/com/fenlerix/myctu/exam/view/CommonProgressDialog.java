/*
 * Shows a themed progress dialog with a single text message. Both constructors inflate the same
 * layout and cache its message view. The getInstance factory adds the app theme, centering and no
 * cancel on outside touches.
 */
package com.fenlerix.myctu.exam.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.fenlerix.myctu.exam.R;

/**
 * Description: Dialog ProgressBar
 */

public class CommonProgressDialog extends Dialog {
    /**
     * Assigned in initView, which every constructor calls, so the message setters rely on
     * construction having finished.
     */
    TextView tv_message;
    Context context;

    public CommonProgressDialog(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public CommonProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initView();
    }

    public static CommonProgressDialog getInstance(Context context) {
        CommonProgressDialog dialog = new CommonProgressDialog(context,
                R.style.MMTheme);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // Only touches outside the window are ignored here; the back key is left unchanged.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


    private void initView() {
        // The layout must be set first, because the message view exists only once it is inflated.
        setContentView(R.layout.dialog_common_progress);
        tv_message = (TextView) findViewById(R.id.message);
        getWindow().getAttributes().gravity = Gravity.CENTER;
    }

    public void setMessage(String message) {
        tv_message.setText(message);
    }

    public void setMessageColor(int color) {
        tv_message.setTextColor(color);
    }
}
