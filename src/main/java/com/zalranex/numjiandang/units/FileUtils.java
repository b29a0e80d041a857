/*
 * File helpers that delete a path, check that it exists, and copy a stream into a file through
 * inputSD, which CopySdcardFile uses to copy one file to another.
 */
package com.zalranex.numjiandang.units;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public static void deleteFile(String path) {
        new File(path).delete();
    }

    public static void CopySdcardFile(String from, String to) {
        try {
            // A missing source prints the trace and returns without creating the target.
            new FileUtils().inputSD(to, new FileInputStream(from));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public boolean isFileExist(String path) {
        return new File(path).exists();
    }

    public File inputSD(String path, InputStream in) {
        if (in == null) {
            return null;
        }
        File file = new File(path);
        // The path needs a parent part, since getParentFile is null for a bare name.
        file.getParentFile().mkdirs();
        // Both streams close here, the caller's in included.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            // A partial copy is deleted, so a failure leaves no truncated file behind.
            file.delete();
            return null;
        }
    }
}
