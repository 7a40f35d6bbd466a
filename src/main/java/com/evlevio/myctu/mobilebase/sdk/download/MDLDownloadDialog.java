/*
 * Builds a modal progress dialog in code and drives an MDLDownloadFileHelper download from it.
 * create builds the layout on an AlertDialog.Builder. show(url, path[, title]) creates and shows
 * the dialog, then starts the download. The download's listener updates the bar and the texts,
 * toasts the outcome and dismisses the dialog. Pressing the dialog's only button cancels the
 * helper's task, which ends in onCanceled, and a finished download's path goes to the optional
 * MDLOnDownloadCompleteListener.
 */
package com.evlevio.myctu.mobilebase.sdk.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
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

public class MDLDownloadDialog {
	public static final String TAG = MDLDownloadDialog.class.getSimpleName();

	ProgressBar pgb_percent;
	TextView    txt_download_percent, txt_download_size;
	Button      cancelBtn;

	private AlertDialog alertDialog;
	private AlertDialog.Builder builder;

	MDLDownloadFileHelper download = new MDLDownloadFileHelper();

	/**
	 * Optional; when null, a finished download only toasts and dismisses.
	 */
	MDLOnDownloadCompleteListener onCompleteListener;
	/**
	 * Target path of the current download, handed to onCompleteListener on success.
	 */
	String filepath;

	Context context;

	/**
	 * Private, so instances come from create; the builder must exist before initView so the view,
	 * title and button can be attached to it.
	 */
	private MDLDownloadDialog(Context context) {
		this.context = context;
		builder = new AlertDialog.Builder(context);
		initView();
	}

	public static MDLDownloadDialog create(Context context) {
		return new MDLDownloadDialog(context);
	}

	/**
	 * The views are built in code and kept in fields so the download callbacks can update them;
	 * the bar's default range of 0 to 100 matches the whole percent the helper reports.
	 */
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
		builder.setView(contentDlgView);
		// Back key and outside touches do not close it, so the button is the user's only way out,
		// and that button also stops the download.
		builder.setCancelable(false);
		setTitle("下载附件");
		builder.setPositiveButton("取消", onCancelListener);
	}

	/**
	 * Only affects dialogs created afterwards, because show builds the AlertDialog from the
	 * builder at that moment; call it before show.
	 */
	public void setTitle(String title) {
		builder.setTitle(title);
	}

	/**
	 * Creates a fresh AlertDialog from the builder on every call and keeps only the latest one in
	 * alertDialog.
	 */
	public void show() {
		alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Needs show to have run first, since alertDialog is null until then.
	 */
	public void dismiss() {
		alertDialog.dismiss();
	}

	private OnClickListener onCancelListener = new OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			cancelDownload();
		}
	};

	/**
	 * The dialog is shown before the download starts, so a failure reported at once can close it.
	 */
	public void show(String url, String filepath, String title) {
		setTitle(title);
		show();
		download(url, filepath);

	}

	public void show(String url, String filepath) {
		show();
		download(url, filepath);

	}

	public MDLDownloadDialog setOnCompleteListener(MDLOnDownloadCompleteListener listener) {

		this.onCompleteListener = listener;
		return this;
	}

	/**
	 * The helper delivers these callbacks through AsyncTask progress updates on the main thread,
	 * so they can touch views; onCanceled instead runs on whichever thread called cancel.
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
				if (onCompleteListener != null) {
					onCompleteListener.onComplete(filepath);
				}

			}

			@Override
			public void download(int progress, long currentSize, long size) {
				// progress is a whole percent, e.g. 25 for 512000 of 2048000 bytes; both sizes are
				// formatted by Utils.getFileSize.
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

	/**
	 * Goes through the helper, whose onCanceled callback deletes the temp file, toasts and
	 * dismisses this dialog.
	 */
	private void cancelDownload() {
		if (download != null) {
			download.cancel();
		}
	}

}
