package com.evlevio.myctu.mobilebase.sdk.version.util;

import com.evlevio.myctu.mobilebase.sdk.uitls.Utils;

/**
 * 版本模块的工具类，即Utils
 */
public class MVMUtils extends Utils {
}
