/*
 * Downloads a list of asset urls one after another on a worker thread into a cache subdirectory
 * and records each stored file in localUrls. prefetch aborts any earlier run and captures the
 * current generation. The worker, download, waitWhilePaused and finish compare that captured value
 * with the field, so a run superseded by abort or a newer prefetch stops writing and never
 * reports. Status and counters are guarded by this object's monitor. pause and resume flip a flag
 * that the copy loop waits on, and finish posts the result to the main thread.
 */
package com.calrefen.android.plugin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calrefen.android.sdk.YuMeDownloadStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Prefetch of an ad's assets into the app's cache dir: one download at a time off the main
 * thread, with progress, pause/resume/abort, and the map of stored (remote url to local file)
 * assets the playback reads.
 */
final class AssetStorage
{
	static final float DEFAULT_QUOTA_MB = 50;
	private static final String DIR_NAME = "yume_assets";

	private Logger logger = Logger.getInstance();
	private PluginContext context;
	/**
	 * Bound to the main looper, so onPrefetchComplete always runs on the UI thread, whatever
	 * thread the download ran on.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	boolean cacheEnabled = true;
	/** remote url -> local file path of each stored asset. */
	final HashMap<String, String> localUrls = new HashMap<String, String>();

	private YuMeDownloadStatus status = YuMeDownloadStatus.NONE;
	private Thread worker = null;
	/** Raised by each abort, so a download of an earlier run stops. */
	private volatile int generation = 0;
	private boolean paused = false;
	private long totalBytes = 0;
	private long downloadedBytes = 0;
	private int assetCount = 0;
	private int assetsDone = 0;
	private int sizesKnown = 0;

	AssetStorage(PluginContext context)
	{
		this.context = context;
	}

