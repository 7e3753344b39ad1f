/*
 * Drives one watch-face push at a time through a fixed chain of steps, with the device transfer
 * itself left to a subclass. pushFace queues startPush on the worker looper, which claims
 * pendingTask. From there the chain optionally downloads the face file or a preview image,
 * validates the face stream's 64-byte header, CRC and trailing feature bytes into a temp file, and
 * prepares bitmaps. It then hands off to pushFaceWithBitmaps or pushBackground. Blocking I/O runs
 * on BackgroundExecutor, and each result is posted back to the worker looper as a small Runnable.
 * Every step first checks isCurrent, so a cancelled or replaced task stops at the next hop. The
 * notify methods post callbacks to the main or worker handler and clear pendingTask when the task
 * ends.
 */
package com.obvelio.fundo.WatchFace;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvelio.fundo.ParseUtils;
import com.obvelio.fundo.RequestBuilder2;
import com.obvelio.utils.BackgroundExecutor;
import com.obvelio.watchFace.ColorMode;
import com.valbelia.bluetooth.HandlerBase;
import com.valbelia.bluetooth.conn.DialBitmapEncoder;
import com.valbelia.bluetooth.utils.ByteOps;
import com.valbelia.bluetooth.utils.Checksum;
import com.valbelia.bluetooth.utils.HttpDownloader;
import com.valbelia.bluetooth.utils.IoUtils;
import com.valbelia.bluetooth.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidObjectException;
import java.io.RandomAccessFile;

public abstract class WatchFacePusher {
	/**
	 * Application context, so the long-lived pusher does not hold on to an Activity; used for the
	 * cache dir and the download URL builder.
	 */
	final Context appContext;
	final String appKey;
	final String deviceId;

	private static final String TAG = "WatchFacePusher";
	/**
	 * Posts task callbacks when the task asked for callOnMainThread.
	 */
	private final HandlerBase<WatchFacePusher> mainHandler;
	/**
	 * Runs every push step and the other callbacks; pendingTask is read and written only from
	 * runnables on this looper.
	 */
	private final HandlerBase<WatchFacePusher> workHandler;
	/**
	 * The one task in flight, or null when idle. A task counts as current only while it is this
	 * exact instance, and every step checks that before it continues.
	 */
	private PushTask pendingTask;


	/**
	 * Fields decoded from the 64-byte face header by FaceDataReader. The CRC sits at offset 0, the
	 * version at 4 and dataSize at 8, followed by sizes and section offsets, the face id at 40 and
	 * the colour mode in the single byte at 45.
	 */
	public static class FaceHeader {
		protected FaceHeader() {}

		public int faceId;
		/**
		 * Total face length including the 64-byte header; bytes beyond it are treated as feature
		 * data, not face data.
		 */
		public long dataSize;
		int crc;
		int version;
		int width;
		int height;
		long previewOffset;
		long backgroundOffset;
		long featureOffset;
		long extraOffset;
		int screenWidth;
		int screenHeight;
		int previewWidth;
		int previewHeight;
		int colorMode;
	}

	/** 推送任务 */
	public static abstract class PushTask implements WatchFacePushController {
		public final boolean hasPreview;
		public final boolean hasBackground;
		/**
		 * Validated header plus face data written by FaceDataReader; it belongs to the task and is
		 * removed by deleteTempFile on success, cancel, error, or when the task is found stale.
		 */
		public @Nullable File tempFile;
		/**
		 * Set only after the CRC and feature checks pass, just before ReadDone is posted.
		 */
		public FaceHeader header;
		/**
		 * Bytes found after dataSize, at most 200 of them; null when the stream ends exactly at
		 * dataSize.
		 */
		public byte[] features;
		/**
		 * Chooses which handler delivers callbacks; both post, so a callback never runs inside the
		 * step that triggered it.
		 */
		protected final boolean callOnMainThread;
		protected final WatchFacePushCallback callback;
		protected final WatchFacePusher owner;

		protected PushTask(WatchFacePusher pusher, boolean hasPreview, boolean hasBackground, WatchFacePushCallback callback, boolean callOnMainThread) {
			owner = pusher;
			this.hasPreview = hasPreview;
			this.hasBackground = hasBackground;
			this.callback = callback;
			this.callOnMainThread = callOnMainThread;
		}
		@Override
		public void cancel() {
			// Only queues the cancel on the worker looper; the outcome arrives later through
			// onCancelled, and only if this task was still pending.
			owner.cancelTask(this);
		}

		/**
		 * A second call does nothing because the field is cleared after the delete.
		 */
		protected void deleteTempFile() {
			if( tempFile != null ) {
				//noinspection ResultOfMethodCallIgnored
				tempFile.delete();
				tempFile = null;
			}
		}
	}

