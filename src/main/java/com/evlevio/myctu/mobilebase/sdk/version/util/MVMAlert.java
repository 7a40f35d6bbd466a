/*
 * Builds and shows AlertDialogs with one, two or three buttons. If the context is an Activity that
 * is finishing, each variant shows nothing and returns null. Otherwise the dialog is built on the
 * Activity's parent when it has one, or else on the given context. If building or showing throws,
 * the exception is printed and null is returned. In that case the two- and three-button variants
 * also call the cancel listener, so a caller waiting on a choice still gets an answer. Callers
 * must check the returned dialog for null.
 */
package com.evlevio.myctu.mobilebase.sdk.version.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MVMAlert {

    /**
     * 两个按钮的弹出框
     *
     * @param context
     * @param title
     * @param message
     * @param ok
     * @param onOkClickListener
     * @param cancel
     * @param onCancelClickListener
     */
    public static AlertDialog showAlert(final Context context, final String title,
                                        final String message, final String ok,
                                        final DialogInterface.OnClickListener onOkClickListener, final String cancel,
                                        final DialogInterface.OnClickListener onCancelClickListener) {
        // Stays null unless the dialog is both created and shown.
        AlertDialog alert = null;
        try {
            boolean isActivity = context instanceof Activity;
            // A finishing Activity gets no dialog, and the cancel listener is not called on this
            // path.
            if (isActivity && ((Activity) context).isFinishing()) {
                alert = null;
            } else {
                if (context instanceof Activity) {
                    // A child Activity nested in a parent builds on the parent; a top-level
                    // Activity has no parent and is used itself.
                    final Activity parent = ((Activity) context).getParent();
                    final Context c = parent == null ? context : parent;
                    AlertDialog.Builder builder = new AlertDialog.Builder(c);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    builder.setPositiveButton(ok, onOkClickListener);
                    builder.setNegativeButton(cancel, onCancelClickListener);
                    alert = builder.create();
                    // Any exception from create or show lands in the catch below, which turns it
                    // into a null return.
                    alert.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    builder.setPositiveButton(ok, onOkClickListener);
                    builder.setNegativeButton(cancel, onCancelClickListener);
                    alert = builder.create();
                    alert.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reports the failure as a cancel. The listener must cope with a null DialogInterface
            // and with which 0, which matches none of the BUTTON_POSITIVE, BUTTON_NEGATIVE or
            // BUTTON_NEUTRAL constants.
            if (onCancelClickListener != null) {
                onCancelClickListener.onClick(null, 0);
            }
            alert = null;
        }
        return alert;

    }

    /**
     * 一个按钮的弹出框
     *
     * @param context
     * @param title
     * @param message
     * @param ok
     * @param onOkClickListener
     */
    public static AlertDialog showAlert(Context context, String title, String message, String ok, DialogInterface.OnClickListener onOkClickListener) {
        // Makes the same finishing and parent checks as the two-button variant. A failure here
        // only prints the stack trace and returns null; no listener is called.
        AlertDialog alert = null;
        try {
            boolean isActivity = context instanceof Activity;
            if (isActivity && ((Activity) context).isFinishing()) {
                alert = null;
            } else {
                if (context instanceof Activity) {
                    final Activity parent = ((Activity) context).getParent();
                    final Context c = parent == null ? context : parent;
                    AlertDialog.Builder builder = new AlertDialog.Builder(c);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    builder.setPositiveButton(ok, onOkClickListener);
                    alert = builder.create();
                    alert.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    builder.setPositiveButton(ok, onOkClickListener);
                    alert = builder.create();
                    alert.show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            alert = null;
        }
        return alert;

    }


    /**
     * 三个按钮的弹出框
     *
     * @param context
     * @param title
     * @param message
     * @param ok
     * @param onOkClickListener
     * @param mid
     * @param midOnclickListener
     * @param cancel
     * @param onCancelClickListener
     */
    public static AlertDialog showAlert(final Context context, final String title,
                                        final String message, final String ok,
                                        final DialogInterface.OnClickListener onOkClickListener,
                                        final String mid,
                                        final DialogInterface.OnClickListener midOnclickListener,
                                        final String cancel,
                                        final DialogInterface.OnClickListener onCancelClickListener) {
        // Unlike the other variants, the finishing check and parent lookup run outside the try
        // block, so only building and showing are guarded.
        AlertDialog alert = null;
        boolean isActivity = context instanceof Activity;
        if (isActivity && ((Activity) context).isFinishing()) {
            alert = null;
        } else {
            final Context c;
            if (context instanceof Activity) {
                final Activity parent = ((Activity) context).getParent();
                c = parent == null ? context : parent;
            } else {
                c = context;
            }
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(c);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(ok, onOkClickListener);
                builder.setNegativeButton(cancel, onCancelClickListener);
                // mid labels the neutral button; its listener receives which BUTTON_NEUTRAL.
                builder.setNeutralButton(mid, midOnclickListener);
                alert = builder.create();
                alert.show();
            } catch (Exception e) {
                e.printStackTrace();
                // As in the two-button variant, a failure is reported as a cancel with a null
                // dialog and which 0.
                if (onCancelClickListener != null)
                    onCancelClickListener.onClick(null,
                            0);
                alert = null;
            }
        }
        return alert;

    }
}
