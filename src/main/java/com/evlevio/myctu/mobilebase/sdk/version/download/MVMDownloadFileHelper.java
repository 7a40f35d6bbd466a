package com.evlevio.myctu.mobilebase.sdk.version.download;

import com.evlevio.myctu.mobilebase.sdk.download.MDLDownloadFileHelper;

/**
 * 版本模块的文件下载，即MDLDownloadFileHelper
 */
public class MVMDownloadFileHelper extends MDLDownloadFileHelper {
}