	/**
	 * Called on the caller's thread inside pushFace, before anything is queued, so the returned
	 * controller exists immediately.
	 */
	protected abstract PushTask createTask(boolean hasPreview, boolean hasBackground, WatchFacePushCallback callback, boolean callOnMainThread);


	public WatchFacePusher(Context context, String appKey, String deviceId, @NonNull Looper workerLooper) {
		// The application context is taken here so a short-lived context passed in is not
		// retained.
		this.appContext = context.getApplicationContext();
		this.appKey = appKey;
		this.deviceId = deviceId;
		mainHandler = new HandlerBase<>(Looper.getMainLooper(), this);
		workHandler = new HandlerBase<>(workerLooper, this);
	}

	/**
	 * 将预览图、表盘文件推到手表
	 * @param dataStream 表盘文件，可以是null
	 * @param closeStream 上面文件是否需要关闭
	 * @param bitmaps 各预览图，可以是null
	 */
	public WatchFacePushController pushFace(@Nullable final Integer faceId, @Nullable final InputStream dataStream, final boolean closeStream, @Nullable final Bitmap[] bitmaps, @Nullable final Bitmap background, final boolean hasPreview, final boolean hasBackground, final WatchFacePushCallback callback, final boolean callOnMainThread) {
		final PushTask task = createTask(hasPreview, hasBackground, callback, callOnMainThread);
		// Always posted, even from the worker thread, so pushFace returns before any step runs and
		// the caller has the controller first.
		postWorker(new Runnable() {
			@Override
			public void run() {
				startPush(task, faceId, dataStream, closeStream, bitmaps, background);
			}
		});
		// The caller can cancel through this before startPush has even run.
		return task;
	}

	/** 推送步骤：同一时间只允许一个推送任务 */
	private void startPush(@NonNull PushTask task, @Nullable Integer faceId, @Nullable InputStream dataStream, boolean closeStream, @Nullable Bitmap[] bitmaps, @Nullable Bitmap background) {
		// Only one push may run. A second request fails at once without touching the running task,
		// and it releases a stream it was told to close.
		if( pendingTask != null ) {
			final Throwable error = new IllegalStateException("already an other watch face push task, please wait complete or cancel it.");
			Log.w(TAG, "pushWatchFace: onPushError: " + ParseUtils.describeThrowable(error));
			// postError is used instead of notifyError because notifyError would release and clear
			// the running task.
			postError(task, error);
			if( dataStream != null && closeStream ) {
				try {
					dataStream.close();
				} catch (Throwable ignored) {}
			}
			return;
		}
		// Claiming pendingTask here is what makes every later isCurrent check pass for this task.
		pendingTask = task;
		notifyValidating(task);
		pushFace(task, faceId, dataStream, closeStream, bitmaps, background);
	}

	/** 推送步骤：检查任务是否仍有效、检查是否需要下载表盘 */
	final void pushFace(@NonNull final PushTask task, @Nullable final Integer faceId, @Nullable final InputStream dataStream, boolean closeStream, @Nullable final Bitmap[] bitmaps, @Nullable final Bitmap background) {
		// This is also re-entered from DownloadDone, so a task cancelled during a download stops
		// here.
		if( !isCurrent(task) ) return;

		// The local path is taken when there is no face id or a stream is usable as is. With a
		// face id and no stream, the face file ("dial") is downloaded first. With a stream plus
		// bitmaps but no background, a preview image is downloaded as the background. With a face
		// id, no stream and bitmaps, the first pass downloads the face, the next pass downloads
		// the preview, and the third goes local.
		if( faceId == null || (dataStream != null && (bitmaps == null || bitmaps.length <= 0 || background != null)) )
			pushByMode(task, faceId, dataStream, closeStream, bitmaps, background);
		else
			downloadFace(task, faceId, dataStream, closeStream, bitmaps, background);
	}

	/**
	 * Has a side effect: a task that is not pending loses its temp file here.
	 */
	public boolean isCurrent(@NonNull PushTask task) {
		return checkActive(task, true);
	}

	/** 推送步骤：有预览图和背景时先在后台准备，否则直接调用pushFaceWithBitmaps() */
	private void prepareFace(@NonNull final PushTask task, @Nullable final Bitmap[] bitmaps, @Nullable final Bitmap background) {
		if( !isCurrent(task) ) return;

		Log.i(TAG, "pushFacePreparing: faceId=" + task.header.faceId + " magic="+ task.header.version + " faceSize=" + task.header.dataSize + ((bitmaps != null && bitmaps.length > 0 && background != null) ? " with background" : ""));
		notifyPreparing(task);

		// Bitmaps reach the subclass only when a background is also present; otherwise both are
		// passed as null even if bitmaps were given.
		if( bitmaps != null && bitmaps.length > 0 && background != null ) {
			BackgroundExecutor.execute(new FacePreparer(this, task, bitmaps, background));
		} else
			pushFaceWithBitmaps(task, null, null);
	}

