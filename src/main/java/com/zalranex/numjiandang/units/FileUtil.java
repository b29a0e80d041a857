/*
 * Defines a fixed folder tree under the external storage root and creates any of its folders that
 * are missing. All paths are built once, when the class loads. For example basePath ends in
 * "/numjiandang/" and cachePath in "/numjiandang/Temp/Cache/". File.mkdir creates only one level,
 * so every method creates a parent before its child. The check methods call up the chain:
 * checkCachePath runs checkTempPath, which runs checkPath, which runs checkUserPath.
 */
package com.zalranex.numjiandang.units;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
	/**
	 * Read from Environment once, when the class loads; later changes to the storage location are
	 * not reflected in any path here.
	 */
	public static String base = Environment.getExternalStorageDirectory().getPath();
	public static String basePath = Environment.getExternalStorageDirectory().getPath() + "/numjiandang/";

	public static String userPath = basePath + "User/";

	public static String tempPath = basePath + "Temp/";
	public static String cachePath = tempPath + "Cache/";
	public static String chatFilePath = tempPath + "ChatFile/";
	public static String chatVoicePath = chatFilePath + "Voice/";
	public static String chatVideoPath = chatFilePath + "Video/";
	public static String chatImagePath = chatFilePath + "Image/";
	public static String chatImagePath_S = chatFilePath + "Image/Small/";
	public static String chatImagePath_L = chatFilePath + "Image/Large/";

	public static File dirUser = new File(userPath);

	public static File baseDir = new File(basePath);
	public static File tempDir = new File(tempPath);
	public static File cacheDir = new File(cachePath);
	public static File chatFileDir = new File(chatFilePath);
	public static File chatVoiceDir = new File(chatVoicePath);
	public static File chatVideoDir = new File(chatVideoPath);
	public static File chatImageDir = new File(chatImagePath);

	public static void checkeDirs() {
		// The list is in parent-first order, and that order matters: mkdir on Image/Small would
		// fail if Image did not exist yet.
		List<File> listDirs = new ArrayList<File>();
		listDirs.add(baseDir);
		listDirs.add(dirUser);
		listDirs.add(tempDir);
		listDirs.add(cacheDir);
		listDirs.add(chatFileDir);
		listDirs.add(chatVoiceDir);
		listDirs.add(chatVideoDir);
		listDirs.add(chatImageDir);
		listDirs.add(new File(chatImagePath_S));
		listDirs.add(new File(chatImagePath_L));
		for (File valueDir : listDirs) {
			if (!valueDir.exists()) {
				// The boolean result of mkdir is ignored, so a folder that cannot be created is
				// passed over silently and the next one is tried.
				valueDir.mkdir();
			}
		}
	}

	public static void checkPath() {
		if (!baseDir.exists()) {
			baseDir.mkdir();
		}
		// Also creates User, because checkPath calls checkUserPath after the base folder; callers
		// that need only the base folder get both.
		checkUserPath();
	}

	public static void checkUserPath() {
		if (!dirUser.exists()) {
			dirUser.mkdir();
		}
	}

	public static void checkTempPath() {
		checkPath();
		if (!tempDir.exists()) {
			tempDir.mkdir();
		}
	}

	public static void checkCachePath() {
		checkTempPath();
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}
	}

}
