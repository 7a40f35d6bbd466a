package com.evlevio.myctu.mobilebase.sdk.version.util;

import com.evlevio.myctu.mobilebase.sdk.helper.MBActivityHelper;

/**
 * 版本模块的Activity辅助类，即MBActivityHelper
 */
public class MVMActivityHelper extends MBActivityHelper {
}