	/** 推送步骤：将表盘数据发送到手表 */
	protected abstract void pushFaceWithBitmaps(@NonNull final PushTask task, @Nullable final Bitmap[] bitmaps, @Nullable final Bitmap background);

	/** 推送出错时调用 */
	protected abstract void releaseTask(@NonNull final PushTask task);

	private void notifyValidating(@NonNull final PushTask task) {
		Log.i(TAG, "pushWatchFace: onValidating");
		if( !isCurrent(task) ) return;

		// A null callback makes the notification purely a log line.
		if( task.callback != null ) {
			(task.callOnMainThread ? mainHandler : workHandler).post(new Runnable() {
				@Override
				public void run() {
				  task.callback.onValidating(task);
				}
			});
		}
	}

	/** 通知回调：正在进行本地处理 */
	private void notifyPreparing(@NonNull final PushTask task) {
		Log.i(TAG, "pushWatchFace: onPushPreparing");
		if( !isCurrent(task) ) return;

		if( task.callback != null ) {
			(task.callOnMainThread ? mainHandler : workHandler).post(new Runnable() {
				@Override
				public void run() {
				  task.callback.onPreparing(task);
				}
			});
		}
	}

	protected void notifySuccess(@NonNull final PushTask task) {
		Log.i(TAG, "pushWatchFace: onSuccess");
		// The temp file is dropped before the currency check, so even a stale task cleans up.
		task.deleteTempFile();

		// A finished task that is no longer pending is not reported, which stops a late success
		// after cancel or error.
		if( !checkActive(task, false) ) return;
		pendingTask = null;

		if( task.callback != null ) {
			(task.callOnMainThread ? mainHandler : workHandler).post(new Runnable() {
				@Override
				public void run() {
				  task.callback.onSuccess(task);
				}
			});
		}
	}

	protected void notifyProgress(@NonNull final PushTask task, final int progress) {
		if( !isCurrent(task))return;

		if( task.callback != null ) {
			(task.callOnMainThread ? mainHandler : workHandler).post(new Runnable() {
				@Override
				public void run() {
				  task.callback.onProgress(task, progress);
				}
			});
		}
	}

	/**
	 * Same sequence as notifySuccess: delete the temp file, report only if still pending, then
	 * free the slot.
	 */
	protected void notifyCancelled(@NonNull final PushTask task) {
		Log.i(TAG, "pushWatchFace: onPushCancelled");
		task.deleteTempFile();

		if( !checkActive(task, false) ) return;
		pendingTask = null;

		if( task.callback != null ) {
			(task.callOnMainThread ? mainHandler : workHandler).post(new Runnable() {
				@Override
				public void run() {
				  task.callback.onCancelled(task);
				}
			});
		}
	}

	public void notifyError(@NonNull final PushTask task, final Throwable e) {
		Log.w(TAG, "pushWatchFace: onPushError: " + ParseUtils.describeThrowable(e));
		task.deleteTempFile();

		// Errors for a task that already ended or was replaced are dropped after cleanup, so each
		// task gets at most one terminal callback.
		if( !checkActive(task, false) ) return;

		// The subclass releases its transfer state while the task is still pending, before the
		// slot is freed for the next push.
		releaseTask(task);
		pendingTask = null;

		postError(task, e);
	}

	/**
	 * Sends onError without checking or changing pendingTask; notifyError and startPush's
	 * rejection path both use it.
	 */
	private void postError(@NonNull final PushTask task, final Throwable e) {
		if( task.callback != null ) {
			(task.callOnMainThread ? mainHandler : workHandler).post(new Runnable() {
				@Override
				public void run() {
				  task.callback.onError(task, e);
				}
			});
		}
	}

	/**
	 * Identity comparison, not equality; with release true a stale task's temp file is deleted as
	 * part of the check.
	 */
	protected boolean checkActive(@NonNull final PushTask task, boolean release) {
		if( task != pendingTask ) {
			if( release )
				task.deleteTempFile();
			return false;
		}
		return true;
	}

	/** 取消推送任务 */
	void cancelTask(@NonNull final PushTask task) {
		Log.d(TAG, "cancel");
		// Runs inline if already on the worker looper, so cancel then takes effect before the next
		// queued step.
		runOnWorker(new Runnable() {
			@Override
			public void run() {
			  cancelPush(task);
			  // Called even when cancelPush skipped cancelInternal; notifyCancelled then reports
			  // nothing unless the task is still pending.
			  notifyCancelled(task);
			}
		});
	}

	/** 取消推送任务 */
	private void cancelPush(@NonNull final PushTask task) {
		// The subclass is only asked to cancel the task that is actually in flight.
		if( !isCurrent(task) ) return;
		cancelInternal(task);
	}

	protected abstract void cancelInternal(@NonNull final PushTask task);


