/*
 * Static helpers for the launcher: fullscreen window flags, manifest meta-data lookup and updating
 * the game's resources. preloadGame keeps the version JSON in strContent, then downloadGameRes
 * fetches the zip on a new thread and reports progress through the shared percent field. On
 * success, unzip extracts the zip next to itself, deletes it, rewrites _version.json from
 * strContent and tells the game "updateover". The game folder and the version file both come from
 * getFileDirByUrl applied to gameUrl under a per-package directory, so they match.
 */
package org.egret.launcher.JianShengSdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

@SuppressLint("InlinedApi")
class Utils {
	/**
	 * Latest download percentage, written by the download thread and read later by the timer
	 * tasks.
	 */
	private static double percent;
	/**
	 * Version JSON saved by preloadGame and written out by unzip; it stays null until preloadGame
	 * sees a non-empty version.
	 */
	private static String strContent;
	private static final String gameUrl = "http://cdn.example/client/native/index.html";

	/**
	 * 隐藏虚拟按键
	 * */
	@SuppressLint("InlinedApi")
	static void hideNavigationKeys(Activity appActivity) {
		// From KitKat on, sticky immersive mode is used, so bars shown by a swipe hide again;
		// older versions fall back to low profile.
		int uiOption;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		else{
			uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LOW_PROFILE;
		}
		appActivity.getWindow().getDecorView().setSystemUiVisibility(uiOption);
	}

