/*
 * Runs the whole update on a new thread. It reads the remote version text and compares it with the
 * local version, and only when they differ downloads the bundle to tempDir/fileName and unpacks it
 * into destDir. Each outcome is sent to the caller's handler, which processes it on its own
 * looper. An IOException from any step ends the run with the failure message.
 */
package com.zalsalia.app.starlet.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Web-bundle update. The handler gets what=2 when the server's version equals the local one,
 * what=3 when a download starts, what=0 with the new version as obj once the bundle is unpacked,
 * and what=1 on any failure.
 */
public class FileUtils {
	private static final String TAG = "FileUtils";

	public void getNewVersionWithCheck(final String localVersion, final String tempDir,
			final String fileName, final String url, final String destDir, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// readText ends every line with '\n', so trim() is what lets a one-line file
					// "1.0.1\n" equal "1.0.1".
					String version = readText(GlobalValue.DOWNLOAD_ADDRESS + GlobalValue.vertxt).trim();
					if (version.equals(localVersion)) {
						handler.sendEmptyMessage(2);
						return;
					}
					// Sent before the download begins, so it arrives ahead of the slow steps.
					handler.sendEmptyMessage(3);
					File zip = new File(tempDir, fileName);
					download(url, zip);
					unzip(zip, new File(destDir));
					handler.sendMessage(handler.obtainMessage(0, version));
				} catch (IOException e) {
					Log.e(TAG, "update failed: " + e);
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	private String readText(String address) throws IOException {
		InputStream in = new URL(address).openStream();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
			return sb.toString();
		} finally {
			in.close();
		}
	}

	private void download(String address, File to) throws IOException {
		// Creates tempDir when it is missing, which the FileOutputStream in copy needs.
		to.getParentFile().mkdirs();
		InputStream in = new URL(address).openStream();
		try {
			copy(in, to);
		} finally {
			in.close();
		}
	}

	private void unzip(File zip, File destDir) throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		try {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File f = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					f.mkdirs();
				} else {
					f.getParentFile().mkdirs();
					// copy stops when read returns -1, which a ZipInputStream does at the end of
					// the current entry, so each call writes exactly one entry. copy leaves in
					// open, so the loop can go on to the next entry.
					copy(in, f);
				}
			}
		} finally {
			in.close();
		}
	}

	private void copy(InputStream in, File to) throws IOException {
		OutputStream out = new FileOutputStream(to);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
		}
	}
}
