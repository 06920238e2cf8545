/*
 * Static helpers for the download code: they format speed and progress text, add up the declared
 * sizes of zip entries, clear and move files in cache folders, and check whether a file matches an
 * expected size and/or MD5. The checks form a chain. checkFileIfExistByPreCheckType chooses a
 * size-only or an MD5 check, checkSizeIfFileExist passes on to checkMd5IfFileExist, and that
 * method hashes the file through getFileMD5. Every move goes through moveFileCompat, which uses
 * Files.move on API 26 and above and rename or copy-then-delete below that. The class has no
 * fields, and moveFile is synchronized on the class.
 */
package com.quadavio.download.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.quadavio.download.contacts.HGUnzipParams;
import com.quadavio.download.contacts.LogConst;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class HGDownloadKt {
    /**
     * getIdentifier looks the drawable up by name at run time and returns 0 when the app package
     * has no resource with that name.
     */
    public static int getSmallIconId(Context context) {
        return context.getResources()
                .getIdentifier("hg_background_download_notification_icon", "drawable", context.getPackageName());
    }

    /**
     * Only bit 7 of each UTF-16 char is tested, so 'é' (0xE9) counts as non-ASCII, while U+0100
     * (256, bit 7 clear) does not; the scan stops at the first match.
     */
    public static boolean hasNoASCII(String str) {
        char[] strs = str.toCharArray();
        boolean hasUnASCII = false;
        // An empty string is reported as containing non-ASCII.
        if (strs.length == 0) {
            return true;
        }
        for (char strChar : strs) {
            hasUnASCII = ((strChar & (1 << 7)) == (1 << 7));
            if (hasUnASCII) {
                break;
            }
        }
        return hasUnASCII;
    }

    /**
     * The speed is in bytes and is divided by 1024 with truncation, so 2560 gives "2KB/S". Any
     * value from 0 to 1023 is shown as "1KB/S", and so is any negative value except -1. The value
     * -1 is shown as "0KB/S".
     */
    public static String getDownLoadSpeed(long downloadSpeed) {
        String speedShow = downloadSpeed / 1024 + "KB/S";
        if ((downloadSpeed / 1024) <= 0 && downloadSpeed != -1) {
            speedShow = "1KB/S";
        } else if (downloadSpeed == -1) {
            speedShow = "0KB/S";
        }
        return speedShow;
    }

    /**
     * Each size is first turned into whole KB and then into whole MB once it reaches 1024 KB, with
     * truncation at both steps. For example, current 512000 and total 3145728 give 500KB and
     * 3072KB (3MB), so the result is "500KB/3MB".
     */
    public static String getDownloadProgress(long currentProgress, long totalProgress) {
        long curSize = currentProgress / 1024;
        String curSizeShow;
        if (curSize / 1024 > 0) {
            curSizeShow = (curSize / 1024) + "MB";
        } else {
            curSizeShow = curSize + "KB";
        }

        long totalSize = totalProgress / 1024;
        String totalSizeShow;
        if (totalSize / 1024 > 0) {
            totalSizeShow = (totalSize / 1024) + "MB";
        } else {
            totalSizeShow = totalSize + "KB";
        }
        String progress = curSizeShow + "/" + totalSizeShow;
        return progress;
    }

    /**
     * The result is the sum of ZipEntry.getSize over every entry of every archive that exists.
     * getSize returns -1 when an entry's local header carries no size, and that -1 is added as it
     * is.
     */
    public static Long getTotalDecompressSize(LinkedList<HGUnzipParams> unzipParams) {
        long size = 0;
        for (HGUnzipParams params : unzipParams) {
            File file = new File(params.filePath);
            boolean fileExist = file.exists();
            if (fileExist) {
                // Missing archives are skipped. If an IOException occurs inside one archive, the
                // sizes already added from it are kept and the loop moves on to the next archive.
                try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(params.filePath))) {
                    ZipEntry entry = null;
                    while ((entry = zipInputStream.getNextEntry()) != null) {
                        size += entry.getSize();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return size;
    }


    /**
     * This deletes every top-level file except index.json and every subfolder whose name is not in
     * map. Kept subfolders are not entered. A path that is missing or is not a folder returns
     * without doing anything.
     */
    public static void clearCache(String filePath, String[] map) {
        // A separator is appended so that "/cache" and "/cache/" name the same folder.
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return;
        }
        boolean flag = true;
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isFile()) {
                // Only a file named exactly index.json at the top level is kept; files with that
                // name inside deleted subfolders go with their folder.
                if(file.getName().equals("index.json")) {
                    continue;
                }
                flag = deleteFile(file.getAbsolutePath());
                // At the first failed delete the loop stops, so the remaining entries stay in
                // place and the caller gets no sign of it.
                if (!flag) {
                    break;
                }
            } else if (file.isDirectory()) {
                // The folder names in map are matched with equals, so the match is exact and
                // case-sensitive.
                if (!Arrays.asList(map).contains(file.getName())) {
                    flag = deleteDirectory(file.getAbsolutePath());
                    if (!flag) {
                        break;
                    }
                }
            }
        }
    }


    public static String urlWithOutQuery(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int idx = url.indexOf("?");
        if (idx != -1) {
            return url.substring(0, idx);
        } else {
            return url;
        }
    }

    /**
     * This cuts at the first '?' like urlWithOutQuery, but null or empty input comes back
     * unchanged instead of as "".
     */
    public static String removeQueryString(String key) {
        if (key == null || key.isEmpty()) {
            return key;
        }
        int index = key.indexOf("?");
        if (index != -1) {
            key = key.substring(0, index);
        }
        return key;
    }

    /**
     * Returns false when the path does not exist, is a folder, or File.delete fails.
     */
    private static boolean deleteFile(String fileName) {
        File file = new File(fileName);
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes depth-first, with each subfolder emptied by a recursive call before the parent is
     * removed. It returns true only when this folder itself is deleted. At the first failure it
     * stops and leaves whatever has not been reached yet.
     */
    public static boolean deleteDirectory(String filePath) {
        boolean flag = false;
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        flag = true;
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            } else if (files[i].isDirectory()) {
                flag = deleteDirectory(
                        files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            return false;
        }
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lists the absolute paths of the regular files directly inside the folder, without recursion.
     * A missing folder, a non-folder or an unreadable listing gives an empty list.
     */
    public static List<String> getAllFiles(String filePath) {
        File dirFile = new File(filePath);
        List<String> files = new ArrayList<>();
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return files;
        }
        File[] filesRaw = dirFile.listFiles();
        if (filesRaw == null) {
            return files;
        }
        for (int i = 0; i < filesRaw.length; i++) {
            if (filesRaw[i].isFile()) {
                files.add(filesRaw[i].getAbsolutePath());
            }
        }
        return files;
    }

    /**
     * Moves a file, or a folder's contents recursively, into targetFile and creates it if it is
     * missing; a target that exists but is not a folder throws IllegalArgumentException. The
     * returned list holds what moveFileCompat reports, which is full paths on API 26+ and bare
     * names below that. With isOverlay true, a file whose name is already taken in the target is
     * left where it is and is not listed.
     */
    public static List<String> moveData(File srcFile, File targetFile, boolean isOverlay) {
        if (srcFile == null || targetFile == null) {
            return null;
        }
        if (!targetFile.exists()) {
            targetFile.mkdirs();
        } else if (!targetFile.isDirectory()) {
            throw new IllegalArgumentException("target must is directory!!!");
        }
        String[] fileNames;
        String srcPath = srcFile.getPath();
        String targetPath = targetFile.getPath();
        if (srcFile.isDirectory()) {
            fileNames = srcFile.list();
        } else {
            // For a single file, srcPath becomes its parent, so the loop below rebuilds the same
            // path from parent plus name.
            srcPath = srcFile.getParent();
            fileNames = new String[]{srcFile.getName()};
        }
        List<String> moveFileList = new ArrayList<>();
        for (String fileName : fileNames) {
            File srcF = new File(srcPath + File.separator + fileName);
            File targetF = new File(targetPath + File.separator + fileName);
            if (srcF.isDirectory()) {
                // Each subfolder is moved by recursion into a target subfolder with the same name,
                // and the recursion creates that subfolder.
                List<String> result = moveData(srcF, targetF, isOverlay);
                if (!result.isEmpty()) {
                    moveFileList.addAll(result);
                }
            } else {
                if (targetF.exists()) {
                    if (!isOverlay) {
                        // Find a free name of the form "name(i).ext"
                        int i = 1;
                        while (true) {
                            // The name is split on dots and the counter goes after the first part.
                            // "a.b.txt" becomes "a(1).b.txt", then "a(2).b.txt" and so on until
                            // one is free, and "README" becomes "README(1)".
                            String[] fileNameSplit = fileName.split("\\.");
                            String nowFileName = fileNameSplit[0] + "(" + i + ")";
                            if (fileNameSplit.length > 1) {
                                nowFileName += fileName.substring(fileNameSplit[0].length());
                            }
                            targetF = new File(targetFile, nowFileName);
                            if (!targetF.exists()) {
                                String fileName1 = moveFileCompat(srcF, targetF);
                                if (fileName1 != null && fileName1.length() != 0) {
                                    moveFileList.add(fileName1);
                                }
                                break;
                            }
                            i++;
                        }
                    }
                } else {
                    String fileName1 = moveFileCompat(srcF, targetF);
                    if (fileName1 != null && fileName1.length() != 0) {
                        moveFileList.add(fileName1);
                    }
                }
            }
        }
        // The source folder is removed only once it is empty, so any file left behind, such as a
        // name collision with isOverlay true, keeps it in place.
        if ((srcFile.isDirectory() && (srcFile.list() == null || srcFile.list().length == 0))) {
            srcFile.delete();
        }
        return moveFileList;
    }

    /**
     * Returns null on failure. On API 26+, Files.move runs without REPLACE_EXISTING, so it fails
     * when the target exists, and on success it returns the full target path. Below API 26 an
     * existing target is deleted first. The method then tries renameTo and, if that fails, copies
     * the file in 1 KB chunks and deletes the source; on success it returns only the target's
     * name.
     */
    private static String moveFileCompat(File src, File target) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Files.move(src.toPath(), target.toPath());
                return target.getPath();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        } else {
            boolean isDelete = true;
            if (target.exists()) {
                // If an existing target cannot be deleted, the method returns null without
                // touching the source.
                isDelete = target.delete();
            }
            if (isDelete) {
                if (src.renameTo(target)) {
                    return target.getName();
                } else {
                    // Rename failed: copy the content, then delete the source
                    try {
                        FileInputStream is = new FileInputStream(src);
                        FileOutputStream os = new FileOutputStream(target);
                        byte[] bytes = new byte[1024];
                        int len;
                        while ((len = is.read(bytes)) != -1) {
                            os.write(bytes, 0, len);
                        }
                        is.close();
                        os.flush();
                        os.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                    // If the source cannot be deleted after the copy, null is returned even though
                    // the copy remains at the target.
                    if (src.delete()) {
                        return target.getName();
                    }
                    return null;
                }
            }
            return null;
        }
    }

    /**
     * Returns "Wi-Fi" or "Mobile data" for the active network. It returns null when context is
     * null, when there are no capabilities, when the transport is neither of those two, or when an
     * exception is caught and logged.
     */
    public static String isWifiConnected(Context context) {
        if (context == null) {
            return null;
        }
        String type = null;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = connectivityManager.getActiveNetwork();
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            if (networkCapabilities != null) {
                // Wi-Fi is tested first, so a network that reports both transports is reported as
                // Wi-Fi.
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    type = "Wi-Fi";
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    type = "Mobile data";
                }
            }
        } catch (Exception e) {
            LogHelper.Log(LogConst.DLOG, e.toString());
        }
        return type;
    }

    /**
     * A linear membership test that returns true as soon as val equals an element; an empty array
     * gives false.
     */
    public static boolean checkState(int[] array, int val) {
        boolean result = false;
        for (int i : array) {
            result = val == i;
            if (result) {
                break;
            }
        }
        return result;
    }

    /**
     * Synchronized on the class so concurrent moves do not interleave. With targetDir "/d/" and
     * lastPath "/a/b/c.txt", the file is first renamed to c.txt in its own directory and then
     * moved to /d/a/b/c.txt; File collapses the doubled '/'.
     */
    public static synchronized boolean moveFile(File sourceFile, String targetDir, String lastPath) {
        // Only one trailing slash is removed.
        if (targetDir.endsWith("/")) {
            targetDir = targetDir.substring(0, targetDir.length() - 1);
        }
        StringBuilder relativePath = new StringBuilder();
        if (lastPath.startsWith("/")) {
            relativePath.append(lastPath.substring(1));
        } else {
            relativePath.append(lastPath);
        }
        // A single-segment path such as "c.txt" leaves newPath empty, so the target folder is
        // targetDir plus "/".
        String[] pathArray = relativePath.toString().split("/");
        String newFileName;
        StringBuilder newPath = new StringBuilder();
        if (pathArray.length > 1) {
            newFileName = pathArray[pathArray.length - 1];
            for (int index = 0; index < pathArray.length - 1; index++) {
                newPath.append("/").append(pathArray[index]);
            }
        } else {
            newFileName = relativePath.toString();
        }
        // The file is renamed within its own folder first. If that rename fails, the method
        // returns false and nothing is moved.
        boolean result = sourceFile.renameTo(new File(sourceFile.getParent() + "/" + newFileName));
        if (result) {
            sourceFile = new File(sourceFile.getParent() + "/" + newFileName);
            File file = new File(targetDir + "/" + newPath);
            boolean flag = true;
            if (!file.exists()) {
                flag = file.mkdirs();
            }
            // If the target folder is missing and mkdirs fails, the move is not tried and the
            // result is false.
            if (flag) {
                // Success means moveFileCompat returned non-null; on API 26+ that call fails when
                // the final path already exists.
                return moveFileCompat(sourceFile, new File(targetDir + "/" + newPath + "/" + newFileName)) != null;
            }
        }
        return false;
    }

    /**
     * Returns the digest as 32 lowercase hex characters, or null on any exception, including a
     * missing file.
     */
    public static String getFileMD5(String filePath) {
        try (InputStream inputStream = new FileInputStream(filePath)) {
            // 创建MD5消息摘要实例
            MessageDigest digest = MessageDigest.getInstance("MD5");

            // 缓冲区
            byte[] buffer = new byte[1024];
            int bytesRead;

            // 读取文件内容并更新MD5消息摘要
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                digest.update(buffer, 0, bytesRead);
            }

            // 获取最终的MD5哈希值
            byte[] md5Bytes = digest.digest();

            // 将字节数组转换为十六进制字符串
            StringBuilder md5Hex = new StringBuilder();
            for (byte md5Byte : md5Bytes) {
                // Masking with 0xff stops sign extension, so byte -1 gives "ff" and not
                // "ffffffff". A single digit such as "a" is padded to "0a".
                String hex = Integer.toHexString(0xff & md5Byte);
                if (hex.length() == 1) {
                    md5Hex.append('0');
                }
                md5Hex.append(hex);
            }

            return md5Hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The string is handled by its prefix, matched case-sensitively. For jar: the entry is looked
     * up through a JarURLConnection, for file: the URI becomes a File, and for content: the
     * provider is queried and must return at least one row. Anything else is treated as a plain
     * file path. Any exception counts as not existing.
     */
    public static boolean isUriExists(Context context, String uriString) {
        if (uriString == null) {
            return false;
        }
        try {
            if (uriString.startsWith("jar:")) {
                URL url = new URL(uriString);
                JarURLConnection jarURLConnection = (JarURLConnection) url.openConnection();
                // A jar: URL with no entry part has a null entry, so it counts as not existing.
                return jarURLConnection.getJarEntry() != null;
            } else if (uriString.startsWith("file:")) {
                File file = new File(new URI(uriString));
                return file.exists();
            } else if (uriString.startsWith("content:")) {
                Uri uri = Uri.parse(uriString);
                try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                    return cursor != null && cursor.getCount() > 0;
                }
            } else {
                File file = new File(uriString);
                return file.exists();
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the entry's declared size, or -1 when the input is null or not jar:, the entry is
     * missing, or an exception occurs. The size itself can be -1 when the archive does not record
     * it.
     */
    public static long getJarFileSize(String jarUrl) {
        if (jarUrl == null || !jarUrl.startsWith("jar:")) {
            return -1;
        }
        JarFile jarFile = null;
        try {
            URL url = new URL(jarUrl);
            JarURLConnection jarConnection = (JarURLConnection) url.openConnection();
            // With caching off, the connection's JarFile is a separate instance, so closing it in
            // finally does not close a JarFile shared with other connections.
            jarConnection.setUseCaches(false);
            jarFile = jarConnection.getJarFile();

            JarEntry entry = jarConnection.getJarEntry();
            if (entry != null) {
                LogHelper.Log(LogConst.WLOG, "getEnterSize" + entry.getSize());
                return entry.getSize();
            } else {
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (Exception ignored) {
                }
            }
        }
    }


    /**
     * Hashes the bytes of the jar entry read through URL.openStream. "%02x" gives the same 32-char
     * lowercase form as getFileMD5, and any failure gives null.
     */
    public static String getJarFileMD5(String jarUrl) {
        if (jarUrl == null || !jarUrl.startsWith("jar:")) {
            return null;
        }
        InputStream inputStream = null;
        try {
            URL url = new URL(jarUrl);
            inputStream = url.openStream();
            if (inputStream == null) {
                return null;
            }
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                md.update(buffer, 0, bytesRead);
            }
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }

            LogHelper.Log(LogConst.WLOG, "fileMd5 is " + sb.toString());

            return sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /*

        decompressDir:解压文件目录
        subDir：要验证的文件路径
        baseMD5:基准MD5
     */
    public static boolean checkMd5IfFileExist(String decompressDir, String subDir, String baseMD5) {
        // The file is found by removing one trailing '/' from the folder and one leading '/' from
        // the sub path, so "/x/" and "/y.bin" give "/x/y.bin".
        LogHelper.Log(LogConst.WLOG, "---------------------------");
        LogHelper.Log(LogConst.WLOG, "decompressPath:" + decompressDir);
        LogHelper.Log(LogConst.WLOG, "subPath:" + subDir);
        LogHelper.Log(LogConst.WLOG, "baseMd5:" + baseMD5);
        LogHelper.Log(LogConst.WLOG, "---------------------------");

        // A null or empty expected MD5 always fails.
        if (TextUtils.isEmpty(baseMD5)) {
            return false;
        }
        if (decompressDir.endsWith("/")) {
            decompressDir = decompressDir.substring(0, decompressDir.length() - 1);
        }
        StringBuilder lastPath = new StringBuilder();
        if (subDir.startsWith("/")) {
            lastPath.append(subDir.substring(1));
        } else {
            lastPath.append(subDir);
        }
        File targetFile = new File(decompressDir + "/" + lastPath);

        LogHelper.Log(LogConst.WLOG, "TragetFile:" + targetFile.getAbsolutePath());


        if (!targetFile.exists()) {
            LogHelper.Log(LogConst.WLOG, "checkFileNotExist:" + decompressDir + "/" + lastPath);
            return false;
        }
        LogHelper.Log(LogConst.WLOG, "---------------------------");
        LogHelper.Log(LogConst.WLOG, "baseMd5 is " + baseMD5);
        String fileMd5 = HGDownloadKt.getFileMD5(decompressDir + "/" + lastPath);
        LogHelper.Log(LogConst.WLOG, "fileMd5 is " + fileMd5);
        LogHelper.Log(LogConst.WLOG, "---------------------------");
        // Only the expected value is lowercased, because getFileMD5 already returns lowercase; a
        // null digest from a read error never matches.
        if (baseMD5.toLowerCase().equals(fileMd5)) {
            return true;
        }
        return false;
    }

    /*

        decompressDir:解压文件目录
        subDir：要验证的文件路径
        baseSize:基准Size
     */
    public static boolean checkSizeIfFileExist(String decompressDir, String subDir, long baseSize, String baseMD5) {
        LogHelper.Log(LogConst.WLOG, "---------------------------");
        LogHelper.Log(LogConst.WLOG, "decompressPath:" + decompressDir);
        LogHelper.Log(LogConst.WLOG, "subPath:" + subDir);
        LogHelper.Log(LogConst.WLOG, "baseSize:" + baseSize);
        LogHelper.Log(LogConst.WLOG, "---------------------------");

        // A size of zero or less always fails.
        if (baseSize <= 0) {
            return false;
        }
        // The untrimmed folder is kept so that it can be passed to checkMd5IfFileExist, which does
        // its own trimming.
        String trimmedDir = decompressDir;
        if (decompressDir.endsWith("/")) {
            trimmedDir = decompressDir.substring(0, decompressDir.length() - 1);
        }
        StringBuilder lastPath = new StringBuilder();
        if (subDir.startsWith("/")) {
            lastPath.append(subDir.substring(1));
        } else {
            lastPath.append(subDir);
        }
        File targetFile = new File(trimmedDir + "/" + lastPath);

        LogHelper.Log(LogConst.WLOG, "TragetFile:" + targetFile.getAbsolutePath());


        if (!targetFile.exists()) {
            LogHelper.Log(LogConst.WLOG, "checkFileNotExist:" + trimmedDir + "/" + lastPath);
            return false;
        }
        LogHelper.Log(LogConst.WLOG, "---------------------------");
        LogHelper.Log(LogConst.WLOG, "BaseSize is " + baseSize);
        long fileSize = targetFile.length();
        LogHelper.Log(LogConst.WLOG, "fileSize is " + fileSize);
        LogHelper.Log(LogConst.WLOG, "---------------------------");
        if (subDir.endsWith(".chk")) {
            //chk 文件只检查大小
            if (baseSize == fileSize) {
                return true;
            } else {
                return false;
            }
        } else {
            //其他文件检查大小和md5
            if (baseSize != fileSize) {
                return false;
            } else {
                // The MD5 check is reached only when the sizes match; it builds and checks the
                // same path again.
                return checkMd5IfFileExist(decompressDir, subDir, baseMD5);
            }
        }
    }

    /**
     * A ".blc" path is always checked by MD5, whatever the type. Type 1 compares only the size,
     * without the .chk rule or MD5 step of checkSizeIfFileExist. Type 2 compares only the MD5, and
     * any other type fails.
     */
    public static boolean checkFileIfExistByPreCheckType(String decompressDir, String subDir, long baseSize, String baseMD5, int preCheckType) {

        if (subDir.endsWith(".blc")) {
            //blc 文件强制检查MD5
            return checkMd5IfFileExist(decompressDir, subDir, baseMD5);
        }
        if (preCheckType == 1) {
            LogHelper.Log(LogConst.WLOG, "---------------------------");
            LogHelper.Log(LogConst.WLOG, "decompressPath:" + decompressDir);
            LogHelper.Log(LogConst.WLOG, "subPath:" + subDir);
            LogHelper.Log(LogConst.WLOG, "baseSize:" + baseSize);
            LogHelper.Log(LogConst.WLOG, "preCheckType:" + preCheckType);
            LogHelper.Log(LogConst.WLOG, "---------------------------");

            // As in checkSizeIfFileExist, a size of zero or less fails before the file is looked
            // at.
            if (baseSize <= 0) {
                return false;
            }
            if (decompressDir.endsWith("/")) {
                decompressDir = decompressDir.substring(0, decompressDir.length() - 1);
            }
            StringBuilder lastPath = new StringBuilder();
            if (subDir.startsWith("/")) {
                lastPath.append(subDir.substring(1));
            } else {
                lastPath.append(subDir);
            }
            File targetFile = new File(decompressDir + "/" + lastPath);
            LogHelper.Log(LogConst.WLOG, "TragetFile:" + targetFile.getAbsolutePath());
            if (!targetFile.exists()) {
                LogHelper.Log(LogConst.WLOG, "checkFileNotExist:" + decompressDir + "/" + lastPath);
                return false;
            }
            LogHelper.Log(LogConst.WLOG, "---------------------------");
            LogHelper.Log(LogConst.WLOG, "BaseSize is " + baseSize);
            long fileSize = targetFile.length();
            LogHelper.Log(LogConst.WLOG, "fileSize is " + fileSize);
            LogHelper.Log(LogConst.WLOG, "---------------------------");

            return baseSize == fileSize;
        } else if (preCheckType == 2) {
            return checkMd5IfFileExist(decompressDir, subDir, baseMD5);
        }
        return false;
    }

}
