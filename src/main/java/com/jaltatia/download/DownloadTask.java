/*
 * Downloads one URL into a file on a worker thread and resumes from a partial temp file where it
 * can. run sets up a temp file and a size file beside the save path, sends a ranged GET that
 * starts after the bytes already held, and appends the body chunk by chunk, recording the byte
 * count after each chunk. finishDownload then copies the temp file to the save path. Callers
 * change state through queue, pause and cancel, and run checks that state before and during the
 * transfer, stopping through handleStop.
 */
package com.jaltatia.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import com.jaltatia.wearablecamera.utils.Logger;

public final class DownloadTask implements Runnable {

	long taskId;
	private String url; 
	private String savePath;
	private File tempFile;
	private File sizeFile;
	/**
	 * Expected byte count; 0 means unknown, which getProgress reports as 0.
	 */
	private long totalSize;
	/**
	 * Bytes already in the temp file, which is also the offset the Range header starts from.
	 */
	private long currentSize;
	// 1 = waiting, 2 = downloading, 3 = paused, 4 = idle, 5 = error, 6 = complete, 7 = cancelled
	private int state;
	private int errorCode;
	private DownloadListener listener;

	protected DownloadTask(String url, String savePath,long taskId, long fileSize){
		this.taskId = taskId;
		this.totalSize = fileSize;
		this.url = url;
		this.savePath = savePath;
		state = 4;
		try {
			prepareFiles();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used with -4 where local file work fails, -2 for HTTP and stream failures, and -3 for a
	 * MalformedURLException.
	 */
	private void setError(int errorCode){
		this.errorCode = errorCode;
		state = 5;
		if (listener != null) {
			listener.onError(taskId, errorCode);
		}
		
	}

	/**
	 * Rebuilds resume state from disk: any file already at savePath is removed, and the temp file
	 * is kept only when its length equals the long stored in the size file. Example: a 5000-byte
	 * temp file with 4096 recorded is deleted and currentSize becomes 0. A missing or too-short
	 * size file counts as 0, so a non-empty temp file is then discarded.
	 */
	private void prepareFiles() throws IOException{
		if(savePath == null) throw new IOException();
		File downloadFile = new File(savePath);
		if(downloadFile.getParentFile() == null) throw new IOException();
		if(!downloadFile.getParentFile().exists())
			downloadFile.getParentFile().mkdirs();
		if(downloadFile.exists())
			downloadFile.delete();

		tempFile = new File(downloadFile.getParentFile(), String.format("download-%1$s-temp", String.valueOf(taskId)));
		sizeFile = new File(downloadFile.getParentFile(), String.format("download-%1$s-size", String.valueOf(taskId)));
		if(tempFile.exists()){
			currentSize = tempFile.length();
			long size = 0;
			if (sizeFile.exists() && sizeFile.length() >= Long.SIZE / 8) {
				RandomAccessFile sizeAccessFile = new RandomAccessFile(sizeFile, "r");
				size = sizeAccessFile.readLong();
				Logger.info("DownloadTask", "size = " + size);
				sizeAccessFile.close();
			} 
			
			// the recorded size must match the temp file, otherwise start over
			if (currentSize != size) {
				currentSize = 0;
				tempFile.delete();
			}
		}else{
			currentSize = 0;
		}

	}

	private void deleteTempFiles(){
		if(tempFile != null) tempFile.delete();
		if(sizeFile != null) sizeFile.delete();
	}

	/**
	 * Ends a run that was stopped from outside. A cancelled task loses its temp and size files,
	 * stays cancelled and gets no callback; any other stop keeps the files for resuming, returns
	 * to idle and reports onPause.
	 */
	private void handleStop() {
		boolean deleteTempFile = (state == 7) ? true : false;
		if (deleteTempFile) {
			deleteTempFiles();
		} else {
			state = 4;
			if (listener != null) {
				listener.onPause(taskId);
			}
		}
	}

	/**
	 * Copies the temp file to savePath in 1024-byte chunks and removes both helper files only
	 * after the copy succeeds; a read or write failure leaves them and reports -4. onComplete
	 * fires before onTaskChanged(this, true).
	 */
	private void finishDownload() {
		FileInputStream fIn;
		FileOutputStream fOut;
		try {
			fIn = new FileInputStream(tempFile);
			fOut = new FileOutputStream(savePath);
			int c;
			int len = 1024;
			byte[] buf = new byte[len];
			while ((c = fIn.read(buf)) != -1) {
				fOut.write(buf, 0, c);
			}	
			fIn.close();
			fOut.close();
			tempFile.delete();
			sizeFile.delete();
			state = 6;
			if (listener != null) {
				listener.onComplete(taskId);
			}

			if (listener != null) {
				listener.onTaskChanged(this, true);
			}
		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			setError(-4);
		} catch (IOException e) {
			e.printStackTrace();
			setError(-4);
		}

	}

	public final boolean isPaused(){
		return state == 3;
	}

	public final int getState() {
		return state;
	}

	protected final void copySavePathFrom(DownloadTask task){
		this.savePath = task.savePath;
	}

	protected final void setListener(DownloadListener listener){
		this.listener = listener;
	}

	/**
	 * Whole percent, truncated and capped at 100; for example, 250 of 1000 bytes gives 25.
	 */
	public final int getProgress(){
		if(totalSize == 0) return 0;
		if(currentSize >= totalSize) return 100;
		return (int)(((double)currentSize / (double)totalSize)*100);
	}

	public final String getUrl() {
		return url;
	}

	public final String getSavePath() {
		return savePath;
	}

	public final long getTotalSize() {
		return totalSize;
	}

	/**
	 * Two tasks are equal when their URLs are equal or both null, whatever their id, path or
	 * state.
	 */
	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (getClass() != o.getClass())
			return false;
		
		final DownloadTask exstart = (DownloadTask) o; 
		if (url == null) {
			if (exstart.url != null) {
				return false;
			}
		} else if (!url.equals(exstart.url)) {
			return false;
		}
		return true;
	}

	public final long getTaskId(){
		return taskId;
	}

	/**
	 * Cancelled counts as idle, so run on a cancelled task goes straight to handleStop.
	 */
	public final boolean isIdle(){
		return state == 4 || state == 7;
	}

	/**
	 * With no transfer under way the files are deleted now. Otherwise deletion is left to
	 * handleStop, once run sees state 7 at its next check.
	 */
	protected final void cancel(){
		final boolean isIdle = isIdle();
		if(isIdle) deleteTempFiles();
		state = 7;
	}

	/**
	 * Only sets a flag; run notices it before reading the body or between chunks.
	 */
	protected final void pause(){
		state = 3;
	}

	public final boolean isDownloading(){
		return state == 2;
	}

	public final boolean isWaiting(){
		return state == 1;
	}

	protected final void queue(){
		state = 1;
	}

	public final boolean isError(){
		return state == 5;
	}

	public final boolean isComplete(){
		return state == 6;
	}

	/**
	 * Each call re-reads resume state through prepareFiles, so currentSize reflects the files on
	 * disk.
	 */
	@Override
	public final void run() {
		if(isIdle()){
			handleStop();
			return;
		}
	
		if(isPaused()){
			handleStop();
			return;
		}

		try{
			prepareFiles(); 
		}catch(IOException ioE){
			ioE.printStackTrace();
			setError(-4);
			return;
		}

		int progress = 0;
		int lastProgress = 0;
		state = 2;
		if (listener != null) {
			listener.onStart(taskId);
		}
		RandomAccessFile fOut = null;
		RandomAccessFile sizeAccessFile = null;
		boolean isPartial = false;
		long contentSize = Long.MAX_VALUE;
		InputStream is = null;
		Logger.info("DownloadTask", "----mCurrentSize = " + currentSize);
		Logger.info("DownloadTask", "----mTotalSize = " + totalSize);
		try {
			// All the bytes are already on disk, so no request is made.
			if((currentSize == totalSize) && totalSize > 0){
				finishDownload();
				return;
			}
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpClRequest = new HttpGet(url);
			BasicHttpParams httpParameters = new BasicHttpParams();  //连接参数
			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000); //连接超时
			HttpConnectionParams.setSoTimeout(httpParameters, 30000);    //Socket 超时
			httpClRequest.setParams(httpParameters);
			httpClRequest.addHeader("Connection", "Close");
			httpClRequest.addHeader("Content-type" , "application/json");
			httpClRequest.addHeader("charset" , "UTF-8");
			// Requests only the bytes from currentSize on; with 4096 held the header is
			// bytes=4096-.
			httpClRequest.addHeader("RANGE", String.format("bytes=%1$s-", currentSize));
			HttpResponse httpResponse = httpClient.execute(httpClRequest);
			int httpStatusCode = httpResponse.getStatusLine().getStatusCode();
			contentSize = httpResponse.getEntity().getContentLength();
			Logger.info("DownloadTask", "----response = " + httpStatusCode +" "+contentSize);
			// 206 means the range was honoured and 200 means the whole body follows; any other
			// status is an error.
			if (!(httpStatusCode == 206 || httpStatusCode == 200)) {
				setError(-2);
				return;
			}
			isPartial = (httpStatusCode == 206) ? true : false;  //是否用断点下载
			long newTotal = 0;
			// Example: 4096 bytes held plus a 206 body of 6000 bytes gives a total of 10096.
			if(isPartial){
				newTotal = currentSize + contentSize;
			}else{
				currentSize = 0;
				tempFile.delete();
				newTotal = contentSize;
			}
			// When the derived total differs from the expected one, the task adopts it and tells
			// the listener. A partial response keeps the bytes already on disk, since its body
			// continues from currentSize; a full one has restarted from zero above.
			if(totalSize != newTotal){
				totalSize = newTotal;
				if (listener != null) {
					listener.onTaskChanged(this, false);
				}
			}
			Logger.info("DownloadTask", "----isPartial = " + isPartial);
			Logger.info("DownloadTask", "----mCurrentSize = " + currentSize);
			Logger.info("DownloadTask", "----contentSize = " + contentSize);
			Logger.info("DownloadTask", "----mTotalSize = " + totalSize);

			// There is nothing left to transfer, so the temp file is finalised as it stands.
			if (contentSize == 0) {
				finishDownload();
				return;
			}
			is = httpResponse.getEntity().getContent();
			if (is == null) {
				setError(-2);
				return;
			}
			// A pause or cancel may have arrived while the request was in flight.
			if (isIdle()) {
				handleStop();
				return;
			}

			if(isPaused()){
				handleStop();
				return;
			}
			fOut = new RandomAccessFile(tempFile, "rw");
			sizeAccessFile = new RandomAccessFile(sizeFile, "rw");
			// Writing resumes after the kept bytes; for a 200 response currentSize was reset to 0.
			fOut.seek(currentSize);
			byte[] buffer = new byte[1024];
			int length;
			while((length = is.read(buffer)) != -1)
			{
				// Checked once per chunk, so a stop takes effect within one 1024-byte read.
				if(isIdle() || isPaused()){
					handleStop();
					return;
				}

				fOut.write(buffer,0,length);
				currentSize = currentSize + length;
				// The size file holds the count after the latest chunk. If the process dies
				// between the two writes, the lengths differ and the next prepareFiles starts
				// over.
				sizeAccessFile.seek(0);
				sizeAccessFile.writeLong(currentSize);
				progress = getProgress();
				// The listener is called only when the whole percent rises, not on every chunk.
				if (progress > lastProgress) {
					if (listener != null) {
						listener.onProgress(taskId, progress);
					}
					lastProgress = progress;
				}

			}
			finishDownload();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			setError(-3);
		} catch (IOException e) {
			e.printStackTrace();
			setError(-2);
		} finally{
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (sizeAccessFile != null) {
				try {
					sizeAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("DownloadTask [mTaskId=");
		sb.append(taskId);
		sb.append("\n");

		sb.append("mUrl=");
		sb.append(url);
		sb.append("\n");
		sb.append("mSavePath=");
		sb.append(savePath);
		sb.append("\n mTempFile=");
		sb.append(tempFile);
		sb.append("\n mSizeFile=");
		sb.append(sizeFile);
		sb.append("\n mTotalSize=");
		sb.append(totalSize);
		sb.append("\n mCurrentSize=");
		sb.append(currentSize);
		sb.append("\n state=");
		sb.append(state);
		sb.append("]");
		return sb.toString();
	}

}