	/**
	 * 断开连接时调用
	 */
	public void onDisconnected() {
		// The disconnect is delivered as an IOException error to whichever task is pending, which
		// also runs releaseTask and frees the slot.
		runOnWorker(new Runnable() {
			@Override
			public void run() {
				if( pendingTask != null )
					notifyError(pendingTask, new IOException("disconnected"));
			}
		});
	}

	/**
	 * Scales the background to the target size, maps the colour mode number through ColorMode.of,
	 * and returns the encoder's bytes; the boolean flags are passed straight to
	 * DialBitmapEncoder.encode.
	 */
	final byte[] encodeFace(Bitmap background, int width, int height, int colorMode, boolean genPreviewOffsets, boolean preOffsets, boolean gen659Offsets, boolean offsets659) throws Throwable {
		background = scaleBitmap(background, width, height);
		ColorMode mode = ColorMode.of(colorMode);
		DialBitmapEncoder encoder = new DialBitmapEncoder(background, true, 0);
		return encoder.encode(mode, genPreviewOffsets, preOffsets, gen659Offsets, offsets659);
	}


	private static class FaceFileInfo {
		int magic;
		int previewOffset;
		private int width;
		private int totalSize;
		private int featureOffset;
		private int featureLength;
		long dataOffset;
		private long height;
		long screenShape;
		private int previewWidth;
		private int previewHeight;
		int bitDepth;
		int dataMagic;
		int faceId;
		long colorMode;

		private static final int FLAG_PREVIEW = 1 << 0;
		private static final int FLAG_BACKGROUND = 1 << 1;
		private static final int FLAG_COMPRESSED = 1 << 3;
	}

	/** 读取表盘文件头信息，bIQSFile为true时再读取数据段开头 */
	private FaceFileInfo readFileInfo(RandomAccessFile raf, long offset, boolean bIQSFile) throws IOException {
		// Reads a 64-byte block at offset; shorts and unsigned ints are taken at fixed positions
		// through ByteOps.READER.
		raf.seek(offset);
		byte[] exdata = new byte[0x40];
		if( raf.read(exdata) < 0x40 )
			throw new InvalidObjectException("invalid watch face");
		FaceFileInfo fileInfo = new FaceFileInfo();

		fileInfo.magic = ByteOps.READER.readFirstShort(exdata);
		fileInfo.previewOffset = ByteOps.READER.readShort(exdata, 2);
		fileInfo.width = ByteOps.READER.readShort(exdata, 4);
		fileInfo.totalSize = ByteOps.READER.readShort(exdata, 6);
		fileInfo.featureOffset = ByteOps.READER.readShort(exdata, 8);
		fileInfo.featureLength = ByteOps.READER.readShort(exdata, 10);
		fileInfo.dataOffset = ByteOps.READER.readUInt(exdata, 12);
		fileInfo.height = ByteOps.READER.readUInt(exdata, 16);
		fileInfo.screenShape = ByteOps.READER.readUInt(exdata, 20);
		fileInfo.previewWidth = ByteOps.READER.readShort(exdata, 24);
		// These two are single signed bytes, so stored values above 127 come out negative.
		fileInfo.previewHeight = exdata[26];
		fileInfo.bitDepth = exdata[27];
		// When set, the file is read a second time at dataOffset for an 8-byte block holding a
		// magic number, the face id and the colour mode.
		if( bIQSFile ) {
			raf.seek(fileInfo.dataOffset);
			int readBytes = raf.read(exdata, 0, 8);
			if( readBytes < 8 )
				throw new InvalidObjectException("invalid watch face");
			fileInfo.dataMagic = ByteOps.READER.readFirstShort(exdata);
			fileInfo.faceId = ByteOps.READER.readShort(exdata, 2);
			fileInfo.colorMode = ByteOps.READER.readUInt(exdata, 4);
		}
		return fileInfo;
	}


	/**
	 * Runs on BackgroundExecutor. It downloads either the face file (no stream given) or a preview
	 * image (stream given), then posts DownloadDone or DownloadFailed to the worker looper.
	 */
	private class FaceDownloader implements Runnable {

		FaceDownloader(WatchFacePusher pusher, InputStream dataStream, Integer faceId, PushTask task, Bitmap background, boolean closeStream, Bitmap[] bitmaps) {
			this.pusher = pusher;
			this.stream = dataStream;
			this.faceId = faceId;
			this.task = task;
			this.background = background;
			this.closeStream = closeStream;
			this.bitmaps = bitmaps;
		}

		final WatchFacePusher pusher;
		final InputStream stream;
		final Integer faceId;
		final PushTask task;
		final Bitmap background;
		final boolean closeStream;
		final Bitmap[] bitmaps;

