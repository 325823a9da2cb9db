/*
 * Static helpers that choose a storage root, keep image, gif and db directories under it, and map
 * a URI and type code to a cache file name. The root is the app folder on external storage when
 * permission is held and storage is mounted and writable, otherwise the internal files directory.
 * The directory paths live in static fields that initDirs sets and the getters fill lazily.
 * trimCache keeps the gif directory under a size limit by deleting its oldest files on an RxJava
 * io thread, clearExpired ages out image files and clears two other caches, and the delete helpers
 * empty directories.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.wellatro.news.image.YdNetworkImageView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.zip.CRC32;

/**
 * 存放所有图片path, cache根据图像类型分别放在不同目录下.
 */

public class ImageCache {

	private static final String TAG = ImageCache.class.getSimpleName();

	/**
	 * Set by initDirs and null until then, which is how getImageDir and getGifDir know they must
	 * initialise.
	 */
	public static String imageDir = null;
	public static String gifDir = null;

	/**
	 * Set by initDirs; getDbPath reads it without initialising it first.
	 */
	public static String dbDir = null;

	public static String getInternalDir() {
		return ImageLoader.getContext().getFilesDir().getAbsolutePath();
	}

	/**
	 * Checks only the storage permission, not whether storage is mounted or writable; returns null
	 * without the permission.
	 */
	public static String getExternalRoot() {

		String dir = null;

		if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			File f = Environment.getExternalStorageDirectory();	
			dir = f.getAbsolutePath() + "/" + ImageLoader.getConfig().getAppDirName();
		}
		
