/*
 * Opens a file in another app. The name's ending is matched against string-array resources to pick
 * a MIME type, then an ACTION_VIEW intent is started, with toasts for a missing file or for no app
 * able to open it.
 */
package com.zalranex.numjiandang.units;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zalranex.numjiandang.activity.R;

import java.io.File;

public class OpenFiles {
    private static final int[] ENDINGS = { R.array.fileEndingImage, R.array.fileEndingAudio,
            R.array.fileEndingVideo, R.array.fileEndingVideoOpen, R.array.fileEndingPackage,
            R.array.fileEndingWebText, R.array.fileEndingText, R.array.fileEndingWord,
            R.array.fileEndingExcel, R.array.fileEndingPPT, R.array.fileEndingPdf };
    private static final String[] TYPES = { "image/*", "audio/*", "video/*", "video/*",
            "application/vnd.android.package-archive", "text/html", "text/plain",
            "application/msword", "application/vnd.ms-excel", "application/vnd.ms-powerpoint",
            "application/pdf" };

    public static void openFiles(File file, Context context) {
        if (!file.exists()) {
            Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        String type = "*/*";
        for (int i = 0; i < ENDINGS.length; i++) {
            if (checkEndsWithInStringArray(file.getName(), context.getResources().getStringArray(ENDINGS[i]))) {
                type = TYPES[i];
                break;
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a context that is not an Activity start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean checkEndsWithInStringArray(String name, String[] endings) {
        if (name == null) {
            return false;
        }
        for (String ending : endings) {
            // A case-insensitive suffix test: "Plan.PDF" matches ".pdf", and an ending written
            // without its dot also matches names that merely end in those letters.
            if (name.toLowerCase().endsWith(ending.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
