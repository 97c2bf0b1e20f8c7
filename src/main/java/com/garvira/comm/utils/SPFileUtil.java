/*
 * Static helpers for external, private and asset storage. They locate storage roots, read and
 * write bytes and serialized objects, and copy files and directory trees. They also load assets as
 * text, drawables or bitmaps, read APK archive metadata, check keystore files, dump this process's
 * logcat and request storage permission. Most methods catch their own exceptions and report
 * failure through a null, false, empty or partial result instead of throwing. Several paths are
 * built from getSdCardPath, which returns null when no external storage is mounted.
 */
package com.garvira.comm.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.garvira.PLog;
import com.garvira.comm.app.SPApplication;
import com.garvira.comm.entry.SPApkInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;

public class SPFileUtil {
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	@SuppressLint("InlinedApi")
	private static String[] PERMISSIONS_STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/**
	 * Runs on a new thread. It first deletes any old dump, so the existence check afterwards
	 * reflects only this run. It then copies the output of logcat -d, filtered to this process id,
	 * into the file.
	 */
	public static void dumpLogcat(final String filename, final SPRunnable<String> postTask) {
		(new Thread() {
			@Override
			public void run() {
				String fullname = new File(SPFileUtil.getSdCardPath() + "/" + filename).getAbsolutePath();
				new File(fullname).delete();
				try {
					int pid = android.os.Process.myPid();
					java.lang.Process process = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "--pid=" + pid });
					BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(process.getInputStream()));
					PrintWriter pw = new PrintWriter(fullname);
					String line;
					while ((line = bufferedReader.readLine()) != null) {
						pw.println(line);
					}
					pw.close();
					bufferedReader.close();
				} catch (Exception ex) {						
				}	
				if (postTask != null) {
					// The post task receives the full path when the file exists, or null
					// otherwise, and is handed to SPIntentUtil.runOnMainThread with 10 as its
					// second argument.
					postTask.setUserObject(new File(fullname).exists() ? fullname : null);
					SPIntentUtil.runOnMainThread(postTask, 10);
				}
			}
		}).start();
	}

	public static String getSdCardPath() {
		// Both a writable and a read-only mount count as available; any other state yields null.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		boolean sdCardReadOnly = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
		if (sdCardExist || sdCardReadOnly) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return null;
	}

	public static String getExtSdCardPath(Context ctx) {
		try {
			boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			boolean sdCardReadOnly = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
			if (!sdCardExist && !sdCardReadOnly) {
				return null;
			}
			String defSDcard = Environment.getExternalStorageDirectory().getAbsolutePath();
			// Entries under /storage are tried first. The primary storage is skipped, as is any
			// directory whose path is a prefix of it, such as /storage/emulated for
			// /storage/emulated/0. The first readable directory left is returned.
			File[] sdcards = (new File("/storage/")).listFiles();
			if (sdcards != null) {
				for (File f : sdcards) {
					String sdcard = f.getAbsolutePath();
					if (sdcard.equalsIgnoreCase(defSDcard))
						continue;
					if (!defSDcard.startsWith(sdcard))
						if (f.isDirectory() && f.canRead())
							return f.getAbsolutePath();
				}
			}
			List<String> loc = new ArrayList<String>();
			loc.add("/storage/extSdCard");
			loc.add("/mnt/external_sd");
			loc.add("/mnt/ext_sd");
			loc.add("/mnt/external");
			loc.add("/mnt/extSdCard");
			loc.add("/mnt/sdcard2");	
			// On API 19 and later, the second app-specific external files directory, which lies on
			// secondary storage when present, is added to the candidates.
			if (ctx != null && Build.VERSION.SDK_INT >= 19) {
				File[] com = probeStorage(ctx);
				if (com != null && com.length > 1 && com[1] != null) {
					loc.add(com[1].getAbsolutePath());
				}
			}
			for (String sdcard : loc) {
				File f = new File(sdcard);
				// canWrite alone is not relied on: a uniquely named test directory is created and
				// removed, and only a successful create returns the candidate.
				if (f.isDirectory() && f.canWrite()) {
					f = new File(sdcard, ".test_" + System.currentTimeMillis());
					f.delete();
					boolean canWrite = f.mkdirs();
					f.delete();
					if (canWrite)
						return sdcard;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}	
	@TargetApi(19)
	public static File[] probeStorage(Context ctx) {
		if (Build.VERSION.SDK_INT >= 19) {
			return ctx.getExternalFilesDirs(null);
		} else
			return null;
	}	

	public static String realpath(String source) {
		if (!TextUtils.isEmpty(source))
			return new File(source).getPath();
		return source;
	}

	public static String getMimeType(String path) {
		if (!TextUtils.isEmpty(path) && path.startsWith("/")) {
			path = "file://" + path;
		}
		String extension = MimeTypeMap.getFileExtensionFromUrl(path);
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		return mimeType == null ? "text/html" : mimeType;
	}

	public static boolean appendFile(String path, byte[] bytes) {
		return appendFile(path, bytes, 0, bytes.length);
	}

	public static boolean appendFile(String path, byte[] bytes, int offset, int count) {
		try {
			File recordfile = new File(path);
			if (!recordfile.exists())
				recordfile.createNewFile();
			// Mode rwd writes file content synchronously to the device. Seeking to the current
			// length turns the write into an append.
			RandomAccessFile raf = new RandomAccessFile(recordfile, "rwd");
			raf.seek(recordfile.length());
			// A count of 0 means the rest of the array from offset; for example, offset 4 of a
			// 10-byte array writes 6 bytes.
			if (count == 0)
				count = bytes.length - offset;
			raf.write(bytes, offset, count);
			raf.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static String readAssetsText(Context ctx, String fname) {
		// The bytes are decoded with the platform default charset, and a missing asset yields an
		// empty string.
		return readAssetsBin(ctx, fname).toString();
	}

	/**
	 * On a read failure the exception is dropped and the bytes read so far, possibly none, are
	 * returned; the result is never null.
	 */
	public static ByteArrayOutputStream readAssetsBin(Context ctx, String fname) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		InputStream is = null;
		try {
			is = ctx.getAssets().open(fname);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buf = new byte[1024];
			int len;
			while (-1 != (len = bis.read(buf)))
				bos.write(buf, 0, len);
			bis.close();
		} catch (Exception e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					PLog.v(e);
				}
			}
		}
		return bos;
	}

	public static Drawable readAssetsDrawable(Context ctx, String fname) {
		try {
			return Drawable.createFromStream(ctx.getAssets().open(fname), null);
		} catch (Exception e) {
			return null;
		}
	}

	public static Bitmap readAssetsBitmap(Context ctx, String fname) {
		try {
			return BitmapFactory.decodeStream(ctx.getAssets().open(fname));
		} catch (Exception e) {
			return null;
		}
	}

	public static Bitmap readAssetsBitmapWithSize(Context ctx, String fname, int width, int height) {
		Bitmap rtn = null;
		try {
			Bitmap tmp = readAssetsBitmap(ctx, fname);
			if (tmp == null)
				return rtn;
			// An asset that already has the requested size is returned as is. Otherwise a scaled
			// copy is made and the source bitmap is recycled. Any failure returns null.
			if (tmp.getWidth() == width && tmp.getHeight() == height)
				return tmp;
			rtn = Bitmap.createScaledBitmap(tmp, width, height, true);
			try {
				tmp.recycle();
			} catch (Exception e2) {
			}
		} catch (Exception e) {
		}
		return rtn;
	}

	public static SPApkInfo loadApkInfo(PackageManager pm, String fullname) {
		SPApkInfo info = new SPApkInfo();
		info.apkpath = fullname;
		loadApkInfo(info, pm);
		return info;
	}

	public static void loadApkInfo(SPApkInfo info, PackageManager pm) {
		// If the archive cannot be parsed, the exception is swallowed and info keeps whatever
		// fields it already had.
		try {
			String apkPath = info.apkpath;
			PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, 0);
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			// Pointing publicSourceDir at the archive path lets loadLabel and loadIcon read
			// resources from the uninstalled APK.
			appInfo.publicSourceDir = apkPath;
			info.pkgname = appInfo.packageName;
			info.appname = appInfo.loadLabel(pm).toString();
			info.icon = appInfo.loadIcon(pm);
			info.desc = appInfo.loadDescription(pm);
			if (info.desc == null)
				info.desc = "";
		} catch (Exception e) {
		}
	}

	/**
	 * Replaces the file's contents. Failures are logged rather than thrown, so the caller gets no
	 * signal.
	 */
	public static void writeFile(String uri, byte[] data) {
		try {
			FileOutputStream out = new FileOutputStream(uri);
			out.write(data);
			out.close();
		} catch (Exception e) {
			PLog.i(e.getLocalizedMessage());
			PLog.v(e);
		}
	}

	/**
	 * Returns whatever was read: an empty array when the file cannot be opened.
	 */
	public static byte[] readFile(String uri) {
		InputStream is = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			is = new FileInputStream(uri);
			byte[] buf = new byte[1024];
			int len = 0;
			while (-1 != (len = is.read(buf)))
				bos.write(buf, 0, len);
			is.close();
		} catch (Exception e) {
			PLog.i(e.getLocalizedMessage());
			PLog.v(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ex) {
					PLog.i(ex.getLocalizedMessage());
					PLog.v(ex);
				}
			}
		}
		return bos.toByteArray();
	}

	public static void writeObject(Context context, String fname, Object obj) {
		// A null object is skipped, so any earlier file of that name stays. Otherwise MODE_PRIVATE
		// replaces the app-private file.
		if (obj != null) {
			try {
				final FileOutputStream outstream = context.openFileOutput(fname, Context.MODE_PRIVATE);
				final ObjectOutputStream out = new ObjectOutputStream(outstream);
				out.writeObject(obj);
				out.close();
				outstream.close();
			} catch (Exception e) {
				PLog.v(e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T readObject(Context context, String fname) {
		FileInputStream instream = null;
		try {
			instream = context.openFileInput(fname);
			final ObjectInputStream in = new ObjectInputStream(instream);
			return (T) in.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			PLog.v(e);
		} finally {
			if (instream != null) {
				try {
					instream.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	public static void deletePrivateFile(Context context, String fname) {
		try {
			context.deleteFile(fname);
		} catch (Exception e) {
		}
	}

	public static void copyFileOrDirectory(String filename, String topath) {
		try {
			File srcPath = new File(filename);
			// The source keeps its own name under topath; for example, copying /a/b to /x writes
			// b's files below /x/b. Directories are created only through the files they contain.
			File desPath = new File(topath, srcPath.getName());
			if (srcPath.isDirectory()) {
				for (String s : srcPath.list()) {
					copyFileOrDirectory(new File(srcPath, s).getPath(), desPath.getPath());
				}
			} else {
				copyFile(srcPath, desPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void copyFile(File src, File dest) {
		FileChannel inChannel = null, outChannel = null;
		FileInputStream sc = null;
		FileOutputStream dc = null;
		try {
			PLog.v("copyFile %s -> %s", src.getAbsolutePath(), dest.getAbsolutePath());
			// Parent directories are created first. An existing target is deleted, and the output
			// stream below creates it afresh.
			if (!dest.getParentFile().exists())
				dest.getParentFile().mkdirs();
			if (dest.exists())
				dest.delete();
			else
				dest.createNewFile();
			sc = new FileInputStream(src);
			dc = new FileOutputStream(dest);
			inChannel = sc.getChannel();
			outChannel = dc.getChannel();
			// Copies inChannel.size() bytes into the target from position 0, and errors are
			// swallowed. Each stream and channel is closed on its own, so one failed close does
			// not skip the rest.
			outChannel.transferFrom(inChannel, 0, inChannel.size());
		} catch (Exception e) {
		} finally {
			if (inChannel != null)
				try {
					inChannel.close();
				} catch (Exception e) {
				}
			if (outChannel != null)
				try {
					outChannel.close();
				} catch (Exception e) {
				}
			if (sc != null)
				try {
					sc.close();
				} catch (Exception e) {
				}
			if (dc != null)
				try {
					dc.close();
				} catch (Exception e) {
				}
		}
	}

	public static boolean checkKeyStoreCertFile(String fileName, String password) {
		try {
			String ksType = KeyStore.getDefaultType();
			// Files ending in .pfx or .p12 are read as PKCS12; all others use the default keystore
			// type.
			if (fileName.endsWith(".pfx") || fileName.endsWith(".p12")) {
				ksType = "PKCS12";
			}
			KeyStore ks = KeyStore.getInstance(ksType);
			FileInputStream inputStream = new FileInputStream(new File(fileName));
			ks.load(inputStream, password.toCharArray());
			inputStream.close();
			// Loading checks the store password, and initialising the key manager checks that the
			// keys open with the same password. Any exception makes the result false.
			KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
			keyManagerFactory.init(ks, password.toCharArray());
			return true;
		} catch (Exception e) {	
			return false;
		}
	}
	
	public static void verifyStoragePermissions(Activity activity) {
		int SDK_VERSION = 0;
		try {
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(
					SPApplication.getPkgName(activity), 0);
			// If the lookup fails, the target SDK stays at 0, which skips the request below.
			SDK_VERSION = appInfo != null ? appInfo.targetSdkVersion : 0;
		} catch (Exception e) {
		}
		// The request is made only when the app targets above 22 and the device runs above API 21.
		// The outcome arrives with request code 1 in the activity's onRequestPermissionsResult.
		if (SDK_VERSION > 22 && Build.VERSION.SDK_INT > 21) {
			// Check if we have write permission
			try {
				int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (permission != PackageManager.PERMISSION_GRANTED) {
					// We don't have permission so prompt the user
					ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
				}
			} catch (Throwable e) {
			}
		}
	}
}
