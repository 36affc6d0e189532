/*
 * Sends images to fixed external apps through explicit ACTION_SEND and ACTION_SEND_MULTIPLE
 * intents, and reports the outcome as ERROR_CODE_* values. Each instance share method runs the
 * same steps in order. It asks checkNotInstall whether the target package is present, validates
 * the file, Uri or path list, builds a content Uri through getFileUri where needed, and then
 * starts an intent aimed at a package and activity taken from the constants. Exceptions raised
 * while the Uri is built or the activity starts are logged and returned as
 * ERROR_CODE_UNKNOWN_FAIL. The static oneKeyOriginMultiPlatformShareImg instead hands one image to
 * Share2 and returns nothing.
 */
package com.dralanix.xdsplugin.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.XdsApplication;

import gdut.bsx.share2.FileUtil;
import gdut.bsx.share2.Share2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//使用系统自带Intent分享
public class OriginShareUtil {
    private static final String TAG = OriginShareUtil.class.getSimpleName() + "_DEBUG";

    //错误码定义
    public static final int ERROR_CODE_SHARE_OK = 0;
    /**
     * Negative values mark failures. ERROR_CODE_SHARE_OK only means startActivity returned without
     * an exception, not that the target app finished the share.
     */
    public static final int ERROR_CODE_NOT_INSTALL_APP = -1;
    public static final int ERROR_CODE_FILE_NOT_EXIST = -2;
    public static final int ERROR_CODE_UNKNOWN_FAIL = -3;

    //微信消息分享
    public static final String SHARE_WECHAT_PACK = "com.tencent.mm";
    /**
     * Activity classes inside SHARE_WECHAT_PACK. shareImgToWechat uses the FRIEND page when
     * toCircle is false and the CIRCLE page when it is true, and the multi-image method always
     * uses the CIRCLE page.
     */
    public static final String SHARE_WECHAT_FRIEND_PAGE = "com.tencent.mm.ui.tools.ShareImgUI";
    public static final String SHARE_WECHAT_CIRCLE_PAGE = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    //QQ消息分享
    public static final String SHARE_QQ_PACK = "com.tencent.mobileqq";
    /**
     * Entry activity that shareImgToQQFriend pairs with SHARE_QQ_PACK to form its explicit
     * component.
     */
    public static final String SHARE_QQ_ENTER_PAGE = "com.tencent.mobileqq.activity.JumpActivity";
    public static final String SHARE_SINA_BLOG_PACK = "com.sina.weibo";
    /**
     * shareImgToQZone checks this package with checkNotInstall and pairs it with
     * SHARE_QZONE_ENTER_PAGE as its component.
     */
    public static final String SHARE_QZONE_PACK = "com.qzone";
    public static final String SHARE_QZONE_ENTER_PAGE = "com.qzonex.module.operation.ui.QZonePublishMoodActivity";

    /**
     * Used by all instance methods for package lookups, content Uri building and startActivity.
     */
    private final Context context;

    public OriginShareUtil(Context context) {
        this.context = context;
    }

    /**
     * The File overloads build a content Uri from the file, while the Uri overloads pass the
     * caller's Uri through as given. Only the toCircle flag differs between the circle and friend
     * variants.
     */
    public int shareImgToWechatCircle(String desc, File picFile){
        return shareImgToWechat(desc, picFile, true);
    }

    public int shareImgToWechatFriend(String desc, File picFile){
       return shareImgToWechat(desc, picFile, false);
    }

    /**
     * Checks run in order: install first, then file. With the app missing and picFile null, the
     * result is ERROR_CODE_NOT_INSTALL_APP, not ERROR_CODE_FILE_NOT_EXIST.
     */
    private int shareImgToWechat(String desc, File picFile, boolean toCircle) {
        if(checkNotInstall(SHARE_WECHAT_PACK)){
            LogUtil.writeLog(TAG, "try share wechatCircle while app not install.");
            return ERROR_CODE_NOT_INSTALL_APP;
        }
        // Only existence is checked here, so a directory passes. The list overload skips
        // directories.
        if(picFile == null || !picFile.exists()){
            LogUtil.writeLog(TAG, "share wechatCircle params error.(file invalid)");
            return ERROR_CODE_FILE_NOT_EXIST;
        }

        try {
            // Building the Uri sits inside the try, so a failure here is reported as
            // ERROR_CODE_UNKNOWN_FAIL.
            Uri uri = getFileUri(picFile, "image/*");

            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            String sharePage = toCircle? SHARE_WECHAT_CIRCLE_PAGE : SHARE_WECHAT_FRIEND_PAGE;
            // setComponent makes the intent explicit. If the named activity is absent from an
            // installed package, startActivity throws, and that is returned as
            // ERROR_CODE_UNKNOWN_FAIL.
            intent.setComponent(new ComponentName(SHARE_WECHAT_PACK, sharePage));
            // A null desc is sent as an empty string, so the "Kdescription" extra is always a
            // non-null string.
            if (desc == null) {
                desc = "";
            }
            intent.putExtra("Kdescription", desc);

            context.startActivity(intent);
        } catch (Exception e){
            LogUtil.writeLog(TAG, "share wechatCircle exception.(" + e.toString() + ")");
            return ERROR_CODE_UNKNOWN_FAIL;
        }
        return ERROR_CODE_SHARE_OK;
    }