		return dir;
	}
	
    public static boolean isExternalMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

	/**
	 * External storage is used only when permission is held and the storage is mounted and
	 * writable; otherwise the internal files directory is kept.
	 */
	public static String getRootDir() {
		// default root directory is internal
		String dir = getInternalDir();

		if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && isExternalMounted()) {
			File f = Environment.getExternalStorageDirectory();
			if (f != null && f.canWrite()) {
				dir = f.getAbsolutePath() + File.separator + ImageLoader.getConfig().getAppDirName();
			}
		}

		return dir;
	}

	/**
	 * Creates image, gif and db under the current root and overwrites all three static paths;
	 * mkdirs failures are not reported.
	 */
	public static void initDirs() {
		String root_dir = getRootDir();
		imageDir = root_dir + File.separator + "image";

		File imageFile = new File(imageDir);
		if (!imageFile.exists()) {
			imageFile.mkdirs();
		}

		gifDir = root_dir + File.separator + "gif";
		File gifFile = new File(gifDir);
		if (!gifFile.exists()) {
			gifFile.mkdirs();
		}

		dbDir = root_dir + File.separator + "db";
		new File(dbDir).mkdirs();
	}

	/**
	 * Makes the image, gif and db directories at start.
	 */
	public static void prepare() {
		initDirs();
	}

	public static String getDbPath(final String db_name) {
		// At or below ECLAIR_MR1, or with storage not mounted, the bare name is returned for the
		// caller to resolve.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 && isExternalMounted()) {
			return dbDir + File.separator + db_name;
		} else {
			return db_name;
		}

	}

	public static String getImageDir() {
		String result_dir = null;

		if (imageDir != null) {
			result_dir = imageDir;
		} else {
			initDirs();
			result_dir = imageDir;
		}
		return result_dir;
	}

	public static String getGifDir() {
		String result_dir = null;

		if (gifDir != null) {
			result_dir = gifDir;
		} else {
			initDirs();
			result_dir = gifDir;
		}
		return result_dir;
	}

	/**
	 * Example: type 3 gives <imageDir>/<crc32 hex>_s.
	 */
	public static String getImagePath(final String uri, final int type) {
		final String path_of_uri = getImageDir() + "/" + buildFileName(uri, type);
		
		return path_of_uri;
	}

	public static String getCachePath(final String uri, final int type) {
		return getImagePath(uri, type);
	}

	public static String getImageFilePath(final String uri, final int type) {
		return getImagePath(uri, type);
	}

	public static String getGifPath(final String uri, final int type) {
		final String path_of_uri = getGifDir() + "/" + buildFileName(uri, type);
		
		return path_of_uri;
	}
	
	/**
	 * Keeps trimCache from starting a second pass; set before the background work and cleared on
	 * the main thread when it finishes.
	 */
	private static boolean cleaning = false;
	
	/**
	 * 获取最大的gif缓存大小.
	 * @return 大小(bytes)
	 */
	private static long getMaxCacheSize() {
		StatFs statfs = new StatFs(getGifDir());
		long block_size = statfs.getBlockSize();
		return Math.min(100 * 1024 * 1024,
				(statfs.getAvailableBlocks() * block_size) / 8);
	}
	
	public static void trimCache() {
		if (cleaning) {
			return;
		}
		
		File f = new File(getGifDir());
		if (!f.exists() || !f.isDirectory()) {
			return;
		}
		final File[] files = f.listFiles();
		// The count comes from this one listing, and the background task deletes from this
		// snapshot rather than from a fresh listing.
		final int count = files.length;
		
		long size = 0;
		// Only top-level plain files count toward the size; subdirectories add nothing.
		for (File sf : files) {
			if (sf != null && sf.exists() && sf.isFile()) {
				size += sf.length();
			}
		}
		
		if (size <= getMaxCacheSize()) {
			return;
		}
		
		cleaning = true;
		
		// 执行裁剪
		Flowable.fromCallable(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				ArrayList<File> tmp_list = new ArrayList<File>(count);
				tmp_list.addAll(Arrays.asList(files).subList(0, count));
				// Sorts ascending by last-modified time so the oldest files come first.
				Collections.sort(tmp_list, new Comparator<File>() {
					public int compare(File lhs, File rhs) {
						long l = lhs.lastModified();
						long r = rhs.lastModified();
						return l < r ? -1 : (l == r ? 0 : 1);
					}
				});
				// Deletes the oldest two thirds using whole-number arithmetic: 10 files gives 10 /
				// 3 * 2 = 6, and 2 files gives 0.
				for (int i = 0; i < count / 3 * 2; ++i) {
					File file = tmp_list.get(i);
					if (file.exists()) {
						file.delete();
					}
				}
				
				return true;
			}
		}).subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Consumer<Boolean>() {
			@Override
			public void accept(@NonNull Boolean aBoolean) throws Exception {
				onDone(aBoolean);
			}
			
			public void onDone(@NonNull Boolean ok) throws Exception {
				cleaning = false;
			}
		});
	}
	
	/**
	 * 判断图片url是否来自自有图片服务器.
	 * @param img_url 图片url
	 * @return true 是
	 */
	public static boolean isOwnImageUrl(final String img_url) {
		// Matches by substring for two hosts and by prefix for two http patterns; a null url
		// throws NullPointerException.
		return img_url.contains("i1.images.example")
				|| img_url.contains("i3.images.example")
				|| img_url.startsWith("http://si")
				|| img_url.startsWith("http://static");
	}

	public static boolean isImageServerUrl(final String img_url) {
		return isOwnImageUrl(img_url);
	}

	public static boolean isYdImageUrl(final String img_url) {
		return isOwnImageUrl(img_url);
	}

	/**
	 * The name is the lowercase hex CRC32 of the URI, without leading zeros, plus a suffix chosen
	 * by type; unlisted types get "_t", and type 5 takes its suffix from YdNetworkImageView. A
	 * null or empty uri gives a null hash, which string concatenation turns into the text "null"
	 * before the suffix.
	 */
	public static final String buildFileName(String uri, int type) {
		String file_name = crc32Hex(uri);

		switch (type) {
		case 3:
			file_name += "_s";
			break;
		case 2:
			file_name += "_m";
			break;
		case 9:
			file_name += "_ml";
			break;
		case 1:
			file_name += "_l";
			break;
		case 7:
			file_name += "_p";
			break;
		case 8:
			file_name += "_q";
			break;
		case 6:
			file_name += "_n";
			break;
		case 0:
			file_name += "_o";
			break;
		case 5:
			file_name += YdNetworkImageView.getCustomizedImageSize();
			break;
		case 10:
			file_name += "_g";
			break;
		default:
			file_name += "_t";
			break;
		}

		return file_name;
	}

	private static String crc32Hex(String text) {
		String hex = null;
		if (text != null && text.length() >= 1) {
			CRC32 c32 = new CRC32();
			// The bytes use the platform default charset.
			c32.update(text.getBytes());
			hex = Long.toHexString(c32.getValue());
		}
		return hex;
	}

	/**
	 * Removes a directory's contents depth first and then the directory itself; a plain file
	 * passed in is left untouched, and only failed file deletions are logged.
	 */
	public static void deleteRecursive(File fileOrDirectory) {

		LogUtils.d(TAG, "Going to delete path:\n" + fileOrDirectory.getPath());

		if (fileOrDirectory.isDirectory()) {
			String[] children = fileOrDirectory.list();
			for (int i = 0; i < children.length; i++) {
				File currentFile = new File(fileOrDirectory, children[i]);
				if (currentFile.isDirectory()) {
					deleteRecursive(currentFile);
				} else {
					boolean ok = currentFile.delete();
					if (!ok) {
						LogUtils.d(TAG, "delete file failed:" + currentFile.getAbsolutePath());
					}
				}
			}
			fileOrDirectory.delete();
		}
	}

	/**
	 * Deletes only direct children; a subdirectory that is not empty stays, because File.delete
	 * fails on it.
	 */
	public static void deleteFilesIn(File fileOrDirectory) {

		LogUtils.d(TAG, "Going to delete files under path:" + fileOrDirectory.getPath());

		if (fileOrDirectory.isDirectory()) {
			String[] children = fileOrDirectory.list();
			for (int i = 0; i < children.length; i++) {
				File currentFile = new File(fileOrDirectory, children[i]);
				currentFile.delete();
			}
		}
	}
	
	public static void clearDir(String dirName) {
		String folder = getInternalDir() + "/" + dirName;
		deleteRecursive(new File(folder));
	}

	public static void clearImages() {

		String folder = getImageDir();

		deleteFilesIn(new File(folder));

	}

	/**
	 * Recurses into subdirectories; null, missing or unlistable paths count as 0.
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		if (file != null && file.exists()) {
			File fileList[] = file.listFiles();
			if (fileList != null) {
				for (int i = 0; i < fileList.length; i++) {
					if (fileList[i] != null) {
						if (fileList[i].isDirectory()) {
							size = size + getFolderSize(fileList[i]);

						} else {
							size = size + fileList[i].length();

						}
					}
				}
			}
		}
		return size;
	}

	/**
	 * 删除 lastEditTime 时间距有今已经 @param day 天 的文件
	 * 
	 * @param day
	 */
	public static void clearExpired(int day) {

		// Values below 1 are raised to 1, so the cutoff is at least one day back.
		if (day < 1) {
			day = 1;
		}

		// Example: day 3 gives 3600000 * 24 * 3 = 259200000 ms before now as the cutoff.
		final long milliseconds = 3600 * 1000L * 24 * day;

		final long currentTime = System.currentTimeMillis();
		final long expiredTime = currentTime - milliseconds;


		String folder = getImageDir();

		File fileFolder = new File(folder);
		if (fileFolder.isDirectory()) {

			// A folder ending in "splash" returns here and skips everything after, including the
			// database and gif clears.
			if (folder.endsWith("splash")) {
				return;
			}

			String[] children = fileFolder.list();

			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					File currentFile = new File(fileFolder, children[i]);
					if (!currentFile.isDirectory()) {
						if (currentFile.lastModified() < expiredTime) {
							currentFile.delete();
						}
					}
				}
			}
		}

		String[] files = ImageLoader.getContext().getFilesDir().list();

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File currentFile = new File(fileFolder, files[i]);
				// Only plain files whose names end in "_o", the suffix buildFileName gives type 0,
				// and that are older than the cutoff are deleted.
				if (!currentFile.isDirectory() && currentFile.getName().endsWith("_o")) {
					if (currentFile.lastModified() < expiredTime) {
						currentFile.delete();
					}
				}
			}
		}

		// Both caches are cleared whenever this point is reached, whatever the age of their
		// entries.
		ImageCacheDb.clearAll();
		GifCache.clearAll();
	}

	public static boolean hasPermission(String permission) {
		boolean ret = false;
		Context context = ImageLoader.getContext();
		// Below Android M permissions are granted at install, so the result is true; it is also
		// true when no context is available.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context == null || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			ret = true;
		}
		return ret;
	}
}