		@Override
		public void run() {
			File tempFile = null;
			InputStream in = null;
			try {
				Log.i(TAG, "download: " + (stream == null ? "watch face" : "preview") + " (face id: " + faceId + ")");

				// The file type name tells the server which file to return: the face data when no
				// stream was supplied, the preview otherwise.
				String fileTypeName = stream == null ? "dial" : "transPreview";
				String url = RequestBuilder2.getInstance(appContext).buildUrlWithData(appKey, deviceId, faceId, fileTypeName);

				// The task's string form plus the current time keeps names distinct between tasks
				// and between repeated downloads.
				tempFile = new File(appContext.getCacheDir(), "tmp." + task + System.currentTimeMillis());
				HttpDownloader.download(url, tempFile);
				in = new FileInputStream(tempFile);

				InputStream dataInput;
				boolean closeData;
				Bitmap bg;

				// The downloaded file becomes the face data stream and is owned by the next step,
				// so it must be closed there.
				if( stream == null ) {
					dataInput = in;
					closeData = true;
					bg = background;
				} else {
					// The caller's stream stays the face data with the caller's close flag; the
					// download is decoded into the background bitmap and its stream closed at
					// once.
					dataInput = stream;
					closeData = closeStream;
					bg = BitmapFactory.decodeStream(in);
					in.close();
					if( bg == null )
						throw new InvalidObjectException("invalid preview");
				}

				// Nulling in after handing it to DownloadDone keeps the finally block from closing
				// a stream that the next step still reads.
				pusher.runOnWorker(new DownloadDone(this, dataInput, closeData, bg));
				// 下载的流已交给后续步骤，不在这里关闭
				in = null;

			} catch (Throwable e) {
				// Any failure, including a preview that does not decode, is reported on the worker
				// looper.
				pusher.runOnWorker(new DownloadFailed(this, e));
			} finally {
				IoUtils.closeQuietly(in);
				// The temp download file is deleted on both success and failure paths.
				if( tempFile != null ) tempFile.delete();
			}
		}
	}

	/**
	 * Back on the worker looper after a download; re-enters pushFace with the downloaded stream or
	 * background so the routing is decided again.
	 */
	private class DownloadDone implements Runnable {
		DownloadDone(FaceDownloader owner, InputStream dataStream, boolean closeStream, Bitmap background) {
			this.owner = owner;
			this.stream = dataStream;
			this.closeStream = closeStream;
			this.bitmap = background;
		}

		final FaceDownloader owner;
		final InputStream stream;
		final boolean closeStream;
		final Bitmap bitmap;

		@Override
		public void run() {
			// A task cancelled during the download closes the stream only if this step owns it; a
			// downloaded face stream is always owned.
			if( !owner.pusher.isCurrent(owner.task) ) {
				if( closeStream )
					IoUtils.closeQuietly(stream);
				return;
			}
			pushFace(owner.task, owner.faceId, stream, closeStream, owner.bitmaps, bitmap);
		}
	}

	/**
	 * Reports a failed download on the worker looper.
	 */
	private class DownloadFailed implements Runnable {
		DownloadFailed(FaceDownloader owner, Throwable error) {
			this.owner = owner;
			this.error = error;
		}

		final FaceDownloader owner;
		final Throwable error;

		@Override
		public void run() {
			// The caller's stream is released before the currency check, so it is closed even for
			// a cancelled task.
			if( owner.stream != null && owner.closeStream )
				IoUtils.closeQuietly(owner.stream);
			if( !owner.pusher.isCurrent(owner.task) ) return;
			Log.d(TAG, "download: " + (owner.stream == null ? "watch face" : "preview") + " (face id: " + owner.faceId + "): " + ParseUtils.describeThrowable(error), error);
			notifyError(owner.task, error);
		}
	}

	/**
	 * Runs on BackgroundExecutor. It copies the face stream into task.tempFile while checking the
	 * header, the CRC over everything after the first 4 bytes up to dataSize, and the length of
	 * the trailing feature bytes.
	 */
	private class FaceDataReader implements Runnable {
		FaceDataReader(WatchFacePusher owner, PushTask task, InputStream dataStream, Bitmap[] bitmaps, Bitmap background, boolean closeStream) {
			this.owner = owner;
			this.task = task;
			this.stream = dataStream;
			this.bitmaps = bitmaps;
			this.bitmap = background;
			this.closeStream = closeStream;
		}

		final WatchFacePusher owner;
		final PushTask task;
		final InputStream stream;
		final Bitmap[] bitmaps;
		final Bitmap bitmap;
		final boolean closeStream;

