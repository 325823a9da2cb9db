/*
 * Manages the signed-in user's profile picture. It decides whether the default image applies,
 * shows a cached image file, and starts a download when no usable cached file exists. After a
 * download or a local copy it posts a ShowEvent on the default EventBus. Cached images live at
 * ImageCache.getImagePath for the profile URL. copyProfileImage copies the local avatar file to
 * the path of a new URL and then points the account at that URL. It does this even when the copy
 * fails.
 */
package unnamed;

import com.android.volley.Response;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class ProfileImageUtils {

    public static String TAG = "AccountUtils";

    // 无帐号、帐号类型以HG_开头或没有头像地址时返回true
    public static boolean hasDefaultProfile() {
        UserInfo userInfo = GlobalDataCache.getInstance().getAccount();
        if (userInfo != null) {
            if (userInfo.username != null && userInfo.username.startsWith("HG_")) {
                return true;
            }
            return TextUtils.isEmpty(userInfo.profileUrl);
        }
        return true;
    }

    /**
     * Reads the account again without a null check. Its only caller, setProfileImage, runs it
     * after finding a non-null account. The listener posts a ShowEvent when the image has been
     * written to the cache path.
     */
    private static void downloadProfileImage() {
        String profileImageUrl = GlobalDataCache.getInstance().getAccount().profileUrl;
        LogUtils.d2(TAG, "downloadProfileImage url = " + profileImageUrl);
        String imagePath = ImageCache.getImagePath(profileImageUrl, 0);
        Response.Listener<Void> listener = new Response.Listener<Void>() {

            @Override
            public void onResponse(Void response) {
                EventBus.getDefault().post(new ShowEvent());
            }
        };
        new ImageWriteRequest(profileImageUrl, listener, null, imagePath);
    }

    /**
     * When no usable cached file exists, the view is left as it is and a download is started. Any
     * redraw happens after the ShowEvent.
     */
    public static void setProfileImage(ImageView imageView) {
        if (ProfileImageUtils.hasDefaultProfile()) {
            // The placeholder drawable depends on the AppConfig build flag.
            if (AppConfig.isXiaomiBuild) {
                imageView.setImageResource(R.drawable.profile_xiaomi_default);
            } else {
                imageView.setImageResource(R.drawable.profile_default);
            }
        } else {
            Bitmap bitmap = null;
            UserInfo userInfo = GlobalDataCache.getInstance().getAccount();

            if (userInfo != null) {
                String imagePath = ImageCache.getImagePath(userInfo.profileUrl, 0);

                File file = new File(imagePath);
                if (file.exists()) {
                    bitmap = decodeBitmap(imagePath);
                }

                // A null bitmap covers both a missing file and a file that failed to decode.
                // decodeBitmap deletes a file whose decode throws.
                if (bitmap == null) {
                    downloadProfileImage();
                } else {
                    LogUtils.d2(TAG, "setProfileImage has cache");
                    showBitmap(imageView, bitmap);
                }
            }
        }
    }

    /**
     * 获取本地头像文件路径
     */
    public static String getAvatarPath() {
        return getCacheDirPath() + "/avatar.jpg";
    }

    /**
     * 外部存储无则取内部的存储(兼容方案)
     */
    private static String getCacheDirPath() {
        Context context = HipuApplication.getInstanceApplication().getBaseContext();
        String cachePath = "";
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.GINGERBREAD)
        {
            try {
                // From Gingerbread up, external storage is used when it is mounted or when it is
                // not removable. If getExternalCacheDir returns null, the NullPointerException
                // falls back to the internal cache directory.
                cachePath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable() ? context.getExternalCacheDir().getPath()
                        : context.getCacheDir().getPath();
            } catch (NullPointerException e) {
                cachePath = context.getCacheDir().getPath();
            }
        } else {
            // Below Gingerbread, a NullPointerException is caught without setting a fallback, so
            // cachePath stays "".
            try {
                cachePath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? context.getExternalCacheDir().getPath()
                        : context.getCacheDir().getPath();
            } catch (NullPointerException e) {
            }
        }
        return cachePath;
    }

    /**
     * 解码Bitmap，有错返回null，坏文件就删除
     */
    private static Bitmap decodeBitmap(String path) {
        Bitmap bitmap = null;
        try {
            bitmap = NBSBitmapFactoryInstrumentation.decodeFile(path);
        } catch (Exception e) {
            File badBitmapFile = new File(path);
            badBitmapFile.delete();
        }
        return bitmap;
    }

    private static void showBitmap(ImageView imageView, Bitmap bitmap) {
        if (imageView != null && bitmap != null) {
            // The decoded bitmap is passed through BitmapBlurUtil.transform before it is shown.
            Bitmap newBitmap = BitmapBlurUtil.transform(bitmap);
            imageView.setImageBitmap(newBitmap);
        }
    }

    /**
     * 拷贝头像文件
     */
    public static void copyProfileImage(String imageUrl) {
        UserInfo userInfo = GlobalDataCache.getInstance().getAccount();
        LogUtils.d2(TAG, "copyProfileImage step1");
        if (TextUtils.isEmpty(imageUrl) || imageUrl.equals(userInfo.profileUrl)) {
            return;
        }

        try {
            ProfileImageUtils.copyFile(ProfileImageUtils.getAvatarPath(), ImageCache.getImagePath(imageUrl, 0));
            LogUtils.d2(TAG, "copyProfileImage step2");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            userInfo.profileUrl = imageUrl;
            userInfo.save();
            LogUtils.d2(TAG, "copyProfileImage step3");
            EventBus.getDefault().post(new ShowEvent());
        }
    }

    /**
     * Copy the file from srcPath to destPath.
     *
     * @throws java.io.IOException if the copy fail
     */
    public static void copyFile(String srcPath, String destPath) throws IOException {
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(destPath)) {
            return;
        }
        File srcFile = new File(srcPath);
        File destFile = new File(destPath);

        if (!srcFile.exists() || !srcFile.isFile() || !srcFile.canRead()) {
            return;
        }

        if (destFile.getParentFile() != null && !destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }

        FileInputStream is = new FileInputStream(srcPath);
        FileOutputStream os = new FileOutputStream(destPath);
        try {
            copyStream(is, os, srcFile.length());
        } catch (IOException e) {
            if (destFile != null && destFile.exists()) {
                destFile.delete();
            }
            throw e;
        }
    }

    /**
     * Copies in 4096-byte chunks. An expectedLength of zero or less skips the length check. For
     * example, a 10000-byte source is read as 4096 + 4096 + 1808 = 10000 bytes, which matches. A
     * shorter count throws after the data has been flushed.
     */
    private static void copyStream(InputStream is, OutputStream os, long expectedLength) throws IOException {
        if (is == null || os == null) {
            return;
        }

        BufferedInputStream bufferedInput = new BufferedInputStream(is);
        BufferedOutputStream bufferOutput = new BufferedOutputStream(os);
        try {
            byte[] buffer = new byte[4096];
            int len = 0;
            int totalBytes = 0;
            while ((len = bufferedInput.read(buffer)) != -1) {
                bufferOutput.write(buffer, 0, len);
                totalBytes += len;
            }

            bufferOutput.flush();

            if (expectedLength > 0 && totalBytes != expectedLength) {
                throw new IOException("copy is not completed");
            }
        } finally {
            if (bufferedInput != null) {
                bufferedInput.close();
            }
            if (bufferOutput != null) {
                bufferOutput.close();
            }
        }
    }

}
