/*
 * Static helpers for sharing. They read the share config JSON from assets and take per-platform
 * title and description limits from it. They classify share content, and they prepare image files
 * by copying them into a share folder under the app cache dirs. A file is turned into a content
 * URI through FileProvider. Each file copy goes through moveFileCompat, which replaces any
 * existing target and copies without deleting the source. Failures are mostly printed and returned
 * as null or false rather than thrown.
 */
package com.quadavio.platform.sharesdk.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.quadavio.platform.sharesdk.contacts.HGShareData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Line breaks are dropped when joining, which is harmless for JSON. Returns null when the
     * asset cannot be read, is empty or is not a valid JSON object.
     */
    public static JSONObject readLocalConfigMapping(android.content.Context context){
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        BufferedReader bf;
        try {
            bf = new BufferedReader(new InputStreamReader(
                    assetManager.open("HGShareSDKConfig.json")));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (stringBuilder.length() != 0) {
            try {
                return new JSONObject(stringBuilder.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @Nullable
    public static Uri getUriFromFile(Context context, File file) {
        if(file == null || !file.exists()) {
            return null;
        }
        Uri ret = null;
        try {
            ret = FileProvider.getUriForFile(context, context.getPackageName() + ".hgShareProvider", file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * PNG is lossless, so the quality value 100 is ignored. With needRecycle the bitmap is
     * recycled after compressing and must not be drawn again.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Nullable
    public static File moveToShare(Context context, String filePath) {
        File file = new File(filePath);
        if(!file.exists()) {
            return null;
        }
        // This is a plain string comparison, so the same folder written differently, such as with
        // a trailing slash, does not match and the file is copied anyway.
        if(file.getParent() != null && file.getParent().equals(context.getExternalCacheDir() + "/share")) {
            return file;
        }
        File newFile = new File(context.getExternalCacheDir() + "/share/" + file.getName());
        File parent = new File(context.getExternalCacheDir() + "/share");
        // The mkdirs result is ignored; if the folder cannot be made, the copy fails and null is
        // returned.
        if(!parent.exists()) {
            parent.mkdirs();
        }

        // moveFileCompat returns a path or a name on success and null on failure, so only null
        // maps to a null file here; a same-named file already in the share folder is replaced.
        String newPath = moveFileCompat(file, newFile);
        return (TextUtils.isEmpty(newPath) ? null : newFile);
    }
    @Nullable
    public static File moveToCacheShare(Context context, String filePath) {
        File file = new File(filePath);
        if(!file.exists()) {
            return null;
        }
        // Returned before the cleanup below, so a file already in the folder keeps its name and is
        // not deleted.
        if(file.getParent() != null && file.getParent().equals(context.getCacheDir() + "/share")) {
            return file;
        }
        File parent = new File(context.getCacheDir() + "/share");
        try {
            if (parent.exists() && parent.isDirectory()) {
                File[] files = parent.listFiles(); //读取出错时 listFiles 返回 null
                if(files !=null) {
                    Pattern pattern = null;
                    Matcher matcher = null;
                    // 删除旧的分享缓存文件
                    for (File file_c : files) {
                        Log.d("HGSHARE", "fileName"+file_c.getName());
                        // matches() needs the whole name to fit, so this removes every file whose
                        // name starts with "shareCache".
                        pattern = Pattern.compile("shareCache.*");
                        matcher = pattern.matcher(file_c.getName());
                        if (matcher.matches()) {
                            file_c.delete();
                        }
                    }
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }


        // Uses whole seconds: with currentTimeMillis of 12345678 the name is shareCache-12345.png.
        // Two calls in one second give the same name, and the second copy replaces the first.
        File newFile = new File(context.getCacheDir() + "/share/shareCache-"+((System.currentTimeMillis()/1000))+".png");

        if(!parent.exists()) {
            parent.mkdirs();
        }

        String newPath = moveFileCompat(file, newFile);
        return (TextUtils.isEmpty(newPath) ? null : newFile);
    }



    /**
     * Renames the source within its own folder to the last part of tarFileName, then copies it
     * into tarDirPath plus any earlier parts. For example src /a/x.png, dir "/out/" and name
     * "/img/p/y.png" give dir "/out", parts [img, p, y.png] and subDic "/img/p". The source is
     * renamed to /a/y.png and copied to /out//img/p/y.png, with the doubled slash normalized by
     * File.
     */
    public static synchronized boolean moveFile(File srcFile, String tarDirPath, String tarFileName) {
        if(tarDirPath.endsWith("/")) {
            tarDirPath = tarDirPath.substring(0, tarDirPath.length() - 1);
        }

        StringBuilder tempFileName = new StringBuilder();
        // Without removing the leading slash, split would yield an empty first part and subDic
        // would get an extra "/".
        if(tarFileName.startsWith("/")) {
            tarFileName = tarFileName.substring(1);
            tempFileName = new StringBuilder(tarFileName);
        }
        else {
            tempFileName = new StringBuilder(tarFileName);
        }

        String[] path = tempFileName.toString().split("/");
        // 多层次的目录，需要先创建文件夹
        StringBuilder subDic = new StringBuilder();
        if(path.length > 1) {
            tarFileName = path[path.length-1];
            for(int i = 0; i < path.length - 1; i++) {
                subDic.append("/").append(path[i]);
            }
        }
        else {
            tarFileName = tempFileName.toString();
        }
        // The rename comes first, so if a later step fails the source is left under its new name.
        boolean ret = srcFile.renameTo(new File(srcFile.getParent() + "/" + tarFileName));
        if(!ret) {
            return false;
        }
        srcFile = new File(srcFile.getParent() + "/" + tarFileName);
        File tarDir = new File(tarDirPath + "/" + subDic);
        if(!tarDir.exists() && !tarDir.mkdirs()) {
            return false;
        }
        File tarFile = new File(tarDirPath + "/" + subDic + "/" + tarFileName);
        return moveFileCompat(srcFile, tarFile)!=null;
    }

    @Nullable
    private static String moveFileCompat(File srcFile, File targetFile) {
        if(targetFile.exists()) {
            targetFile.delete();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Files.copy(srcFile.toPath(), targetFile.toPath());
                return targetFile.getPath();
            }
            catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        boolean ret = true;
        // On this path a target that survived the first delete is tried once more, and null is
        // returned if it still cannot be removed.
        if(targetFile.exists()) {
            ret =targetFile.delete();
        }
        if(!ret) {
            return null;
        }
        try {
            FileInputStream inputStream = new FileInputStream(srcFile);
            FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
            int byteRead = 0;
            byte[] buffer = new byte[1024];
            while ((byteRead = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, byteRead);
            }
            inputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            ret = false;
        }
        catch (IOException e) {
            e.printStackTrace();
            ret = false;
        }
        return ret ? targetFile.getName() : null;
    }

    /**
     * Image plus any title or description gives "imageAndText", an image alone gives "image", and
     * text alone gives "text"; null data or nothing set gives "". For example imgPath "a.png",
     * title "" and desc "hi" give "imageAndText".
     */
    public static String getShareType(HGShareData data) {
        if(data == null) {
            return "";
        }
        String shareType = "";
        if(!TextUtils.isEmpty(data.getImgPath()) && (!TextUtils.isEmpty(data.getTitle()) || !TextUtils.isEmpty(data.getDesc()))) {
            shareType = "imageAndText";
        }else if(!TextUtils.isEmpty(data.getImgPath())) {
            shareType = "image";
        }else if(!TextUtils.isEmpty(data.getTitle()) || !TextUtils.isEmpty(data.getDesc())) {
            shareType = "text";
        }
        return shareType;
    }
    /**
     * Looks for platform.<platform>.maxTitle first, then content_limit_default.maxTitle, else 30.
     * With no "platform" object getJSONObject throws and 30 is returned without reading the
     * default. A non-numeric value also throws, and the value set before it is kept.
     */
    public static int getMaxTitleSize(JSONObject json, String platform) {

        int maxTitle = 30;
        if(json == null || TextUtils.isEmpty(platform)) {
            return maxTitle;
        }
        try {
            JSONObject jsonObject = json.getJSONObject("platform");
            boolean noPlatform = false;
            if(jsonObject.has(platform)) {
                JSONObject contentLengthJson = jsonObject.getJSONObject(platform);
                if(contentLengthJson.has("maxTitle")) {
                    maxTitle = contentLengthJson.getInt("maxTitle");
                }
                else {
                    noPlatform = true;
                }
            }
            else {
                noPlatform = true;
            }
            if(noPlatform) {
                if(json.has("content_limit_default")) {
                    JSONObject defaultJson = json.getJSONObject("content_limit_default");
                    if(defaultJson.has("maxTitle")) {
                        maxTitle = defaultJson.getInt("maxTitle");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return maxTitle;
    }

    /**
     * Same lookup order as getMaxTitleSize but for maxText, with a fallback of 40, and JSON errors
     * are ignored without printing.
     */
    public static int getMaxDescSize(JSONObject json, String platform) {

        int maxText = 40;
        if(json == null || TextUtils.isEmpty(platform)) {
            return maxText;
        }
        try {
            JSONObject jsonObject = json.getJSONObject("platform");
            boolean noPlatform = false;
            if(jsonObject.has(platform)) {
                JSONObject contentLengthJson = jsonObject.getJSONObject(platform);
                if(contentLengthJson.has("maxText")) {
                    maxText = contentLengthJson.getInt("maxText");
                }
                else {
                    noPlatform = true;
                }
            }
            else {
                noPlatform = true;
            }
            if(noPlatform) {
                if(json.has("content_limit_default")) {
                    JSONObject defaultJson = json.getJSONObject("content_limit_default");
                    if(defaultJson.has("maxText")) {
                        maxText = defaultJson.getInt("maxText");
                    }
                }
            }
        }catch (JSONException e) {
        }
        return maxText;
    }


    /**
     * Writes the bytes to filePath, creating parent folders and replacing any existing file.
     * Returns false for null or empty data or when writing fails, including when the folders could
     * not be made.
     */
    public static boolean saveImage(byte[] data, String filePath) {
        if (data == null || data.length == 0) {
            return false;
        }
        boolean success = false;
        FileOutputStream fileStream = null;
        try {
            final File file = new File(filePath);
            final File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            fileStream = new FileOutputStream(file);
            fileStream.write(data);
            fileStream.flush();
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    /**
     * Converts through org.json's JSONObject; a null map or any error during conversion gives an
     * empty string instead of an exception.
     */
    public static String safeMapToString(Map<String, Object> map) {
        if (map == null) {
            return "";
        }
        try {
            return new JSONObject(map).toString();
        } catch (Exception e) {
            return "";
        }
    }

}
