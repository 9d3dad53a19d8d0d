/*
 * Asks the user whether to download an APK, downloads it on a background thread into the external
 * download directory while a progress dialog shows, then hands the file to the system installer.
 * The worker thread only writes the progress field and posts DOWN_UPDATE, DOWN_OVER or DOWN_FAIL.
 * mHandler updates the bar, dismisses the dialog, and installs the file or reports the failure.
 * The calls run in order: checkUpdateInfo, then on confirmation showDownloadDialog, downloadApk
 * and installApk.
 */
package com.hx.ecity.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.hx.ecity.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载并安装apk
 */
public class UpdateManager {
	/**
	 * Message codes that downloadApk posts to mHandler.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;

	private Context mContext;
	private String apkUrl;
	private String fileName;
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	/**
	 * Percent done, from 0 to 100, written by the download thread; each DOWN_UPDATE shows the
	 * latest value.
	 */
	private int progress;

	/**
	 * Handler() binds to the Looper of the thread that constructs UpdateManager, so construction
	 * must happen on a thread with a Looper, normally the main one.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_FAIL:
				downloadDialog.dismiss();
				new AlertDialog.Builder(mContext).setTitle("提示")
						.setMessage("下载失败，请稍后再试！")
						.setPositiveButton("确定", null).show();
				break;
			}
		}
	};

	public UpdateManager(Context context, String url, String fileName) {
		this.mContext = context;
		this.apkUrl = url;
		this.fileName = fileName;
	}

	/**
	 * 询问是否下载
	 */
	public void checkUpdateInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件下载");
		String message = "是否下载" + fileName + "？";
		// The Global remark line is appended to the prompt only for the file named by
		// Global.remoteFileName.
		if (fileName.equals(Global.remoteFileName)) {
			message += "\n" + Global.remark;
		}
		builder.setMessage(message);
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", null);
		builder.create().show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		downloadDialog = new AlertDialog.Builder(mContext).setTitle("正在下载")
				.setView(v).setCancelable(false).create();
		downloadDialog.show();
		new Thread(new Runnable() {
			public void run() {
				downloadApk();
			}
		}).start();
	}

	private File apkFile() {
		// The path is the external storage root, then Global.downloadDir, then fileName;
		// downloadApk and installApk both call this, so they agree on the file.
		return new File(Environment.getExternalStorageDirectory() + Global.downloadDir, fileName);
	}

	private void downloadApk() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			// This is -1 when the server sends no length, and then progress stays 0.
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			File file = apkFile();
			// Creates the target directory if it does not exist yet.
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int count = 0;
			int numread;
			while ((numread = is.read(buf)) > 0) {
				fos.write(buf, 0, numread);
				count += numread;
				// Percent from the bytes read so far; for example, 2048 of 8192 gives 0.25 × 100 =
				// 25. Float division avoids the 0 that integer division would give.
				progress = length > 0 ? (int) ((float) count / length * 100) : 0;
				// One message is posted per buffer read; the handler shows whatever value the
				// field holds at that moment.
				mHandler.sendEmptyMessage(DOWN_UPDATE);
			}
			fos.close();
			is.close();
			// Posted only after both streams are closed, so the installer receives the complete
			// file.
			mHandler.sendEmptyMessage(DOWN_OVER);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(DOWN_FAIL);
		}
	}

	/**
	 * 交给系统安装
	 */
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The MIME type marks the file as an Android package, so the system installer handles it.
		i.setDataAndType(Uri.fromFile(apkFile()), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