		@Override
		public void run() {
			FileOutputStream out = null;
			try {
				File cacheDir = appContext.getCacheDir();
				// The file is stored on the task at once, so notifyError's cleanup removes it even
				// when validation fails below.
				task.tempFile = new File(cacheDir, "data." + task + System.currentTimeMillis());
				out = new FileOutputStream(task.tempFile);

				byte[] buffer = new byte[0x2000];
				// Reads until the full 64-byte header has arrived. A stream that ends before that
				// is rejected.
				int n = 0;
				int r;
				while( n < 64 && (r = stream.read(buffer, n, 64 - n)) > 0 )
					n += r;

				if( n < 64 ) {
					reportValidationError(task, "watch face data too short", new InvalidObjectException("invalid watch face"));
					return;
				}

				// Field offsets here must match the layout the subclass sends; dataSize, the
				// section offsets and the face id are read from the same buffer.
				FaceHeader header = new FaceHeader();
				header.crc = ByteOps.READER.readFirstInt(buffer);
				header.version = ByteOps.READER.readInt(buffer, 4);
				header.dataSize = ByteOps.READER.readUInt(buffer, 8);
				header.width = ByteOps.READER.readShort(buffer, 12);
				header.height = ByteOps.READER.readShort(buffer, 14);
				header.previewOffset = ByteOps.READER.readUInt(buffer, 16);
				header.backgroundOffset = ByteOps.READER.readUInt(buffer, 20);
				header.featureOffset = ByteOps.READER.readUInt(buffer, 24);
				header.extraOffset = ByteOps.READER.readUInt(buffer, 28);
				header.screenWidth = ByteOps.READER.readShort(buffer, 32);
				header.screenHeight = ByteOps.READER.readShort(buffer, 34);
				header.previewWidth = ByteOps.READER.readShort(buffer, 36);
				header.previewHeight = ByteOps.READER.readShort(buffer, 38);
				header.faceId = ByteOps.READER.readInt(buffer, 40);
				// Masked to 0 to 255 so a high byte does not turn into a negative mode.
				header.colorMode = buffer[45] & 0xff;

				// The CRC covers the header from offset 4, skipping the stored CRC itself, and is
				// then extended with each data chunk written.
				Checksum crc = new Checksum(buffer, 4, n - 4);
				out.write(buffer, 0, n);

				// 只写入dataSize以内的数据，超出部分作为特征数据
				int bytesRead = n;
				// written starts equal to the header length, so a stream that ends right after the
				// header leaves written equal to bytesRead and size at -1 or 0.
				int written = bytesRead;
				int size;
				do {
					size = stream.read(buffer);
					if( size <= 0 ) break;

					// If dataSize is already reached, the whole chunk belongs to the features:
					// written becomes 0 and the loop stops.
					if( (int)Math.min(header.dataSize - bytesRead, size) <= 0 ) {
						written = 0;
						break;
					}

					// Example: with dataSize 10000 and bytesRead 8256, a chunk of 1844 bytes gives
					// written 1744, and the other 100 bytes are kept as features.
					if( bytesRead + size > header.dataSize )
						written = (int)(header.dataSize - bytesRead);
					else
						written = size;

					out.write(buffer, 0, written);
					crc.update(buffer, 0, written);

					bytesRead += written;
				} while( written == size );

				// A stream shorter than dataSize ends the loop early with the CRC over fewer
				// bytes, and it is compared here like any other.
				if( header.crc != crc.getValue() ) {
					reportValidationError(task, "watch face crc error", new InvalidObjectException("invalid watch face"));
					return;
				}

				ByteArrayOutputStream featureCompressed = new ByteArrayOutputStream();

				// Feature bytes are the leftover of the last chunk, from offset written, plus
				// further reads until the stream ends or more than 200 bytes are held.
				if( size > 0 ) {
					if( written != size ) {
						featureCompressed.write(buffer, written, size - written);
					}
					int x;
					// Stops once more than 200 bytes are held, so an oversized tail is not read to
					// its end before being rejected.
					while( featureCompressed.size() <= 200 && (x = stream.read(buffer)) > 0 )
						featureCompressed.write(buffer, 0, x);
				}

				// Example: a leftover of 150 bytes followed by a read of 100 gives 250, which
				// fails here; exactly 200 passes.
				if( featureCompressed.size() > 200 ) {
					reportValidationError(task, "watch face features too long", new InvalidObjectException("invalid watch face"));
					return;
				}
				// Cleared first so a task reused for another read does not keep old feature bytes.
				task.features = null;
				if( featureCompressed.size() > 0 ) {
					task.features = featureCompressed.toByteArray();
				}

				// Assigned last, so header is only non-null on a task whose data passed every
				// check.
				task.header = header;

				owner.runOnWorker(new ReadDone(this));

			} catch (Throwable e) {
				owner.runOnWorker(new ReadFailed(this, e));
			} finally {
				// The temp file output is always closed; the input stream only when this task owns
				// it.
				IoUtils.closeQuietly(out);
				if( closeStream )
					IoUtils.closeQuietly(stream);
			}
		}

		/**
		 * Hops to the worker looper so the error goes through the same currency check as every
		 * other step.
		 */
		private void reportValidationError(@NonNull PushTask task, String reason, Throwable e) {
			owner.runOnWorker(new ValidationFailed(this, task, reason, e));
		}
	}

	private class ValidationFailed implements Runnable {