	private File getDir()
	{
		Context ctx = context.pluginInterface.YuMePluginBSP_GetApplicationContext();
		File dir = new File(ctx.getCacheDir(), DIR_NAME);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** True once every asset of the last prefetch is stored. */
	final synchronized boolean isReady()
	{
		return status == YuMeDownloadStatus.COMPLETED;
	}

	final synchronized YuMeDownloadStatus getStatus()
	{
		return status;
	}

	/**
	 * Share of the prefetch done, 0 to 100: by bytes once every size is known, else by assets.
	 */
	final synchronized float getPercentage()
	{
		if (status == YuMeDownloadStatus.COMPLETED) {
			return 100f;
		}
		if (assetCount == 0) {
			return 0f;
		}
		// sizesKnown counts only assets whose server sent a positive length, so bytes are used
		// only when every asset did. Example: 3,000,000 total bytes with 1,500,000 read gives 50;
		// otherwise 3 of 4 assets done gives 75.
		if (sizesKnown == assetCount) {
			return Math.min(100f, downloadedBytes * 100f / totalBytes);
		}
		return assetsDone * 100f / assetCount;
	}

	/**
	 * Downloads the assets; PluginContext.onPrefetchComplete is told the result on the main thread.
	 */
	final synchronized void prefetch(final ArrayList<PrefetchAsset> assets)
	{
		// abort raises generation while a worker runs, so the gen captured next belongs to this
		// run alone.
		abort();
		final int gen = generation;
		paused = false;
		status = YuMeDownloadStatus.IN_PROGRESS;
		totalBytes = 0;
		downloadedBytes = 0;
		assetCount = assets.size();
		assetsDone = 0;
		sizesKnown = 0;
		final File dir = getDir();

		worker = new Thread(new Runnable() {
			public void run() {
				boolean success = true;
				// The loop stops at the first asset that fails, and between assets once the run is
				// superseded.
				for (int i = 0; i < assets.size() && gen == generation; i++) {
					PrefetchAsset asset = assets.get(i);
					if (!download(asset.getUrl(), dir, gen)) {
						success = false;
						break;
					}
					asset.setDownloaded(true);
					synchronized (AssetStorage.this) {
						assetsDone++;
					}
				}
				finish(success, gen);
			}
		}, "YuMePrefetch");
		worker.start();
	}

	private void finish(final boolean success, int gen)
	{
		synchronized (this) {
			// A superseded run leaves status alone, since a newer prefetch or abort now owns it.
			if (gen != generation) {
				return;
			}
			status = success ? YuMeDownloadStatus.COMPLETED : YuMeDownloadStatus.NONE;
			worker = null;
		}
		mainHandler.post(new Runnable() {
			public void run() {
				context.onPrefetchComplete(success);
			}
		});
	}

	private boolean download(String url, File dir, int gen)
	{
		// An asset already stored whose file still exists counts as done without network or byte
		// totals. sizesKnown then stays below assetCount, so the percentage is counted by assets.
		if (localUrls.containsKey(url) && new File(localUrls.get(url)).exists()) {
			return true;
		}

		File target = new File(dir, Integer.toHexString(url.hashCode()) + getExtension(url));
		// Data goes to a .part file and is renamed only when complete, so the target name never
		// holds a partial download.
		File part = new File(dir, target.getName() + ".part");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection)new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				logger.error("Asset Download Failed, Http Code: " + conn.getResponseCode() + ", Url: " + url);
				return false;
			}
			// getContentLength returns -1 when the length is unknown; such an asset adds nothing
			// to totalBytes or sizesKnown.
			long length = conn.getContentLength();
			synchronized (this) {
				if (length > 0) {
					totalBytes += length;
					sizesKnown++;
				}
			}

			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					// Checked before each buffer is written, so a pause blocks mid-file and an
					// abort ends the copy within one buffer.
					if (!waitWhilePaused(gen)) {
						return false;
					}
					out.write(buffer, 0, n);
					synchronized (this) {
						downloadedBytes += n;
					}
				}
			} finally {
				out.close();
				in.close();
			}

			// An aborted run must not publish its file, even if the copy finished.
			if (gen != generation || !part.renameTo(target)) {
				return false;
			}
			synchronized (this) {
				localUrls.put(url, target.getAbsolutePath());
			}
			logger.info("Asset Stored: " + url + " -> " + target.getAbsolutePath());
			return true;
		} catch (Exception e) {
			logger.error("Asset Download Failed: " + url + ": " + e);
			return false;
		} finally {
			// After a successful rename no .part file is left; on any failure this removes the
			// partial data.
			part.delete();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Blocks the download while paused; false once aborted. */
	private synchronized boolean waitWhilePaused(int gen)
	{
		while (paused && gen == generation) {
			try {
				// wait releases the monitor; resume and abort wake it with notifyAll.
				wait();
			} catch (InterruptedException e) {
				return false;
			}
		}
		return gen == generation;
	}

	final synchronized void pause()
	{
		if (status == YuMeDownloadStatus.IN_PROGRESS) {
			paused = true;
			status = YuMeDownloadStatus.PAUSED;
		}
	}

	final synchronized void resume()
	{
		if (status == YuMeDownloadStatus.PAUSED) {
			paused = false;
			status = YuMeDownloadStatus.IN_PROGRESS;
			notifyAll();
		}
	}

	/** Stops the download in progress; what was stored before stays. */
	final synchronized void abort()
	{
		// With no worker running nothing changes, so a COMPLETED status survives an abort.
		if (worker != null) {
			generation++;
			paused = false;
			notifyAll();
			worker = null;
			status = YuMeDownloadStatus.NONE;
			assetCount = 0;
		}
	}

	/** Aborts any download and deletes every stored asset. */
	final synchronized void clear()
	{
		abort();
		File[] files = getDir().listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		localUrls.clear();
		status = YuMeDownloadStatus.NONE;
		assetCount = 0;
		totalBytes = 0;
		downloadedBytes = 0;
	}

	private static String getExtension(String url)
	{
		String path = url;
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		int slash = path.lastIndexOf('/');
		int dot = path.lastIndexOf('.');
		return (dot > slash && path.length() - dot <= 5) ? path.substring(dot) : "";
	}
}