	/**
	 * requestWindowFeature only takes effect before the activity's content is set, so this must be
	 * called before setContentView.
	 */
	static void hideNavigation(Activity appActivity) {
		Window win = appActivity.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE;
		win.setAttributes(lp);
		appActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * 读取AndroidManifest文件配置属性
	 */
	static String getMetaData(final Activity activity, final String metaKey) {
        // Returns null when the package lookup fails or the key is absent; toString turns
        // non-string meta-data such as numbers into text.
        Object value;
        try {
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(
            		activity.getPackageName(), PackageManager.GET_META_DATA);
            value = ai.metaData.get(metaKey);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            value = null;
        }
		if (null != value) {
			return value.toString();
		} else {
			return null;
		}
	}

	/**
	 * 功能：把字符串用unicode表示 StringBuilder()和StringBuffer之间的最大不同在于StringBuilder
	 * 的方法不是线程安全的(不能同步访问)
	 */
	static String chineseToUnicode(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if ((ch >= 19968) && (ch <= 171941)) {
				sb.append("\\u" + Integer.toHexString(ch));
			} else {
				sb.append(s.charAt(i));
			}
		}
		return sb.toString();
	}
	static void downloadGameRes(final MainActivity appActivity, final String pakUrl, final String filePath) {
		// "game.zip" is appended directly, so filePath must end with a separator; preloadGame
		// passes a path ending in '/'.
		String tempFilePath = filePath + "game.zip";
		final File tempFile = new File(tempFilePath);
		
		// Deleting first matters because the stream below opens in append mode.
		if (tempFile.exists()) {
			//如果游戏压缩包已存在，先删除
			final boolean deleted = tempFile.delete();
			Log.e("Utils", "downloadGameRes：tempFile is delete" + deleted);
		}
		Runnable r = new Runnable() {
			public void run() {
				boolean result = false;
				HttpURLConnection connection = null;
				InputStream iStream = null;
				FileOutputStream fileOutputStream = null;
				try {
					URL url = new URL(pakUrl);
					connection = (HttpURLConnection) url.openConnection();
					double contentLength = connection.getContentLength();
					int responseCode = connection.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						iStream = connection.getInputStream();
						fileOutputStream = new FileOutputStream(tempFile, true);
						if (iStream != null) {
							byte[] buffer = new byte[4096];

							int bytesRead = 0;
							int count = 0;
							// A single Timer thread runs all the progress tasks in order.
							final Timer timer = new Timer();

							while ((bytesRead = iStream.read(buffer)) != -1) {
								count += bytesRead;
								double progress = count;
								// For example, a contentLength of 8192 after one 4096-byte read
								// gives 50.0, floored to 50.
								progress = (progress / contentLength) * 100;
								percent = Math.floor(progress);
								// Each chunk schedules a report 200 ms later that reads percent
								// when it runs, so it sends the latest value rather than the value
								// at scheduling time.
								timer.schedule(new TimerTask() {
									public void run() {
										appActivity.nativeLauncher.callExternalInterface("download", percent+"");
									}
								}, 200);
								// 写数据
								fileOutputStream.write(buffer, 0, bytesRead);
							}
						}
					} else {
						// A non-200 reply goes to the same handler as network errors: it is
						// logged, a toast is shown on the UI thread, and no unzip follows.
						throw new IOException("response code " + responseCode);
					}
					result = true;
				} catch (IOException e) {
					Log.e("Utils", "exception: " + e.getMessage());
					appActivity.runOnUiThread(new Runnable() { public void run() {Toast.makeText(appActivity, "网络连接出现问题，请退出重试", Toast.LENGTH_LONG).show();} });
				} finally {
					try {
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						if (iStream != null) {
							iStream.close();
						}
						if (connection != null) {
							connection.disconnect();
						}
					} catch (Exception e2) {
						e2.printStackTrace();
						// A failure while closing returns before the unzip step, even if the
						// download finished.
						return;
					}
				}
				if (result) {
					unzip(appActivity, tempFile);
				}
			}
		};
		Thread t = new Thread(r);
		t.start();
	}
	/**
	 * Extracts into the zip's own folder; if extraction throws, the zip is kept and the game is
	 * not told "updateover".
	 */
	static void unzip(final MainActivity appActivity, File file) {
		String gamePath = file.getParent()+"/";
		try {
			Log.e("Utils", "zipfile:" + file.getPath()+"||"+gamePath);
			unZipFolder(file.getPath(), gamePath);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		file.delete();
		String basepath = "/sdcard/.a-egret/" + appActivity.getPackageName()
				+ "_100/";
		String versionPath = basepath + getFileDirByUrl(gameUrl);
		File versionFile = new File(versionPath + "/_version.json");
		// strContent is null until an update gives a version; until then no version file is written.
		if (strContent != null) {
			try {
				if (!versionFile.exists()) {
					versionFile.createNewFile();
				}
				// Mode "rwd" writes each change through to storage; seek and setLength(0) empty
				// the old file, so a shorter version JSON leaves no trailing bytes.
				RandomAccessFile raf = new RandomAccessFile(versionFile, "rwd");
				try {
					raf.seek(0);
					raf.setLength(0);
					raf.write(strContent.getBytes());
				} finally {
					raf.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		Log.e("Utils", "updateover:" );
		appActivity.nativeLauncher.callExternalInterface("updateover", "");
	}

	/**
	 * content must be JSON with string fields "version" and "packageUrl"; if either is missing or
	 * content does not parse, the exception is logged, strContent stays as it was, and the
	 * download still starts.
	 */
	static void preloadGame(final MainActivity appActivity, final String pakUrl, String content) {
		String basepath = "/sdcard/.a-egret/" + appActivity.getPackageName() + "_100/";
		String gamePath = basepath + getFileDirByUrl(gameUrl);
		File gameDir = new File(gamePath);
		if (!gameDir.exists()) {
			gameDir.mkdirs();
		}
		try {
			JSONObject json = new JSONObject(content);
			String version = json.getString("version");
			json.getString("packageUrl");
			Log.e("Utils", "preloadGame version: " + version);
			if (!"".equals(version)) {
				strContent = content;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Utils", "exception: " + e.toString());
		}
		Utils.downloadGameRes(appActivity, pakUrl, gamePath);
	}

	static String getFileDirByUrl(String str) {
		int index = str.lastIndexOf('/');
		String trimStr = str.substring(0, index + 1);
		return trimStr.replaceFirst("://", "/").replace(":", "#0A");
	}

	/**
	 * Each entry path goes through entryFile, so an entry that resolves outside outPathString,
	 * such as "../x", throws IOException and stops extraction; existing files are overwritten.
	 */
	static void unZipFolder(String zipFileString, String outPathString) throws Exception {
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
		ZipEntry zipEntry;
		String szName = "";
		while ((zipEntry = inZip.getNextEntry()) != null) {
			szName = zipEntry.getName();
			if (zipEntry.isDirectory()) {
				// strip the trailing separator to get the folder name
				szName = szName.substring(0, szName.length() - 1);
				File folder = entryFile(outPathString, szName);
				folder.mkdirs();
			} else {
				Log.e("", outPathString + File.separator + szName);
				File file = entryFile(outPathString, szName);
				if (!file.exists()) {
					Log.e("", "Create the file:" + outPathString + File.separator + szName);
					// Parent folders are created here because a file entry may come before its
					// folder entry, or have none.
					file.getParentFile().mkdirs();
					file.createNewFile();
				}
				// 获取文件的输出流
				FileOutputStream out = new FileOutputStream(file);
				int len;
				byte[] buffer = new byte[1024];
				// 读取（字节）字节到缓冲区
				while ((len = inZip.read(buffer)) != -1) {
					// 从缓冲区（0）位置写入（字节）字节
					out.write(buffer, 0, len);
					out.flush();
				}
				out.close();
			}
		}
		inZip.close();
	}

	/**
	 * Compares canonical paths so that ".." segments and links are resolved before the check; the
	 * target may be the base itself or anything under it.
	 */
	private static File entryFile(String outPathString, String szName) throws IOException {
		String basePath = new File(outPathString).getCanonicalPath();
		File file = new File(outPathString + File.separator + szName);
		String target = file.getCanonicalPath();
		if (!target.equals(basePath) && !target.startsWith(basePath + File.separator)) {
			throw new IOException("Zip entry is outside of the target dir: " + szName);
		}
		return file;
	}
}