		ValidationFailed(FaceDataReader owner, PushTask task, String reason, Throwable error) {
			this.owner = owner;
			this.task = task;
			this.reason = reason;
			this.error = error;
		}

		final FaceDataReader owner;
		final PushTask task;
		final String reason;
		final Throwable error;

		@Override
		public void run() {
			// A task cancelled during the read reports nothing and its temp file is removed by
			// isCurrent.
			if( !owner.owner.isCurrent(task) ) return;
			Log.d(TAG, "validating: " + reason);
			notifyError(task, error);
		}
	}

	/**
	 * Validation reads the stream on a background thread; the outcome comes back as ReadDone,
	 * ReadFailed or ValidationFailed.
	 */
	private void readFaceData(@NonNull PushTask task, @Nullable InputStream dataStream, boolean closeStream, @Nullable Bitmap[] bitmaps, @Nullable Bitmap background) {
		BackgroundExecutor.execute(new FaceDataReader(this, task, dataStream, bitmaps, background, closeStream));
	}

	private class ReadDone implements Runnable {
		ReadDone(FaceDataReader owner) {
			this.owner = owner;
		}

		final FaceDataReader owner;

		@Override
		public void run() {
			// No currency check here, because prepareFace makes it first.
			prepareFace(owner.task, owner.bitmaps, owner.bitmap);
		}
	}

	private class ReadFailed implements Runnable {
		ReadFailed(FaceDataReader owner, Throwable error) {
			this.owner = owner;
			this.error = error;
		}

		final FaceDataReader owner;
		final Throwable error;

		@Override
		public void run() {
			Log.w(TAG, "validating watch face exception: " + ParseUtils.describeThrowable(error), error);
			// The cause is wrapped so the callback sees that it failed during validation;
			// notifyError drops it if the task is no longer pending.
			notifyError(owner.task, new Exception("validate watch face", error));
		}
	}

	/**
	 * 推送步骤：根据是否有表盘数据选择流程
	 */

	private void pushByMode(@NonNull PushTask task, @Nullable Integer faceId, @Nullable InputStream dataStream, boolean closeStream, @Nullable Bitmap[] bitmaps, @Nullable Bitmap background) {
		// A face stream always goes through validation; without one, only the first bitmap is used
		// as a background-only push.
		if( dataStream != null )
			readFaceData(task, dataStream, closeStream, bitmaps, background);
		else {
			// Bitmaps beyond index 0 are ignored on this path.
			if( bitmaps != null && bitmaps.length > 0 )
				prepareBackground(task, faceId, bitmaps[0]);
			else
				notifyError(task, new IllegalArgumentException("no watch face or background"));
		}
	}

	/**
	 * Mirrors prepareFace for the background-only path: checks the task is current, reports
	 * preparing, then hands to the subclass.
	 */
	private void prepareBackground(@NonNull PushTask task, @Nullable Integer faceId, @NonNull Bitmap background) {
		if( !isCurrent(task) ) return;
		notifyPreparing(task);
		pushBackground(task, faceId, background);
	}

	/**
	 * The downloader decides from dataStream being null whether to fetch the face or the preview.
	 */
	private void downloadFace(@NonNull PushTask task, @Nullable Integer faceId, @Nullable InputStream dataStream, boolean closeStream, @Nullable Bitmap[] bitmaps, @Nullable Bitmap background) {
		BackgroundExecutor.execute(new FaceDownloader(this, dataStream, faceId, task, background, closeStream, bitmaps));
	}

	/**
	 * Implemented by the subclass; it must end with notifySuccess, notifyError or a cancel so
	 * pendingTask is freed.
	 */
	protected abstract void pushBackground(@NonNull PushTask task, @Nullable Integer faceId, @NonNull Bitmap background);

	private class FacePreparer implements Runnable {
		FacePreparer(WatchFacePusher owner, PushTask task, Bitmap[] bitmaps, Bitmap background) {
			this.owner = owner;
			this.task = task;
			this.bitmaps = bitmaps;
			this.bitmap = background;
		}

		final WatchFacePusher owner;
		final PushTask task;
		final Bitmap[] bitmaps;
		final Bitmap bitmap;

		@Override
		public void run() {
			// Any throw here becomes a PreparingFailed with the error wrapped as "prepare face".
			try {
				owner.runOnWorker(new PreparingDone(this));

			} catch (Throwable e) {
				owner.runOnWorker(new PreparingFailed(this, task, e, "preparing failed", new Exception("prepare face", e)));
			}
		}
	}

	/**
	 * Reports a preparing failure on the worker looper; the cause, not the raw error, is what the
	 * callback receives.
	 */
	private class PreparingFailed implements Runnable {
		final FacePreparer owner;
		final PushTask task;
		final Throwable error;
		final String reason;
		final Throwable cause;

		PreparingFailed(FacePreparer owner, PushTask task, Throwable error, String reason, Throwable cause) {
			this.owner = owner;
			this.task = task;
			this.error = error;
			this.reason = reason;
			this.cause = cause;
		}

