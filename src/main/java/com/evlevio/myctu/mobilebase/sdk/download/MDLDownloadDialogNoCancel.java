/*
 * Shows the same download progress UI and listener wiring as MDLDownloadDialog, but as a Dialog
 * subclass with no button. The constructors build the content view straight into the dialog.
 * show(url, path[, title]) shows it and starts an MDLDownloadFileHelper download, whose callbacks
 * update the bar and the size text, toast the result and dismiss. A finished download reports its
 * final path to the optional MDLOnDownloadCompleteListener.
 */
package com.evlevio.myctu.mobilebase.sdk.download;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlevio.myctu.mobilebase.sdk.download.MDLDownloadFileHelper.OnDownloadListener;
import com.evlevio.myctu.mobilebase.sdk.helper.MBActivityHelper;
import com.evlevio.myctu.mobilebase.sdk.uitls.MBLogUtil;
import com.evlevio.myctu.mobilebase.sdk.uitls.Utils;

public class MDLDownloadDialogNoCancel extends Dialog {

	public static final String TAG = "DownloadAttachDialog";
	ProgressBar pgb_percent;
	TextView    txt_download_percent, txt_download_size;
	Button      cancelBtn;

	MDLDownloadFileHelper download = new MDLDownloadFileHelper();

	MDLOnDownloadCompleteListener onCompleteListener;
	String filepath;

	Context context;

	/**
	 * Both constructors call initView, so the views exist before any show call.
	 */
	public MDLDownloadDialogNoCancel(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	/**
	 * theme is passed to Dialog unchanged.
	 */
	public MDLDownloadDialogNoCancel(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initView();
	}

	/**
	 * Factory that centres the window; the display width is read only to log it.
	 */
	public static MDLDownloadDialogNoCancel getInstance(Context context) {
		MDLDownloadDialogNoCancel dialog = new MDLDownloadDialogNoCancel(context);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		int width = dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth();

		MBLogUtil.i(TAG, "dialog width:" + width);

		return dialog;
	}

	public void initView() {
		LinearLayout contentDlgView = new LinearLayout(context);
		contentDlgView.setPadding(20, 15, 20, 10);
		contentDlgView.setMinimumWidth(280);
		contentDlgView.setOrientation(LinearLayout.VERTICAL);
		pgb_percent = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		pgb_percent.setMinimumHeight(30);

		contentDlgView.addView(pgb_percent,
		                       new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout horizontal_layout = new LinearLayout(context);
		horizontal_layout.setOrientation(LinearLayout.HORIZONTAL);
		horizontal_layout.setMinimumWidth(400);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
		                                                                LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.CENTER;

		contentDlgView.addView(horizontal_layout, param);
		txt_download_percent = new TextView(context);
		param.gravity = Gravity.LEFT;
		horizontal_layout.addView(txt_download_percent, param);
		txt_download_size = new TextView(context);
		param.weight = 1.0f;
		param.gravity = Gravity.LEFT;
		horizontal_layout.addView(txt_download_size, param);
		txt_download_size.setGravity(Gravity.RIGHT);

		// The content view is set on the Dialog itself and fills the window width.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		this.setContentView(contentDlgView, layoutParams);
		this.getWindow().getAttributes().gravity = Gravity.CENTER;

		setTitle("下载资源文件");
		// Touches outside the window do not close it, so it stays up until a callback below
		// dismisses it.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * The title is set before showing so it is in place when the window appears; the download
	 * starts after show, so an immediate failure callback dismisses a dialog that is already
	 * showing.
	 */
	public void show(String url, String filepath, String title) {
		setTitle(title);
		show();
		download(url, filepath);

	}

	public void show(String url, String filepath) {

		this.show();
		download(url, filepath);

	}

	public MDLDownloadDialogNoCancel setOnCompleteListener(MDLOnDownloadCompleteListener listener) {

		this.onCompleteListener = listener;
		return this;
	}

	/**
	 * Callbacks arrive on the main thread through the helper's AsyncTask progress updates, except
	 * onCanceled, which runs on the thread that cancels.
	 */
	private void download(String url, String filePath) {

		this.filepath = filePath;
		download.download(url, filepath, new OnDownloadListener() {

			@Override
			public void onFailure(String reason) {
				MBActivityHelper.makeToast(context, "下载失败");
				dismiss();

			}

			@Override
			public void onComplete() {
				MBActivityHelper.makeToast(context, "下载完成");
				dismiss();
				// filepath is already the final path here, because the helper renames the temp
				// file before calling onComplete.
				if (onCompleteListener != null) {
					onCompleteListener.onComplete(filepath);
				}

			}

			@Override
			public void download(int progress, long currentSize, long size) {
				// For example, 3 MB of 4 MB gives 75, shown as "75%" beside the formatted sizes.
				pgb_percent.setProgress(progress);
				txt_download_percent.setText(progress + "%");
				txt_download_size.setText(Utils.getFileSize(currentSize) + "/" + Utils.getFileSize(size));
				MBLogUtil.i(TAG, "download File :" + progress);
			}

			@Override
			public void onCanceled() {
				MBLogUtil.i(TAG, "download File cancel");
				MBActivityHelper.makeToast(context, "取消下载");
				dismiss();
			}
		});

	}

	private void cancelDownload() {
		if (download != null) {
			download.cancel();
		}
	}

}
