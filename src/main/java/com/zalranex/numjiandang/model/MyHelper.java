/*
 * Static holder for state shared across the app: chat-status flags, the current user and friend
 * ids, a friends list, meeting members and an exit flag. exitSharedPreferences records an exit by
 * setting ISEXIT to true in the private preferences file named by SAVE_INFORMATION. writeException
 * appends a dated stack trace, followed by each cause's trace, to Exception.txt in an
 * ImageException directory on external storage, creating the directory and file when they are
 * missing.
 */
package com.zalranex.numjiandang.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MyHelper {
	public static final String BASE_URL = "";

	// 聊天状态
	public static boolean FROMFRIENDISALIVE = false;
	public static boolean FROMCLIENTISALIVE = false;

	public static final int ScheduleFLAG = 1;
	public static final int MeetingFLAG = 2;
	public static ArrayList<HashMap<String, String>> friends = new ArrayList<HashMap<String, String>>();

	public static String USERID = null;
	public static String FRIEND = null;

	public static String FROMCLIENTTITLE = null;
	/**
	 * 会议成员
	 */
	public static List<String> MEETMENBER = new ArrayList<String>();
	public static String createTime = null;//创建时间
	/**
	 * app是否可以退出
	 */
	public static boolean APPISEXIT = false;
	/**
	 * 记录是否退出
	 */
	public static String SAVE_INFORMATION = "save_information";
	

	/**
	 * commit writes the change synchronously before returning; code that reads the flag back must
	 * open the same file name and the key ISEXIT.
	 */
	public static void exitSharedPreferences(Context context){
		SharedPreferences sp = context.getSharedPreferences(MyHelper.SAVE_INFORMATION,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("ISEXIT", true);
		editor.commit();
	}


	/**
	 * 错误日志写入
	 */
	public static void writeException(Throwable ex) {
		Writer info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		// printStackTrace already includes the cause chain, so this loop writes each cause again
		// as its own full trace, one per level until getCause returns null.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		String exceptionString = info.toString();
		printWriter.close();
		File fileDic = new File(Environment.getExternalStorageDirectory()
				+ "/ImageException/");
		// mkdirs also creates any missing parent directories; its boolean result is ignored.
		if (!fileDic.exists()) {
			fileDic.mkdirs();
		}
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/ImageException/", "Exception.txt");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Opened with append set to true, so the log grows across calls and is never truncated
		// here; the stream is closed also when writing fails.
		try (OutputStream os = new FileOutputStream(file, true)) {
			// Each entry begins with three blank lines and the current date, then the trace text,
			// encoded with the platform default charset.
			byte[] bytes = ("\n\n\n" + new Date() + "\n\n @come from try..catch \n" + exceptionString)
					.getBytes();
			os.write(bytes);
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
