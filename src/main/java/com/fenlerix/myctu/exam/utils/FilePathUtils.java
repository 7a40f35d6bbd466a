/*
 * Derives the external-storage exam folder and its cache and crash subfolders once at class load.
 * Both end in a slash, so callers append names directly.
 */
package com.fenlerix.myctu.exam.utils;

import android.os.Environment;

public class FilePathUtils
{
    public static final String TAG = FilePathUtils.class.getSimpleName();
    public static String SD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String ROOT = SD_ROOT + "/exam";
    public static final String ROOT_CACHE = ROOT + "/cache/";
    public static final String ROOT_CRASH = ROOT + "/crash/";
}
