package com.evlevio.myctu.mobilebase.sdk.version;

import com.evlevio.myctu.mobilebase.sdk.helper.MBHttpHelper;

/**
 * 版本模块的HTTP工具，即MBHttpHelper
 */
public class MVMHttpHelperVersion extends MBHttpHelper {
}
