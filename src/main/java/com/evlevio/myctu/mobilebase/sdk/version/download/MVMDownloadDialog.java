/*
 * Downloads a file while showing its progress in a dialog that the user cannot dismiss by tapping
 * outside it. Both constructors build the views in code. show starts the MVMDownloadFileHelper
 * download and then displays the dialog. The helper's listener callbacks update the progress bar
 * and two labels; on failure, cancel or completion they show a toast and dismiss the dialog. On
 * completion, the path passed to show is also handed to the optional OnCompleteListener, which
 * must be set before the download finishes.
 */
package com.evlevio.myctu.mobilebase.sdk.version.download;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlevio.myctu.mobilebase.sdk.version.util.MVMActivityHelper;
import com.evlevio.myctu.mobilebase.sdk.version.util.MVMLogUtil;
import com.evlevio.myctu.mobilebase.sdk.version.util.MVMUtils;

public class MVMDownloadDialog extends Dialog {
    public static final String TAG = "DownloadAttachDialog";
    TextView txt_download_percent;
    TextView txt_download_size;
    ProgressBar pgb_percent;
    Button cancelBtn;
    Context context;
    /**
     * Written by download and read by the completion callback, so the listener always receives the
     * path from the most recent show call.
     */
    String filepath;

    /**
     * One helper per dialog; each show call passes it a fresh listener.
     */
    MVMDownloadFileHelper download = new MVMDownloadFileHelper();

    public MVMDownloadDialog(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MVMDownloadDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initView();
    }

    /**
     * Builds the dialog with the one-argument constructor and centres its window; initView has
     * already applied the same gravity.
     */
    public static MVMDownloadDialog getInstance(Context context) {
        MVMDownloadDialog dialog = new MVMDownloadDialog(context);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        return dialog;
    }

    /**
     * Called from both constructors so that the widget fields are non-null before any progress
     * callback writes to them. It builds a vertical layout: a full-width horizontal progress bar,
     * then a row holding the percentage label and the size label.
     */
    private void initView() {
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(20, 15, 20, 10);
        layout.setMinimumWidth(280);
        layout.setOrientation(LinearLayout.VERTICAL);

        pgb_percent = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        pgb_percent.setMinimumHeight(30);
        LinearLayout.LayoutParams pgb_layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout.addView(pgb_percent, pgb_layoutParams);

        LinearLayout layoutH = new LinearLayout(context);
        layoutH.setOrientation(LinearLayout.HORIZONTAL);
        layoutH.setMinimumWidth(400);
        LinearLayout.LayoutParams layout_layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout_layoutParams.gravity = Gravity.CENTER;
        layout.addView(layoutH, layout_layoutParams);

        txt_download_percent = new TextView(context);
        layout_layoutParams.gravity = Gravity.LEFT;
        layoutH.addView(txt_download_percent, layout_layoutParams);

        txt_download_size = new TextView(context);
        // Weight 1 gives the size label the rest of the row's width, so its right-aligned text
        // sits at the far edge.
        layout_layoutParams.weight = 1;
        layout_layoutParams.gravity = Gravity.LEFT;
        layoutH.addView(txt_download_size, layout_layoutParams);
        txt_download_size.setGravity(Gravity.RIGHT);

        ViewGroup.LayoutParams dlayoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setContentView(layout, dlayoutParams);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;

        setTitle("下载资源文件");
        // The dialog closes only through the download callbacks, never by an outside tap.
        setCanceledOnTouchOutside(false);
    }


    /**
     * The title given here replaces the default set in initView; the download starts before the
     * dialog is shown.
     */
    public void show(String url, String filepath, String title) {
        this.setTitle(title);
        this.download(url, filepath);
        super.show();
    }

    public void show(String url, String filepath) {
        this.download(url, filepath);
        super.show();
    }

    /**
     * Optional; when null, completion only shows a toast and dismisses.
     */
    OnCompleteListener onCompleteListener;

    public MVMDownloadDialog setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
        return this;
    }

    private void download(String url, String filePath) {
        this.filepath = filePath;
        download.download(url, filepath,
                new MVMDownloadFileHelper.OnDownloadListener() {
                    @Override
                    public void onFailure(String msg) {
                        MVMActivityHelper.makeToast(context, "下载失败");
                        dismiss();
                    }

                    @Override
                    public void onComplete() {
                        MVMActivityHelper.makeToast(context, "下载完成");
                        // Dismisses before calling the listener, so the dialog is already gone
                        // when the caller handles the file.
                        dismiss();
                        if (onCompleteListener != null)
                            onCompleteListener.onComplete(filepath);
                    }

                    @Override
                    public void download(int perent, long currentLength, long fileLength) {
                        pgb_percent.setProgress(perent);
                        txt_download_percent.setText(perent + "%");
                        txt_download_size.setText(MVMUtils.getFileSize(currentLength)
                                + "/"
                                + MVMUtils.getFileSize(fileLength));
                        MVMLogUtil.i(TAG, "download File :" + perent);
                    }

                    @Override
                    public void onCanceled() {
                        MVMLogUtil.i(TAG, "download File cancel");
                        MVMActivityHelper.makeToast(context, "取消下载");
                        dismiss();
                    }
                });
    }

    /**
     * Receives the path that was passed to show.
     */
    public interface OnCompleteListener {
        void onComplete(String filepath);
    }
}