    public int shareImgToWechatCircle(String desc, Uri uri){
        return shareImgToWechat(desc, uri, true);
    }

    public int shareImgToWechatFriend(String desc, Uri uri){
        return shareImgToWechat(desc, uri, false);
    }

    /**
     * Same flow as the File version but with no existence check. Only a null Uri is rejected, and
     * the Uri goes into EXTRA_STREAM unchanged, so the caller must supply one the target app can
     * read.
     */
    private int shareImgToWechat(String desc, Uri uri, boolean toCircle) {
        if(checkNotInstall(SHARE_WECHAT_PACK)){
            LogUtil.writeLog(TAG, "try share wechatCircle while app not install.");
            return ERROR_CODE_NOT_INSTALL_APP;
        }
        if(uri == null){
            LogUtil.writeLog(TAG, "share wechatCircle params error.(uri invalid)");
            return ERROR_CODE_FILE_NOT_EXIST;
        }

        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            String sharePage = toCircle? SHARE_WECHAT_CIRCLE_PAGE : SHARE_WECHAT_FRIEND_PAGE;
            intent.setComponent(new ComponentName(SHARE_WECHAT_PACK, sharePage));
            if (desc == null) {
                desc = "";
            }
            intent.putExtra("Kdescription", desc);

            context.startActivity(intent);
        } catch (Exception e){
            LogUtil.writeLog(TAG, "share wechatCircle exception.(" + e.toString() + ")");
            return ERROR_CODE_UNKNOWN_FAIL;
        }
        return ERROR_CODE_SHARE_OK;
    }

    //微信分享多图
    public int shareImgToWechatCircle(String desc, List<String> fileList) {
        // Sends several images at once, always to the circle page.
        if(checkNotInstall(SHARE_WECHAT_PACK)){
            LogUtil.writeLog(TAG, "try share wechatCircle while app not install.");
            return ERROR_CODE_NOT_INSTALL_APP;
        }
        if(fileList == null || fileList.isEmpty()){
            LogUtil.writeLog(TAG, "share wechatCircle params error.(fileList invalid)");
            return ERROR_CODE_FILE_NOT_EXIST;
        }
        try {
            ArrayList<Uri> imageUris = new ArrayList<Uri>();
            File file;
            // Paths that do not exist or that are directories are dropped silently. A null entry
            // makes new File throw, which is reported as ERROR_CODE_UNKNOWN_FAIL.
            for(String filePath : fileList){
                file = new File(filePath);
                if(file.exists() && !file.isDirectory()) {
                    imageUris.add(getFileUri(file, "image/*"));
                }
            }
            // Example: given three paths of which none exists, imageUris stays empty and the
            // method returns ERROR_CODE_FILE_NOT_EXIST without starting anything.
            if(imageUris.isEmpty()){
                LogUtil.writeLog(TAG, "share wechatCircle while no valid img file.");
                return ERROR_CODE_FILE_NOT_EXIST;
            }

            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setPackage("com.tencent.mm");
            // Unlike the single-image methods, desc is passed as received, so this extra can be
            // null.
            intent.putExtra("Kdescription", desc);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);

            // The component names the same package set above, and it pins the exact activity.
            intent.setComponent(new ComponentName(SHARE_WECHAT_PACK, SHARE_WECHAT_CIRCLE_PAGE));
            context.startActivity(intent);
        } catch (Exception e){
            LogUtil.writeLog(TAG, "share wechatCircle exception.(" + e.toString() + ")");
            return ERROR_CODE_UNKNOWN_FAIL;
        }
        return ERROR_CODE_SHARE_OK;
    }

    public int shareImgToQQFriend(String desc, File picFile){
        if(checkNotInstall(SHARE_QQ_PACK)){
            LogUtil.writeLog(TAG, "try share QQFriend while app not install.");
            return ERROR_CODE_NOT_INSTALL_APP;
        }
        if(picFile == null || !picFile.exists()){
            LogUtil.writeLog(TAG, "share QQFriend params error.(file invalid)");
            return ERROR_CODE_FILE_NOT_EXIST;
        }

        try {
            Uri uri = getFileUri(picFile, "image/*");
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setPackage(SHARE_QQ_PACK);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // The component alone already fixes the target. The package set above names the same
            // app.
            intent.setComponent(new ComponentName(SHARE_QQ_PACK, SHARE_QQ_ENTER_PAGE));
            if (desc == null) {
                desc = "";
            }
            intent.putExtra("Kdescription", desc);
            // The explicit intent is wrapped in a chooser titled with R.string.share_to, which is
            // fetched through XdsApplication. A failure in that lookup is caught like any other
            // error.
            Intent openintent = Intent.createChooser(intent, XdsApplication.get().getResStr(R.string.share_to));
            context.startActivity(openintent);
        } catch (Exception e){
            LogUtil.writeLog(TAG, "share QQFriend exception.(" + e.toString() + ")");
            return ERROR_CODE_UNKNOWN_FAIL;
        }
        return ERROR_CODE_SHARE_OK;
    }

    public int shareImgToQQZone(String desc, File picFile){
        if(checkNotInstall(SHARE_QZONE_PACK)){
            LogUtil.writeLog(TAG, "try share QQZone while app not install.");
            return ERROR_CODE_NOT_INSTALL_APP;
        }
        if(picFile == null || !picFile.exists()){
            LogUtil.writeLog(TAG, "share QQZone params error.(file invalid)");
            return ERROR_CODE_FILE_NOT_EXIST;
        }

        try {
            Uri uri = getFileUri(picFile, "image/*");
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setPackage(SHARE_QZONE_PACK);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setComponent(new ComponentName(SHARE_QZONE_PACK, SHARE_QZONE_ENTER_PAGE));
            if (desc == null) {
                desc = "";
            }
            intent.putExtra("Kdescription", desc);
            // Same chooser wrapping as shareImgToQQFriend, with the QZone component as the inner
            // target.
            Intent openintent = Intent.createChooser(intent, XdsApplication.get().getResStr(R.string.share_to));
            context.startActivity(openintent);
        } catch (Exception e){
            LogUtil.writeLog(TAG, "share QQZone exception.(" + e.toString() + ")");
            return ERROR_CODE_UNKNOWN_FAIL;
        }
        return ERROR_CODE_SHARE_OK;
    }

    /**
     * Delegates to Share2's FileUtil, passing this instance's context and the given MIME type.
     */
    private Uri getFileUri(File file, String contentType){
        return FileUtil.getFileUri(context, contentType, file);
    }

    /**
     * Returns true only when getPackageInfo throws NameNotFoundException. GET_ACTIVITIES only adds
     * activity details to the lookup.
     */
    private boolean checkNotInstall(String packName){
        boolean notExist = false;
        PackageManager manager = context.getPackageManager();
        try {
            manager.getPackageInfo(packName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            notExist = true;
        }
        return  notExist;
    }

    private boolean stringCheck(String check){
        return  !((check == null) || TextUtils.isEmpty(check));
    }


    /**
     * [原始方法]一键原生分享
     * @param title
     * @param imageFile
     */
    public static void oneKeyOriginMultiPlatformShareImg(Activity context, String title, File imageFile) {
        // Static, so it uses the Activity argument rather than an instance context. Failures are
        // only logged and nothing is returned, so callers cannot tell success from failure.
        if (imageFile != null && imageFile.exists()) {
            try {
                Uri uri = FileUtil.getFileUri(context, "image/*", imageFile);
                Share2.Builder builder = new Share2.Builder(context)
                        .setContentType("image/*")
                        .setShareFileUri(uri)//设置分享文件的Uri
                        .setTitle(title);
                Share2 share2 = builder.build();
                // Share2 builds and launches the share from the content type, Uri and title set on
                // the builder.
                share2.shareBySystem();
            } catch (Exception e){
                LogUtil.writeLog(TAG, "share wechatCircle exception.(" + e.toString() + ")");
            }
        }else{
            LogUtil.writeLog(TAG, "share wechatCircle params error.(file invalid)");
        }
    }
}
