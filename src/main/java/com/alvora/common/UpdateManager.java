/*
 * Checks a server for a newer build and, if it finds one, downloads it and opens it for
 * installation. checkAppUpdate reads the JSON reply on a worker thread and stores versionName,
 * content and apkUrl in fields. The main-looper handler then shows the notice dialog, whose
 * confirm button opens the progress dialog and starts a second worker that streams apkUrl into
 * apkFile. The workers reach the UI only through handler messages. Each step reads the fields the
 * step before it set, so the steps must run in that order on the one shared instance.
 */
package com.alvora.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvora.info.Constants;
import com.alvora.net.UrlConnect;
import com.ralvomex.alvora.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Checks Constants.down_url for a newer version, offers it, downloads the apk and starts its
 * install.
 */
public class UpdateManager {

	/**
	 * Message codes from the worker threads to the handler: the first three report the version
	 * check, the last three the download.
	 */
	private static final int CHECK_NEW = 1;
	private static final int CHECK_NONE = 0;
	private static final int CHECK_FAIL = -1;
	private static final int DOWN_PROGRESS = 2;
	private static final int DOWN_OVER = 3;
	private static final int DOWN_FAIL = 4;

	private static UpdateManager updateManager;

	private Context mContext;
	private boolean isShowMsg;
	private int curVersionCode;
	private String versionName;
	private String content;
	private String apkUrl;
	private File apkFile;
	private boolean interceptFlag;

	private AlertDialog downloadDialog;
	private ProgressBar mProgress;
	private TextView mProgressText;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_NEW:
				showNoticeDialog();
				break;
			case CHECK_NONE:
				// isShowMsg only silences the already-latest toast; a failed check is reported
				// either way.
				if (isShowMsg) {
					Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
				}
				break;
			case CHECK_FAIL:
				Toast.makeText(mContext, "检查更新失败：" + Constants.time_out,
						Toast.LENGTH_SHORT).show();
				break;
			case DOWN_PROGRESS:
				// arg1 carries the percent, from 0 to 100.
				mProgress.setProgress(msg.arg1);
				mProgressText.setText(msg.arg1 + "%");
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_FAIL:
				downloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败：" + Constants.time_out,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	public void checkAppUpdate(Context context, boolean isShowMsg) {
		// The context and the flag live in fields, so each call replaces those of the previous
		// call on the shared instance.
		this.mContext = context;
		this.isShowMsg = isShowMsg;
		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					curVersionCode = mContext.getPackageManager().getPackageInfo(
							mContext.getPackageName(), 0).versionCode;
					JSONObject json = new JSONObject(readText(Constants.down_url));
					// Any result other than "0", a missing key, an unparsable versionCode or an
					// "error" reply from readText lands in the catch and becomes CHECK_FAIL.
					if (!"0".equals(json.getString("result"))) {
						throw new Exception("result " + json.getString("result"));
					}
					JSONObject data = json.getJSONObject("data");
					// The version code arrives as a string and is trimmed before parsing; only a
					// strictly greater code counts as new.
					int code = Integer.parseInt(data.getString("versionCode").trim());
					versionName = data.optString("versionName");
					content = data.optString("content");
					apkUrl = data.getString("url");
					msg.what = code > curVersionCode ? CHECK_NEW : CHECK_NONE;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = CHECK_FAIL;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	private static String readText(String url) throws Exception {
		String text = UrlConnect.getUrlData(url);
		if ("error".equals(text)) {
			throw new Exception("no answer from " + url);
		}
		return text;
	}

	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage("发现新版本 " + versionName + "\n" + content);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.update_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mProgressText = (TextView) v.findViewById(R.id.update_progress_text);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在下载新版本");
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				interceptFlag = true;
			}
		});
		builder.setCancelable(false);
		downloadDialog = builder.create();
		downloadDialog.show();
		// Reset for each download, so an earlier cancel does not stop this one.
		interceptFlag = false;
		File dir = mContext.getExternalFilesDir(null);
		// Falls back to internal storage when getExternalFilesDir returns null.
		if (dir == null) {
			dir = mContext.getFilesDir();
		}
		apkFile = new File(dir, "update.apk");
		new Thread(new Runnable() {
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					conn.setConnectTimeout(UrlConnect.CONNECT_TIMEOUT);
					conn.setReadTimeout(UrlConnect.READ_TIMEOUT);
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apkFile);
					byte[] b = new byte[4096];
					int count = 0;
					int n;
					int last = -1;
					// The loop sees a cancel only before its next read, so one more 4096-byte
					// chunk may already be written.
					while (!interceptFlag && (n = in.read(b)) != -1) {
						out.write(b, 0, n);
						count += n;
						// Long arithmetic keeps the product from overflowing: 1,500,000 of
						// 3,000,000 bytes gives 150,000,000 / 3,000,000 = 50. An unknown length
						// (-1) keeps progress at 0.
						int progress = length > 0 ? (int) (count * 100L / length) : 0;
						// Only changes in percent are posted, so at most 101 progress messages go
						// out.
						if (progress != last) {
							last = progress;
							handler.obtainMessage(DOWN_PROGRESS, progress, 0).sendToTarget();
						}
					}
					out.close();
					in.close();
					// After a cancel the partial file stays on disk and no install starts.
					if (!interceptFlag) {
						handler.sendEmptyMessage(DOWN_OVER);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(DOWN_FAIL);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets startActivity work when mContext is not an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
