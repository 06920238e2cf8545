/*
 * Saves a shared image file into the device's image collection through MediaStore. share rejects
 * text and empty types and missing files, and then keeps the call's context, data and callback in
 * fields. It saves at once on Android 10 and later, or when WRITE_EXTERNAL_STORAGE is already
 * held; otherwise it shows a confirm dialog that requests the permission, and receiveResult later
 * resumes the save from the stored fields. The save runs on a single-thread executor: it copies
 * the bytes into a new media entry, stamps EXIF dates for JPEG and reports 0 or 7 through the
 * callback from that worker thread.
 */
package com.quadavio.platform.sharesdk.platform;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.contacts.BaseReceiveData;
import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.quadavio.platform.sharesdk.contacts.ReceivePermissionResult;
import com.quadavio.platform.sharesdk.contacts.SDKConst;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class SavePhoto extends BasePlatform{
    /**
     * Tags the permission request made from the dialog; receiveResult acts only on results
     * carrying this code.
     */
    private final int REQUEST_CODE_PERMISSIONS = 13567;
    /**
     * context, hgShareData and hgShareApiCallback hold the latest validated share call so that
     * receiveResult can resume the save after the prompt; each later call overwrites them.
     */
    private Context context;
    private HGShareData hgShareData;
    private HGShareApiCallback hgShareApiCallback;
    private AlertDialog.Builder builder;
    /**
     * Non-null only while a dialog exists, because its dismiss listener clears it, and that lets
     * the next share call build and show a fresh prompt.
     */
    private AlertDialog permissionConfirm;
    private final ArrayList<Integer> platformKey = new ArrayList<Integer>(Collections.singletonList(0));
    @Override
    public void share(final Context context, String shareType, final HGShareData shareData, final HGShareApiCallback hgShareApiCallback){
        // Text-only and empty types report 7 at once; only types that carry an image go further.
        if(shareType.equals("text") || shareType.equals("")){
            hgShareApiCallback.result(7, 0);
            return;
        }
        if(TextUtils.isEmpty(shareData.getImgPath()) || !(new File(shareData.getImgPath()).exists())){
            hgShareApiCallback.result(2,0);
            return;
        }
        // The fields are set only after validation passes, so a rejected call leaves the previous
        // call's data in place.
        this.hgShareApiCallback = hgShareApiCallback;
        this.hgShareData = shareData;
        this.context = context;

        // From Android 10 on, inserting into MediaStore needs no storage permission, so the save
        // starts at once; older versions must hold WRITE_EXTERNAL_STORAGE first.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            saveImageToGallery(context, shareData.getImgPath());
        }else if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The builder and its button listeners are created afresh for each new prompt, so they
            // use the context of the current call.
            if(builder == null || permissionConfirm == null){
                builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getIdentifier("hg_platform_share_string_share_title" , "string" , context.getPackageName()))
                        .setMessage(context.getResources().getIdentifier("hg_platform_share_string_share_notice" , "string" , context.getPackageName()))
                        .setPositiveButton(context.getResources().getIdentifier("hg_platform_share_string_share_confirm" , "string" , context.getPackageName()), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Casts the captured context to Activity, so this path needs an
                                // Activity context; the user's answer arrives later through
                                // receiveResult.
                                ActivityCompat.requestPermissions(
                                        (Activity) context,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        REQUEST_CODE_PERMISSIONS);
                                if(permissionConfirm != null){
                                    permissionConfirm.dismiss();
                                }
                            }
                        })
                        .setNegativeButton(context.getResources().getIdentifier("hg_platform_share_string_share_cancel" , "string" , context.getPackageName()), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(permissionConfirm != null) {
                                    permissionConfirm.dismiss();
                                }
                            }
                        });
            }
            // While a prompt is showing, this is non-null, so repeated share calls do not stack
            // dialogs and only update the stored fields.
            if(permissionConfirm == null){
                permissionConfirm = builder.create();
                permissionConfirm.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        permissionConfirm = null;
                    }
                });
                permissionConfirm.show();
            }
        } else {
            saveImageToGallery(context, shareData.getImgPath());
        }
    }

    @Override
    public String getPlatformName() {
        return "save";
    }

    @Override
    public ArrayList<Integer> getPlatformId() {
        return platformKey;
    }

    @Override
    public ShareCapability getShareCapability(int resId) {
        return ShareCapability.builder()
                .singleType(true)
                .imageRequired(true)
                .build();
    }

    /**
     * With one worker thread, saves run one at a time in submission order, and the callback fires
     * on that worker rather than the main thread.
     */
    private final ScheduledThreadPoolExecutor mainRunThreadPool = new ScheduledThreadPoolExecutor(1);

    /**
     * Matches the suffix case-insensitively, so shot.JPEG gives image/jpeg; an empty name or an
     * unknown suffix falls back to image/png.
     */
    private String getMimeType(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "image/png";
        }
        String lower = fileName.toLowerCase();
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".webp")) {
            return "image/webp";
        } else if (lower.endsWith(".gif")) {
            return "image/gif";
        } else if (lower.endsWith(".bmp")) {
            return "image/bmp";
        }
        return "image/png";
    }

    /**
     * Copies in 8192-byte chunks until read returns -1, then flushes; it leaves both streams open
     * for the caller to close.
     */
    private void copyStream(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    /**
     * Sets all three EXIF date tags to the current time in EXIF's colon-separated format, and
     * returns at once for any type other than JPEG. The uri branch edits through a read-write
     * descriptor, the path branch edits the file directly, and with neither it does nothing. Every
     * exception is swallowed, so a failed EXIF write never fails the save.
     */
    private void updateExifDateIfJpeg(Context context, Uri uri, String pathForOldVersion, String mimeType) {
        if (!"image/jpeg".equals(mimeType)) {
            return;
        }
        try {
            String dateTimeNow = new java.text.SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(new java.util.Date());
            ExifInterface exif;
            ParcelFileDescriptor pfd = null;
            if (uri != null) {
                pfd = context.getContentResolver().openFileDescriptor(uri, "rw");
                if (pfd == null) {
                    return;
                }
                exif = new ExifInterface(pfd.getFileDescriptor());
            } else if (pathForOldVersion != null) {
                exif = new ExifInterface(pathForOldVersion);
            } else {
                return;
            }
            exif.setAttribute(ExifInterface.TAG_DATETIME, dateTimeNow);
            exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, dateTimeNow);
            exif.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, dateTimeNow);
            exif.saveAttributes();
            if (pfd != null) {
                pfd.close();
            }
        } catch (Exception ignored) {
        }
    }

    private void saveImageToGallery(Context context, String path) {
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The name is the last path segment. For example, /a/b/pic.jpg gives pic and
                    // .jpg, and /a/photo gives photo and .png; /a/.hidden has its dot at index 0,
                    // so .hidden is kept whole as the title and the extension is .png.
                    String[] split = path.split("/");
                    String fileName = split[split.length - 1];
                    String fileTitle = ""; // 不带后缀的文件名
                    String ext = ".png";
                    if (!TextUtils.isEmpty(fileName)) {
                        int dot = fileName.lastIndexOf(".");
                        if (dot > 0) {
                            fileTitle = fileName.substring(0, dot);
                            ext = fileName.substring(dot);
                        } else {
                            fileTitle = fileName;
                        }
                    }
                    // The MIME type is taken from the whole file name, so a name without a suffix
                    // is saved as image/png.
                    String mime = getMimeType(fileName);
                    long nowMillis = System.currentTimeMillis();
                    String dateForTitle = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(nowMillis));
                    // Appending a timestamp with second resolution keeps the names of repeated
                    // saves apart; two saves of the same file within one second still get the same
                    // name.
                    String title = TextUtils.isEmpty(fileTitle) ? dateForTitle : (fileTitle + "-" + dateForTitle);
                    // DATE_ADDED and DATE_MODIFIED are stored in seconds while DATE_TAKEN is in
                    // milliseconds, so both values are kept.
                    long nowSeconds = nowMillis / 1000;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Android 10+：使用 MediaStore + IS_PENDING 事务流程写入
                        ContentValues values = new ContentValues(9);
                        values.put(MediaStore.MediaColumns.TITLE, title);
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, title + ext);
                        values.put(MediaStore.MediaColumns.DATE_TAKEN, nowMillis);
                        values.put(MediaStore.MediaColumns.DATE_ADDED, nowSeconds);
                        values.put(MediaStore.MediaColumns.DATE_MODIFIED, nowSeconds);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                        // Keeps the new entry hidden from other apps until it is cleared after the
                        // bytes and EXIF have been written.
                        values.put(MediaStore.MediaColumns.IS_PENDING, 1);

                        Uri insertUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        // A null or empty uri means the insert failed; the callback gets 7 and
                        // nothing is written.
                        if (insertUri == null || TextUtils.isEmpty(insertUri.toString())) {
                            hgShareApiCallback.result(7, 0);
                            return;
                        }

                        InputStream in = null;
                        OutputStream out = null;
                        try {
                            in = new FileInputStream(path);
                            out = context.getContentResolver().openOutputStream(insertUri);
                            copyStream(in, out);
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (Exception ignored) {
                                }
                            }
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (Exception ignored) {
                                }
                            }
                        }

                        // 写入 EXIF 拍摄时间
                        updateExifDateIfJpeg(context, insertUri, null, mime);

                        // 事务结束，并刷新时间
                        long nowMillis2 = System.currentTimeMillis();
                        long nowSeconds2 = nowMillis2 / 1000;
                        // Clearing values first means this update touches only the pending flag
                        // and the three dates, so the name, type and path stay as inserted.
                        values.clear();
                        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                        // 再次设置更新时间
                        values.put(MediaStore.MediaColumns.DATE_TAKEN, nowMillis2);
                        values.put(MediaStore.MediaColumns.DATE_ADDED, nowSeconds2);
                        values.put(MediaStore.MediaColumns.DATE_MODIFIED, nowSeconds2);
                        // Clearing IS_PENDING here publishes the item; until this runs it does not
                        // appear in the gallery.
                        context.getContentResolver().update(insertUri, values, null, null);

                        hgShareApiCallback.result(0, 0);
                    } else {
                        // Android 9 及以下：写入应用外部图片目录并登记到媒体库
                        String pathDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                        // The target is in the app-specific Pictures directory.
                        // getExternalFilesDir can return null when external storage is
                        // unavailable, and the resulting exception reaches the outer catch, which
                        // reports 7.
                        String destPath = pathDir + "/" + title + ext;
                        File destFile = new File(destPath);
                        // An existing file with the same title-and-time name is taken as already
                        // saved, and 0 is reported without copying.
                        if (destFile.exists()) {
                            hgShareApiCallback.result(0, 0);
                            return;
                        }

                        ContentValues values = new ContentValues(9);
                        values.put(MediaStore.MediaColumns.TITLE, title);
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, title + ext);
                        values.put(MediaStore.MediaColumns.DATE_TAKEN, nowMillis);
                        values.put(MediaStore.MediaColumns.DATE_ADDED, nowSeconds);
                        values.put(MediaStore.MediaColumns.DATE_MODIFIED, nowSeconds);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
                        // 使用 DATA 指定目标文件的绝对路径
                        values.put(MediaStore.MediaColumns.DATA, destPath);

                        Uri insertUri = null;
                        // With DATA set, the entry records destPath as its file location, and the
                        // copy below writes through the returned uri into that file.
                        insertUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        if (insertUri == null || TextUtils.isEmpty(insertUri.toString())) {
                            hgShareApiCallback.result(7, 0);
                            return;
                        }

                        InputStream in = null;
                        OutputStream out = null;
                        try {
                            in = new FileInputStream(path);
                            out = context.getContentResolver().openOutputStream(insertUri);
                            copyStream(in, out);
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (Exception ignored) {
                                }
                            }
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (Exception ignored) {
                                }
                            }
                        }

                        // 写入 EXIF 拍摄时间
                        updateExifDateIfJpeg(context, null, destPath, mime);
                        // 刷新媒体库 & 更新文件时间
                        new File(destPath).setLastModified(System.currentTimeMillis());
                        // Only the dates are refreshed here; this path never sets a pending flag.
                        long nowMillis2 = System.currentTimeMillis();
                        long nowSeconds2 = nowMillis2 / 1000;
                        values.clear();
                        values.put(MediaStore.MediaColumns.DATE_TAKEN, nowMillis2);
                        values.put(MediaStore.MediaColumns.DATE_ADDED, nowSeconds2);
                        values.put(MediaStore.MediaColumns.DATE_MODIFIED, nowSeconds2);
                        context.getContentResolver().update(insertUri, values, null, null);

                        hgShareApiCallback.result(0, 0);
                    }
                } catch (Exception e) {
                    // Any exception in either branch is logged and reported as 7, so failures
                    // still reach the callback.
                    Log.d("HGSHARE" , "e" + e.toString());
                    e.printStackTrace();
                    hgShareApiCallback.result(7, 0);
                }
            }
        });
    }

    @Override
    public void receiveResult(int type,BaseReceiveData receiveData){
        // Acts only on permission results carrying REQUEST_CODE_PERMISSIONS; anything else is
        // ignored without a callback.
        if(type == SDKConst.RESULT_KEY.PERMISSION_RESULT){
            ReceivePermissionResult r = (ReceivePermissionResult)receiveData;
            boolean granted = false;
            if(r != null && r.getRequestCode() == REQUEST_CODE_PERMISSIONS) {
                String[] permissions = r.getPermissions();
                int[] grantResults = r.getGrantResult();
                if(permissions != null && grantResults != null){
                    // granted becomes true if any entry names WRITE_EXTERNAL_STORAGE with
                    // PERMISSION_GRANTED at the same index; the i < grantResults.length check
                    // guards against arrays of unequal length.
                    for(int i = 0; i < permissions.length; i++){
                        if(!TextUtils.isEmpty(permissions[i])
                                && permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                && i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED){
                            granted = true;
                        }
                    }
                }
                if(granted){
                    // Resumes with the context and image path stored by the latest validated share
                    // call.
                    saveImageToGallery(context, hgShareData.getImgPath());
                }else{
                    // A denial reports 7 with 1 as the second argument, unlike the 0 that every
                    // other result here uses.
                    hgShareApiCallback.result(7, 1);
                }
            }
        }
    }
}