		@Override
		public void run() {
			if( !owner.owner.isCurrent(task) ) return;
			if( error != null )
				Log.w(TAG, "pushFace: " + reason, error);
			else
				Log.w(TAG, "pushFace: " + reason);
			notifyError(task, cause);
		}
	}

	private class PreparingDone implements Runnable {
		PreparingDone(FacePreparer owner) {
			this.owner = owner;
		}

		final FacePreparer owner;

		@Override
		public void run() {
			// The task may have been cancelled while the preparer ran, so it is checked again
			// before sending.
			if( !owner.owner.isCurrent(owner.task) ) return;
			pushFaceWithBitmaps(owner.task, owner.bitmaps, owner.bitmap);
		}
	}

	private void runOnMain(Runnable runnable) {
		if( runnable != null )
			mainHandler.post(runnable);
	}

	public void runOnWorker(Runnable runnable) {
		if( runnable == null ) return;
		// Runs inline when already on the worker looper; this keeps steps posted from worker code
		// in strict order and lets cancel apply immediately.
		if( Looper.myLooper() == workHandler.getLooper() )
			runnable.run();
		else
			workHandler.post(runnable);
	}

	private void postMain(Runnable runnable) {
		if( runnable != null )
			mainHandler.post(runnable);
	}

	private void postMainDelayed(Runnable runnable, long delayMillis) {
		if( runnable != null )
			mainHandler.postDelayed(runnable, delayMillis);
	}

	private void runMainDelayed(Runnable runnable, long delayMillis) {
		if( runnable != null ) {
			if( delayMillis <= 0 && Looper.myLooper() == mainHandler.getLooper() )
				runnable.run();
			else
				mainHandler.postDelayed(runnable, delayMillis);
		}
	}

	private void removeMainCallback(Runnable runnable) {
		if( runnable != null )
			mainHandler.removeCallbacks(runnable);
	}

	/**
	 * Unlike runOnWorker, this always queues, even on the worker thread.
	 */
	private void postWorker(Runnable runnable) {
		if( runnable != null )
			workHandler.post(runnable);
	}

	private void postWorkerDelayed(Runnable runnable, long delayMillis) {
		if( runnable != null )
			workHandler.postDelayed(runnable, delayMillis);
	}

	private void runWorkerDelayed(Runnable runnable, long delayMillis) {
		if( runnable != null ) {
			if( delayMillis <= 0 && Looper.myLooper() == workHandler.getLooper() )
				runnable.run();
			else
				workHandler.postDelayed(runnable, delayMillis);
		}
	}

	private void removeWorkerCallback(Runnable runnable) {
		if( runnable != null )
			workHandler.removeCallbacks(runnable);
	}

	/**
	 * 将背景和叠加图合成
	 *
	 * @param background 背景
	 * @param bitmap 叠加图
	 * @return 合成图
	 */
	public Bitmap overlayBitmap(Bitmap background, Bitmap bitmap) {
		// The result takes the background's size and ARGB_8888 config, so the overlay is matched
		// to the background, not the other way round.
		Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Rect srcRect = new Rect(0, 0, result.getWidth(), result.getHeight());
		// A null source rect draws the whole background stretched to fill the result.
		canvas.drawBitmap(background, null, srcRect, null);
		// The overlay is centre-cropped to the same size and drawn with a null paint, so its
		// transparent pixels show the background.
		bitmap = scaleBitmap(bitmap, result.getWidth(), result.getHeight());
		canvas.drawBitmap(bitmap, null, srcRect, null);

		return result;
	}

	/**
	 * 对Bitmap对象进行缩放, 得到width*height大小的位图
	 *
	 * @param bitmap 原始位图
	 * @param width  目标宽度
	 * @param height 目标高度
	 */
	public Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		// Returns the same instance when the size already matches. Otherwise
		// ThumbnailUtils.extractThumbnail scales to cover the target and crops the centre, so the
		// aspect ratio is kept, not stretched.
		if( bitmap.getWidth() != width || bitmap.getHeight() != height ) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
			return bitmap;
		} else
			return bitmap;
	}

	/** 对位图进行圆形裁剪
	 * @param bitmap 原始位图
	 * @return 圆形位图
	 */
	public Bitmap circleCrop(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// A transparent ARGB_8888 canvas, so pixels outside the circle stay fully transparent.
		Bitmap circleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(circleBitmap);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, width, height);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// The radius is half the width. For a wide bitmap the circle spills past the top and
		// bottom edges; for a tall one, the bands above and below stay empty.
		canvas.drawCircle(width / 2f, height / 2f, width / 2f, paint);
		// SRC_IN keeps the source pixels only where the circle was drawn, so the grey colour never
		// shows; only its full alpha matters.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);//需要裁剪的位图, 矩形画布, 圆形画笔
		return circleBitmap;
	}
}
