/*
 * Resolves per-app folders for images and downloads, and wraps simple directory and file size
 * calls.
 */
package com.calveria.bypos.util;

import android.content.Context;
import android.os.Environment;

import com.calveria.bypos.LakalaApplication;

import java.io.File;

/**
 * 文件目录工具类
 */
public class FileUtils {

    public enum FolderType {
        IMAGE, DOWNLOAD
    }

    /**
     * 应用专属目录下的子目录路径，以分隔符结尾，可直接拼文件名；存储卡不可用时用内部存储
     */
    public static String getPath(FolderType type) {
        Context context = LakalaApplication.getInstance();
        // External app storage is used only when media is mounted and getExternalFilesDir returns
        // a directory; otherwise the internal files directory is used. The folder name is the
        // lowercased constant, so IMAGE gives <base>/image/. The path is not created here;
        // createDirFile does that.
        File base = isSdcardExist() ? context.getExternalFilesDir(null) : null;
        if (base == null) {
            base = context.getFilesDir();
        }
        return base.getAbsolutePath() + File.separator + type.name().toLowerCase() + File.separator;
    }

    /**
     * 目录不存在时创建（含上级目录）
     */
    public static void createDirFile(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 文件大小（字节）
     */
    public static long getFileSize(File file) {
        // File.length returns 0 for a file that does not exist.
        return file.length();
    }

    public static boolean isSdcardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
