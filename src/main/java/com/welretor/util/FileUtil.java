/*
 * File helpers: a readable size string, buffered copying from a path or a File, and deletion. Copy
 * errors are printed rather than thrown, so a failed copy returns normally.
 */
package com.welretor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;

public class FileUtil {

    /**
     * 获取传入的file路径的文件长度
     * <p>
     * 1KB=1024B,1MB=1048576B,1GB=1073741824B
     */

    // 以人最容易识别的字节为单位，获取文件大小
    public static String formatFileSize(String filePath) {
        // Thresholds are 1024, 1024² and 1024³: 1536 bytes gives "1.50KB". A missing file has
        // length 0 and gives ".00B", since "#.00" drops the leading zero.
        DecimalFormat df = new DecimalFormat("#.00");
        String filesize = "";
        File file = new File(filePath);
        long fileS = file.length();
        if (fileS < 1024) {
            filesize = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            filesize = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            filesize = df.format((double) fileS / 1048576) + "MB";
        } else {
            filesize = df.format((double) fileS / 1073741824) + "GB";
        }
        return filesize;
    }

    /**
     * Copies only when oldPath exists and does nothing otherwise; newPath is created or
     * overwritten, and the running byte total is printed per chunk.
     */
    public static void copyFile(String oldPath, String newPath) {
        try {
            int byteSum = 0;
            int byteRead = 0;
            File file = new File(oldPath);
            //文件存在时
            if (file.exists()) {
                //读入原文件
                InputStream inStream = new FileInputStream(oldPath);
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                while ((byteRead = inStream.read(buffer)) != -1) {
                    byteSum += byteRead;
                    System.out.println(byteSum);
                    fs.write(buffer, 0, byteRead);
                }
                inStream.close();
                fs.close();
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    /**
     * Same copy without the existence check; a missing source ends in the caught exception before
     * newPath is opened.
     */
    public static void copyFile(File oldFile, String newPath) {
        try {
            int byteSum = 0;
            int byteRead = 0;

            //读入原文件
            InputStream inStream = new FileInputStream(oldFile);
            FileOutputStream fs = new FileOutputStream(newPath);
            byte[] buffer = new byte[1444];
            while ((byteRead = inStream.read(buffer)) != -1) {
                byteSum += byteRead;
                System.out.println(byteSum);
                fs.write(buffer, 0, byteRead);
            }
            inStream.close();
            fs.close();
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    /**
     * A missing path is skipped, and the result of delete is not checked.
     */
    public static void deleteFile(String pathString) {
        File path = new File(pathString);
        if (path.exists()) {
            path.delete();
        }
    }
}
