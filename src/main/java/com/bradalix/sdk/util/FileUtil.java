/*
 * Static file helpers: a depth-first delete that renames each file before removing it, a size sum
 * over a directory tree, and a text read/write pair rooted at Constants.FILE_PATH. The read and
 * write pair serve as a plain-text store: reading returns an empty string when the file is missing
 * or unreadable, and writing creates parent folders first. I/O failures are logged or printed
 * rather than thrown.
 */
package com.bradalix.sdk.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.bradalix.pay.virtual.utils.LOG;
import com.bradalix.sdk.common.Constants;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class FileUtil {


    /**
     * Children go first, and the first child that fails stops the walk with false, leaving that
     * directory and its remaining entries in place.
     */
    public static boolean delete(File file) {
        LOG.e("", "删除文件-->" + file.getAbsolutePath());
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null when the directory can't be listed; that case goes straight
            // to deleting the directory itself.
            if (files == null || files.length == 0) {
                return deleteFileSafely(file);
            } else {
                for (File f : files) {
                    if (!delete(f)) {
                        return false;
                    }
                }
                return deleteFileSafely(file);
            }
        } else {
            return deleteFileSafely(file);
        }
    }

    /**
     * Moves the file to a sibling named by the current time in millis, then deletes the moved
     * file; true only if both the rename and the delete succeed, and false for a null file.
     */
    private static boolean deleteFileSafely(File file) {
        if (file != null) {
            String tmpPath = file.getParent() + File.separator + System.currentTimeMillis();
            File to = new File(tmpPath);
            boolean renamed = file.renameTo(to);
            boolean deleted = to.delete();
            return renamed && deleted;
        }
        return false;
    }


    /**
     * Targets a hidden folder named "." plus the package name at the external storage root; the
     * delete result is ignored and exceptions are only printed.
     */
    public static void deletefile(Context context, String fileName) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), "." + context.getPackageName());
            File file = new File(dir, fileName);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取得文件夹大小
     */
    public static long getFolderSize(File file) {

        // Directories add the sizes of their contents, not their own entry.
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            // If listFiles returns null the loop throws, which is caught, so the sum so far is
            // returned; at the top level that is 0.
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;

    }

    public static String getLogPath(){
        // Always ends in a slash, giving "<external storage>/YiLe/log/".
        String path=Environment.getExternalStorageDirectory().getPath()+"/YiLe/";
        path=path+"log/";
        return path;
    }

    public static String readTextFile(String path) {
        // The argument is appended directly to Constants.FILE_PATH, so callers pass a name
        // relative to it such as "userMessage.txt".
        File file = new File(Constants.FILE_PATH + path);
        String result = "";
        if (!file.exists()) {
            return result;
        }
        FileInputStream fileInputStream = null;
        BufferedReader bufferedReader = null;
        try {
            fileInputStream = new FileInputStream(file);
            // 使用StringBuilder保存数据
            StringBuilder stringBuilder = new StringBuilder();
            // 实例化InputStreamReader
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            try {
                // 实例化BufferedReader
                bufferedReader = new BufferedReader(inputStreamReader);
                String line = null;
                // 使用循环来读取获得的数据
                while ((line = bufferedReader.readLine()) != null) {
                    // 把读取的数据保存在StringBuilder中
                    stringBuilder.append(line);
                    // Every line, including the last, gets CRLF appended, so "a\nb" reads back as
                    // "a\r\nb\r\n".
                    stringBuilder.append("\r\n");
                }
            } finally {
                // 关闭
                if (bufferedReader != null)
                    bufferedReader.close();
            }
            // 获取数据的内容
            result = stringBuilder.toString();
        } catch (Exception e) {
            // On any read error result stays "", the same value a missing file gives.
            Log.e("file", "Exception:" + e.getMessage());
        } finally {
            try {
                if (fileInputStream != null)
                    fileInputStream.close();
            } catch (Exception e) {
                Log.e("file", "Exception:" + e.getMessage());
            }
        }
        return result;
    }

    public static void writeTextFile(String content, String path) {
        DataOutputStream dataOutputStream = null;
        try {
            File file = new File(Constants.FILE_PATH + path);
            // Missing parent folders are created; the file is then overwritten from the start,
            // never appended to.
            file.getParentFile().mkdirs();
            dataOutputStream = new DataOutputStream(new FileOutputStream(file));
            // Writes the string in the platform default charset with nothing added after it.
            dataOutputStream.write(content.getBytes());
        } catch (Exception e) {
            Log.e("file", "Exception:" + e.getMessage());
        } finally {
            try {
                if (dataOutputStream != null)
                    dataOutputStream.close();
            } catch (Exception e) {
                Log.e("file", "Exception:" + e.getMessage());
            }
        }
    }
}
