package com.welretor.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zip解压缩工具类
 */
public class ZipUtils {
    /**
     * 封装的打包方法
     *
     * @param sourcePath
     *            源路径
     * @param zipPath
     *            封装后的zip名，如：/sdcard/abc/12.zip
     * @throws IOException
     */
    public static void zipPath(String sourcePath, String zipPath)
            throws IOException {
        // IOExceptions while writing are passed on to the caller through the declared throws.
        ZipOutputStream zos = null;
        try {
            File zip = new File(zipPath);
            File file = new File(sourcePath);
            zos = new ZipOutputStream(new FileOutputStream(zip));
            if (file.isFile()) {
                // only one file
                addToZip(zos, file, "");
            } else {
                // sourcePath is a directory
                for (File f : file.listFiles()) {
                    addToZip(zos, f, "");
                }
            }
        } catch (IOException e) {
            throw e;
        } finally {
            try {
                if (zos != null) {
                    zos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 递归方法
     *
     * @throws IOException
     */
    private static void addToZip(ZipOutputStream zos, File file, String path)
            throws IOException {
        final int DATA_BUFFER_SIZE = 4096;
        FileInputStream fis = null;
        try {
            // Directories add their own name plus '/' to the path, so the entry names mirror the
            // tree below the top level. An empty directory produces no entry.
            if (file.isDirectory()) {
                for (File f : file.listFiles()) {
                    // recursive call
                    addToZip(zos, f, path + file.getName() + "/");
                }
            } else {
                byte[] data = new byte[DATA_BUFFER_SIZE];
                int count;

                fis = new FileInputStream(file); // input file
                zos.putNextEntry(new ZipEntry(path + file.getName())); // create zip entry
                while ((count = fis.read(data)) != -1) {
                    // write to the zip stream
                    zos.write(data, 0, count);
                }
                zos.closeEntry();
            }
        } catch (IOException e) {
            throw e;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void unzipFile(String zipFilePath, String destPath) throws Exception {
        if (StringUtils.isEmpty(zipFilePath) || StringUtils.isEmpty(destPath))
            return;


        File pathFile = new File(zipFilePath);

        File f = new File(destPath);
        if (!f.exists() || !f.isDirectory())
            f.mkdirs();

        ZipFile zFile = null;
        byte[] b = new byte[1024];

        zFile = new ZipFile(pathFile);
        Enumeration<? extends ZipEntry> zList = zFile.entries();
        // Every entry is written to destPath itself, not to a path built from the entry name. Each
        // entry replaces the previous one, so only the last entry's bytes remain.
        while (zList.hasMoreElements()) {
            ZipEntry ze = zList.nextElement();
            // Creates the parent folder of destPath, meaning the text before the last separator.
            // When there is no separator, this is new File(""), and the mkdirs call does nothing
            // useful.
            int lastIndex = destPath.lastIndexOf(File.separator);
            String sourceDirPath = "";
            if (lastIndex != -1)
                sourceDirPath = destPath.substring(0, lastIndex);
            File dirFolder = new File(sourceDirPath);
            if (!dirFolder.exists() || !dirFolder.isDirectory())
                dirFolder.mkdirs();

            File file = new File(destPath);
            if (file.exists()) {
                SecurityManager sm = new SecurityManager();
                sm.checkDelete(destPath);
                file.delete();
            }
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(file));
            BufferedInputStream bis = new BufferedInputStream(
                    zFile.getInputStream(ze));

            int readLen = 0;
            while ((readLen = bis.read(b, 0, 1024)) != -1) {
                bos.write(b, 0, readLen);
            }
            bos.flush();
            bos.close();
        }
    }

}
