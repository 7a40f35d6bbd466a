/*
 * Deletes or renames files by path and reports success as a boolean.
 */
package com.evlevio.myctu.mobilebase.sdk.uitls;

import java.io.File;

public class FileUtil {

	public static boolean deleteFile(String path) {
		File file = new File(path);
		return file.exists() && file.delete();
	}

	public static boolean renameFile(String from, String to) {
		File target = new File(to);
		// An existing target is removed first so the rename can take its name.
		if (target.exists()) {
			target.delete();
		}
		return new File(from).renameTo(target);
	}
}
