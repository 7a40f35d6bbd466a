package com.evlevio.myctu.mobilebase.sdk.version.util;

import com.evlevio.myctu.mobilebase.sdk.uitls.MBLogUtil;

/**
 * 版本模块的日志工具，即MBLogUtil
 */
public class MVMLogUtil extends MBLogUtil {
}
