/*
 * Receives the final file path after a download dialog's download completes.
 */
package com.evlevio.myctu.mobilebase.sdk.download;

public interface MDLOnDownloadCompleteListener {

	public void onComplete(String path);
}
