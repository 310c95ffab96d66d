/*
 * Downloads one HTTP file in parallel byte ranges over raw sockets, saves progress in a CDDB
 * record, and sends progress to a Handler. The constructor loads or creates the file record and
 * starts a background thread. That thread asks the server for the size, splits the file into part
 * records with temp files, and submits one downLoadOnePartThread per unfinished part to the shared
 * ExecutorService. Part threads share DownLoadSize, callbacksize and a ReentrantLock. The thread
 * that brings DownLoadSize to TotalSize joins the temp files into SavePath, once only, guarded by
 * lockObject and isCombine. State codes follow the fileState comment.
 */
package com.solrano.lexundownmanager;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.solrano.lexundownmanager.bean.CDFile;
import com.solrano.lexundownmanager.bean.CDPart;
import com.solrano.lexundownmanager.bean.CDResult;
import com.solrano.lexundownmanager.db.CDDB;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DLoadThread {
	public int ThreadCount = 1;
	public String DownLoadPath = "AppDownLoad";
	public int DownLoadMode = 0;
	/**
	 * Not read by any method here; splitting uses only ThreadCount.
	 */
	public int MinSize = 200 * 1024;
	/**
	 * Static, so every new instance replaces the one shared value.
	 */
	public static CDResult tresult;
	public int fileState; // 0 //队列中 2暂停下载 1开始下载 3开始下载队列 4完成下载5错误
	public long TotalSize;
	/**
	 * Volatile because each part thread adds to it; it also sets the first "downsize" sent by
	 * callback until state 4 reloads it from the database.
	 */
	public volatile long DownLoadSize;
	public Application app;
	public Context context;
	public String mNetType;
	public String mAPNType;
	public boolean mHaveNet;
	public boolean isWifi;
	public int callbacksize;
	private final int BUFFER_SIZE = 50 * 1024;
	public boolean isRunning;
	public Handler handler;
	public boolean isTest = false;
	public boolean isReset = false;
	/**
	 * Bytes between progress callbacks (512000); callbacksize counts toward it.
	 */
	public int maxcallbacksize = 512 * 1000;
	public long currentFileId = 0;
	public ExecutorService pool;
	public CDFile dfile;

	public boolean isCombine = false;
	/**
	 * Monitor that, with isCombine, lets only one part thread run finishDownLoad.
	 */
	private final Object lockObject = new Object();

	public DLoadThread(String aDownLoadPath, String adownLoadFileUrl,
			Context acontext, Handler ahandler, ExecutorService apool,
			Application aapp) {
		// The constructor's values replace the field defaults: 5 parts, mode 1, and isRunning true
		// so callback will send messages.
		callbacksize = 0;
		ThreadCount = 5;
		DownLoadPath = aDownLoadPath;
		DownLoadMode = 1;
		downLoadFileUrl = adownLoadFileUrl;
		this.context = acontext;
		isRunning = true;
		this.handler = ahandler;
		tresult = new CDResult();
		this.pool = apool;
		this.app = aapp;
		listThread = Collections.synchronizedList(new ArrayList<downLoadOnePartThread>());
		listpart = new ArrayList<CDPart>();

		downSpeed = 0;
		uTime = System.currentTimeMillis();
		nTime = System.currentTimeMillis();
		returnMsg = "";
		db = new CDDB();
		this.lock = new ReentrantLock();
		isDownlaodFileExist = false;
		// A record that has a name and a state other than 5 (error) is resumed; otherwise a new
		// record is saved with state 1 and supportmuldown 1.
		dfile = db.getDownLoadFileinfo(app, downLoadFileUrl);
		if ((dfile.fileName != null) && (dfile.state != 5)) {
			isDownlaodFileExist = true;
		} else {
			CDFile downloadfile = new CDFile();
			downloadfile.fileid = 0;
			downloadfile.fileName = getFileNameByHttpUrl(downLoadFileUrl);
			downloadfile.fileUrl = downLoadFileUrl;
			downloadfile.downsize = 0;
			downloadfile.totalsize = 0;
			downloadfile.state = 1;
			downloadfile.SavePath = this.DownLoadPath;
			downloadfile.supportmuldown = 1;
			currentFileId = db.DownLoadFile_save(app, downloadfile);
		}
		// Reloaded so dfile holds the database-assigned fileid in both branches before the
		// background thread uses it.
		dfile = db.getDownLoadFileinfo(app, downLoadFileUrl);
		this.initData();
	}

	/**
	 * True only when external storage reports MEDIA_MOUNTED; an exception counts as false.
	 */
	public boolean IsCanUseSdCard() {
		try {
			return Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private OnReceiverMessage mOnReceiver;

	public interface OnReceiverMessage {
		void onReceiverMessage(Message paramMessage);
	}

	/**
	 * Byte count at the last speed sample, used by caluDownloadSpeed.
	 */
	public long uDownLoadSize;

	/**
	 * Runs initDownLoadData off the calling thread, so network I/O stays off it. Any uncaught
	 * exception marks the record state 5 and reports 5.
	 */
	private void initData() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					initDownLoadData();
				} catch (Exception expError) {
					db.updateDownLoadfileState(app, dfile.fileid, 5);
					callback(5);
					if (isTest) {
						expError.printStackTrace();
					}
				}
				if (isTest) {
					Log.d("线程结束", "线程结束");
				}

			}
		});
		t.start();
	}

	/**
	 * 程序开始具体入口
	 */
	public void initDownLoadData() {
		// New records get their size and part layout from the server first. Existing records reuse
		// the stored parts.
		if (!isDownlaodFileExist) {
			initFileDownLoad();
			if (isTest) {
				Log.i("hwd", "本地文件不存在！去服务器请求");
			}
		} else {
			if (isTest) {
				Log.i("hwd", "本地文件存在！");
			}
		}

		// Also reached when the size probe left totalsize at 0 (0 <= 0), so callback(4) is sent
		// even after the error path.
		if (dfile.totalsize <= dfile.downsize) {
			callback(4);
			return;
		}
		dfile = db.getDownLoadFileinfo(app, downLoadFileUrl);
		if (dfile.state == 5) {
			callback(5);
			return;
		}
		// A resumed record without range support has its parts reset through DownLoadPartrest,
		// because a partial download cannot continue without ranges.
		if (isDownlaodFileExist && dfile.supportmuldown == 0) {
			Log.v("lx", "不支持断点");
			db.DownLoadPartrest(app, dfile.fileid);
			dfile = db.getDownLoadFileinfo(app, downLoadFileUrl);
		}
		if (isTest) {
			Log.d("lx", Integer.toString(dfile.fileid));
			Log.d("lx", dfile.fileName);
			Log.d("lx", downLoadFileUrl);
		}
		// TotalSize and DownLoadSize are loaded from the record here, so progress continues from
		// the saved counts.
		listpart = db.getDownLoadFilePartList(app, dfile.fileid);
		TotalSize = dfile.totalsize;
		DownLoadSize = dfile.downsize;
		StartDownLoad();
	}

	/**
	 * 停止
	 */
	public void stopdownload() {
		// Clearing isRunning ends every part's read loop after its current chunk; the record is
		// then marked paused (2).
		isRunning = false;
		synchronized (listThread) {
			for (int i = 0; i < listThread.size(); i++) {
				downLoadOnePartThread t = listThread.get(i);
				if (t != null) {
					try {
						t.interrupt();
					} catch (Exception expError) {
					}
				}
			}
		}
		db.updateDownLoadfileState(app, dfile.fileid, 2);
		callback(2);
	}

	private void initFileDownLoad() {
		getDownLoadFileSize();
		db.updatedownfiletotalsize(app, dfile.fileid, TotalSize);
		// A size of 0 means the probe failed or the status line had no 200/206, so the record is
		// marked error and finishDownLoadError is called.
		if (TotalSize == 0) {
			db.updateDownLoadfileState(app, dfile.fileid, 5);
			callback(5);
			stopdownload();
			db.finishDownLoadError(app, dfile.fileid);
		} else {
			dfile = db.getDownLoadFileinfo(app, this.downLoadFileUrl);
			dePartFile();
		}
	}

	/**
	 * Takes the text after the last '/', URL-decodes it, then trims again. A decoded "%2F" or
	 * backslash cannot then add a directory: "a%2Fb.apk" decodes to "a/b.apk" and yields "b.apk".
	 */
	private String getFileNameByHttpUrl(String url) {
		String tmps = url;
		try {
			if (tmps.contains("/")) {
				tmps = tmps.substring(tmps.lastIndexOf("/") + 1);
			}
		} catch (Exception expError) {
			if (isTest) {
				Log.e("hwd", expError.toString());
			}
		}
		return lastPathSegment(UrlDecode(tmps));
	}

	/**
	 * Null stays null. A name without '/' or '\' comes back unchanged.
	 */
	private String lastPathSegment(String name) {
		if (name == null) {
			return null;
		}
		int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return index >= 0 ? name.substring(index + 1) : name;
	}

	private void dePartFile() {
		// Part size is TotalSize / ThreadCount rounded down. With 1003 bytes and 5 parts, temp is
		// 200, giving 0-199, 200-399, 400-599, 600-799, and a last part of 800-1002 (203 bytes)
		// that takes the remainder.
		long temp = TotalSize / this.ThreadCount;
		String tmpdir = getRandNum();

		int tempthreadcount = ThreadCount;
		// Without range support only one part is made. Because it is also the last part, it spans
		// 0 to TotalSize-1. The flag is saved so a later resume resets it.
		if (!isSupportMultdownload) {
			tempthreadcount = 1;
			db.updateDownLoadfilesupportmuldown(app, dfile.fileid, 0);
		}

		for (int i = 0; i < tempthreadcount; i++) {
			long start = (i * temp);
			long end = ((i + 1) * temp) - 1;
			CDPart p = new CDPart();
			if (i == (tempthreadcount - 1)) {
				p.startPosition = start;
				p.endpostion = TotalSize - 1;
				p.partTotal = TotalSize - start;
			} else {
				p.startPosition = start;
				p.endpostion = end;
				p.partTotal = end - start + 1;
			}
			p.downsize = 0;
			p.fileid = dfile.fileid;
			p.isOK = 0;
			p.ordernum = i;
			p.partId = 0;
			// All parts share one temp directory named by tmpdir, which lets finishDownLoad delete
			// it from the last part's path. Each part file gets its own random name and order
			// suffix.
			p.partTempSavePath = this.DownLoadPath + "temp/" + tmpdir + "/";
			p.partTempfilename = getRandNum() + "_" + i + ".tmp";
			db.DownLoadFilePart_save(app, p);

			File fdir = new File(p.partTempSavePath);
			if ((fdir != null) && (!fdir.exists())) {
				fdir.mkdirs();
			}
			File temppartfile = new File(p.partTempSavePath + p.partTempfilename);
			if (!temppartfile.exists()) {
				try {
					temppartfile.createNewFile();
				} catch (IOException e) {
					if (isTest) {
						Log.e("appdownload", e.toString());
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Timestamp to milliseconds plus a random integer under 100000; the "hh" field is the 12-hour
	 * clock.
	 */
	public String getRandNum() {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddhhmmssSSS");
		Date date = new Date();
		String randstr = df.format(date);

		return randstr + (int) (Math.random() * 100000);
	}

	/**
	 * 获取下载文件的大小
	 */
	public void getDownLoadFileSize() {
		// Reset first, so any socket or parse failure leaves the size at 0.
		this.TotalSize = 0;
		Socket socket = null;
		String host = GetHostFromFileUrl(downLoadFileUrl);
		String url = GetUrlFromFileUrl(downLoadFileUrl);
		int port = GetPortFromFileUrl(downLoadFileUrl);

		if (isTest) {
			Log.d("lx", "savepath:" + DownLoadPath);
			Log.d("lx", "host:" + host);
			Log.d("lx", "url:" + url);
			Log.d("lx", "port:" + port);
		}

		String method = "GET";
		OutputStream os = null;
		InputStream ins = null;
		// The probe asks for bytes from 1 onward. A server that honours ranges answers with a
		// Content-Range that starts at 1, which shows range support.
		int seekRange = 1;
		try {
			socket = new Socket(host, port);
			os = socket.getOutputStream();
			ins = socket.getInputStream();
			if ((os != null) && (ins != null)) {
				StringBuffer sb = new StringBuffer();
				sb.append(method + " " + url + " " + "HTTP/1.1\r\n");
				sb.append("Host:" + host + "\r\n");
				sb.append("Accept: :*/* \r\n");
				sb.append("Accept-Language: zh-cn\r\n");
				sb.append("User-Agent:Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)\r\n");
				String Rangess = seekRange + "-";
				Log.v("lx", "Rangess : " + Rangess);
				sb.append("Range: bytes=" + Rangess + "\r\n");
				sb.append("\r\n");
				os.write(sb.toString().getBytes());
				os.flush();
				String inStr;
				boolean isgood = false;
				long rangeStart=0;
				long rangeEnd=0;
				long contentLength=0;
				long rangeTotalLength=0;
				// Reads header lines until the empty CRLF line; the body is never read.
				do {
					inStr = readLine(ins, 0);
					Log.d("lx", "http响应头(获取文件大小):" + inStr);

					// Parses "Content-Range: bytes 1-999/1000" into rangeStart 1, rangeEnd 999 and
					// rangeTotalLength 1000.
					if (inStr.startsWith("Content-Range")) {
						String rangeoutput = inStr.split(":")[1].trim();
						if(rangeoutput.contains("bytes")){
							rangeoutput = rangeoutput.replace("bytes", "").trim();
							Log.v("lx",rangeoutput);
						}
						String tmparr[] = rangeoutput.split("/");
						if (tmparr.length >= 2) {
							String rangeSuccess = tmparr[0];
							String fileSizeOutput = tmparr[1];
							String tmparrRange[] = rangeSuccess.split("-");
							if (tmparrRange.length >= 2) {
								rangeStart = Long.parseLong(tmparrRange[0]
										.trim());
								rangeEnd = Long.parseLong(tmparrRange[1].trim());
							}
							rangeTotalLength = Long.parseLong(fileSizeOutput
									.trim());

						}
					}

					if (inStr.startsWith("Content-Length")) {
						contentLength = Long.parseLong(inStr
								.split(":")[1].trim());
					}

					// A status line containing "200" or "206" marks the reply usable.
					if (inStr.toLowerCase().startsWith("http")) {
						if (inStr.toLowerCase().contains("206") || inStr.toLowerCase().contains("200")) {
							isgood = true;
						}
					}

				} while (!inStr.equals("\r\n"));
				
				
				// Range support needs a nonzero range start and a Content-Length differing from
				// the full size. Example: "bytes 1-999/1000" with Content-Length 999 gives true. A
				// plain 200 with Content-Length 1000 has no Content-Range, so rangeStart stays 0
				// and it gives false.
				if (rangeStart != 0 && contentLength != rangeTotalLength) {
					isSupportMultdownload = true;
				} else {
					isSupportMultdownload = false;
				}
				// The larger value is the full size: 1000 from Content-Range in the ranged case,
				// Content-Length when no Content-Range came.
				TotalSize = (rangeTotalLength >= contentLength) ? rangeTotalLength
						: contentLength;
				Log.d("lx", "下载数据信息: rangeStart: " + rangeStart + " , rangeEnd: " + rangeEnd + 
						" ,rangeTotalLength: " + rangeTotalLength + 
						" , contentLength: " + contentLength);
				Log.d("lx",isSupportMultdownload? "支持断点下载" : "不支持断点下载");
				Log.d("lx", "TotalSize:" + Long.toString(TotalSize));
				if (!isgood) {
					TotalSize = 0;
				}
				if (isTest) {
					Log.d("lx", "TotalSize2:" + Long.toString(TotalSize));
				}
			}
		} catch (UnknownHostException expError) {
			if (isTest) {
				expError.printStackTrace();
			}
		} catch (IOException expError) {
			if (isTest) {
				expError.printStackTrace();
			}
		} finally {
			try {
				if (ins != null) {
					ins.close();
				}

				if (os != null) {
					os.close();
				}

				if (socket != null) {
					socket.close();
				}
			} catch (IOException expError) {
				if (isTest) {
					expError.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads single bytes and decodes them as UTF-8.
	 */
	private String readLine(InputStream is, int contentLe) throws IOException {
		List<Byte> lineByteList = new ArrayList<Byte>();
		byte readByte;
		int total = 0;
		// A nonzero contentLe reads exactly that many bytes, without a check for end of stream.
		if (contentLe != 0) {
			do {
				readByte = (byte) is.read();
				lineByteList.add(readByte);
			} while (++total < contentLe);
		} else {
			// Reads through the LF byte (10) and keeps the CR and LF, so a blank header line comes
			// back as "\r\n". End of stream before LF throws IOException.
			do {
				int nextByte = is.read();
				if (nextByte == -1) {
					throw new IOException("end of stream");
				}
				readByte = (byte) nextByte;
				lineByteList.add(readByte);
			} while (readByte != 10);
		}

		byte[] tmpByteArr = new byte[lineByteList.size()];
		for (int i = 0; i < lineByteList.size(); i++) {
			tmpByteArr[i] = lineByteList.get(i);
		}
		lineByteList.clear();
		return new String(tmpByteArr, "utf-8");
	}

	public List<downLoadOnePartThread> listThread;
	/**
	 * Parts start only when checkNetwork found an available network; otherwise checkNetwork has
	 * already sent state 2.
	 */
	private void StartDownLoad() {
		checkNetwork(this.context);
		if (mHaveNet == true) {
			isRunning = true;
			if (listpart.size() != 0) {
				for (int i = 0; i < listpart.size(); i++) {
					final CDPart p = listpart.get(i);
					
					// Finished parts are skipped, so a resume starts threads only for parts still
					// short of partTotal.
					if (p.downsize < p.partTotal) {
						final downLoadOnePartThread dthread = new downLoadOnePartThread();
						dthread.setDaemon(true);
						dthread.downfile = dfile;
						dthread.part = p;
						dthread.TheadNames = "子线程:"
								+ Integer.toString(i + 1);
						this.listThread.add(dthread);
						if (isTest) {
							Log.d("lx", "开始线程" + (i + 1));
						}
				        pool.submit(dthread);// 执行任务
					}else{
						if (isTest) {
							Log.d("lx", "子线程:" + (i + 1) + "已经下载完毕");
						}
					}
				}
				// State 1 is written once every part has been submitted. The tasks may already be
				// running.
				db.updateDownLoadfileState(app, dfile.fileid, 1);
			}else{
				// 没有分片时直接视为下载完成
				callback(4);
			}
		}
	}
	
	/**
	 * Downloads one part into its temp file and writes progress to the database. It is submitted
	 * to the pool as a Runnable.
	 */
	public class downLoadOnePartThread extends Thread {
		public CDFile downfile; //任务详情
		public CDPart part; // 片断详情
		String inStr = "";
		public String TheadNames = ""; // 线程名字
		@Override
		public void run() {
			if (isTest) {
				Log.d("lx", "开始子线程" + TheadNames);
				Log.d("lx", "文件位置" + TheadNames + part.startPosition + "-"
						+ part.endpostion + "/" + part.downsize + "-"
						+ part.partTotal);
			}
			// Local copies; Position is the absolute byte offset in the remote file, and
			// partDownSize is the offset inside the temp file.
			long EndPosition = part.endpostion;
			long Position = part.startPosition;
			long partDownSize = part.downsize;
			String localPath = part.partTempSavePath + part.partTempfilename;
			if (isTest) {
				Log.d("lx", "开始子线程 的 保存 localPath" + localPath);
			}
			File file = new File(localPath);
			// A missing temp file means the saved progress is lost. The part's database size is
			// reset, its bytes are taken back out of DownLoadSize, and it starts from its
			// beginning.
			if (!file.exists()) {
				try {
					file.createNewFile();
					db.ResetFileSize(app, downfile.fileid, part.partId);
					DownLoadSize -= part.downsize;
					part.downsize = 0;
					partDownSize = 0;
				} catch (IOException expError) {
					return;
				}
			}
			// Resume point: with startPosition 200 and downsize 50 the request starts at byte 250.
			if (part.downsize > 0) {
				Position = part.startPosition + part.downsize;
			}
			
			RandomAccessFile randomAccessFile = null;
			Socket socket = null;
			try {
				randomAccessFile = new RandomAccessFile(file, "rwd");
			} catch (FileNotFoundException expError1) {
				return;
			}
			// If stopped before any request, the file is closed and state 2 is reported.
			if (!isRunning) {
				try {
					randomAccessFile.close();
				} catch (IOException expError) {
				}
				callback(2);
			} else {
				try {

					sleep(10);
					{
						String host = GetHostFromFileUrl(downLoadFileUrl);
						String url = GetUrlFromFileUrl(downLoadFileUrl);
						int port = GetPortFromFileUrl(downLoadFileUrl);

						String method = "GET";

						socket = new Socket(host, port);
						OutputStream os = socket.getOutputStream();
						InputStream ins = socket.getInputStream();

						// 写http 请求

						StringBuffer sb = new StringBuffer();
						sb.append(method + " " + url + " " + "HTTP/1.1\r\n");
						sb.append("Host:" + host + "\r\n");
						sb.append("Accept: :*/* \r\n");
						sb.append("Accept-Language: zh-cn\r\n");
						/** 关键RANGE 的GET 请求. */
						sb.append("Connection: Keep-Alive\r\n");
						// Inclusive range, for example "bytes=250-399" for the rest of a part
						// ending at 399.
						String Rangess = Position + "-" + EndPosition;
						sb.append("Range: bytes=" + Rangess + "\r\n");
						sb.append("\r\n");
						os.write(sb.toString().getBytes());
						os.flush();
						
						if (TheadNames.contains("1")) {
							Log.d("lx", TheadNames + "http请求:" + sb.toString());
						}
						// 将http 响应头过滤掉
						int fileid = downfile.fileid; // 文件id
						byte[] b = new byte[BUFFER_SIZE];

						int nRead = 0;
						String inStr;
						// Response headers are read and discarded; only the body bytes after the
						// blank line are written.
						do {
							inStr = readLine(ins, 0);
							if (TheadNames.contains("1")) {
								Log.d("lx", TheadNames + "http响应头:" + inStr);
							}
						} while (!inStr.equals("\r\n"));
						// Loop ends on end of stream, on stop, or when the part is complete.
						while ((nRead = ins.read(b)) > 0 && isRunning) {
							// One lock for all parts makes each chunk's write, database update and
							// shared counter change atomic with respect to other parts.
							if (lock != null) {
								lock.lock();
							}
							try {
								// Writes at the local offset, so a resumed part appends after its
								// saved bytes.
								randomAccessFile.seek(partDownSize);
								randomAccessFile.write(b, 0, nRead);
								partDownSize += nRead; // 本地地址位置

								db.updatePartInfoSize(app, fileid, part.partId,
										nRead);
								DownLoadSize += nRead; // 所有地址位置
								Position += nRead; // 网络地址位置

								if (isTest) {
									Log.d("lx", TheadNames + "已经完成："
											+ partDownSize + "所有:"
											+ part.partTotal + "  /all:"
											+ DownLoadSize + " of " + TotalSize);
								}
								if(DownLoadSize > TotalSize){
									Log.d("lx", "partlen:" + randomAccessFile.length());
									Log.d("lx", "partDownSize:" + partDownSize);
									Log.d("lx", "part.partTotal:" + part.partTotal);
								}
								
								callbacksize += nRead;
								// Any part thread may trigger the callback; the counter is shared
								// and reset under the lock.
								if (callbacksize > maxcallbacksize) {
									callbacksize = 0;
									callback(1);
								}
								if (!isRunning) {
									break; // 直接退出掉
								}
								// Stops once the part reaches partTotal, even if the server keeps
								// sending.
								if (partDownSize == part.partTotal) {

									break; // 直接退出掉
								}
							} catch (Exception expError) {
								throw new IOException(expError);
							} finally {
								if (lock != null) {
									lock.unlock();
								}
							}
						} // end of while ((nRead = ins.read(b)) > 0
						randomAccessFile.close();
						// 释放资源
						
						if(isRunning){
							// After the loop, a complete part is marked finished in the database.
							// A short one, such as a dropped connection, reports 22 and marks the
							// record paused.
							if (lock != null) {
								lock.lock();
							}
							try {
								if (partDownSize == part.partTotal) // 如果完成本部分的下载
								{

									db.finishDownLoadPart(app, this.part.partId);
									Log.d("lx", TheadNames + "已经完成本部分下载");
								} else {
									callback(22);
									db.updateDownLoadfileState(app, dfile.fileid, 2);
								}

								// The thread whose bytes bring the shared total to TotalSize
								// starts the join.
								if (DownLoadSize == TotalSize) {
									Log.d("lx", "所有内容下载完毕000");
									// isCombine is checked and set inside the monitor, so a second
									// thread that also sees equal totals skips finishDownLoad.
									synchronized (lockObject) {
										if (!isCombine) {
											isCombine = true;
											finishDownLoad();
											if (isTest) {
												Log.d("lx", "所有内容下载完毕");
											}
											// finishDownLoad writes state 4 only at its end. Any
											// other state means it failed, so the record becomes
											// error (5).
											if (db.getDownLoadFileinfo(app, downLoadFileUrl).state == 4) {
												callback(4);
											} else {
												db.updateDownLoadfileState(app, dfile.fileid, 5);
												callback(5);
											}
										}
									}
								}

							} catch (Exception expError) {
							} finally {
								if (lock != null) {
									lock.unlock();
								}
							}
						}else{
							callback(2);
						}

						ins.close();
						os.close();
						socket.close();

					}

				} catch (UnknownHostException expError) {
					// Network failures and interrupts mark the record paused (2) only while
					// running. After a stop, stopdownload has already written that state.
					if (isRunning) {
						callback(22);
						db.updateDownLoadfileState(app, dfile.fileid, 2);
					}
					expError.printStackTrace();
				} catch (IOException expError) {
					if (isRunning) {
						callback(22);
						db.updateDownLoadfileState(app, dfile.fileid, 2);
					}
					expError.printStackTrace();
				} catch (InterruptedException expError) {
					if (isRunning) {
						callback(22);
						db.updateDownLoadfileState(app, dfile.fileid, 2);
					}
					if (isTest) {
						Log.d("error", expError.toString());
						Log.d("error", "线程终止！！！！");
					}
				} finally {
					// Always closes the socket and the temp file, and removes this thread from
					// listThread, which stopdownload goes through.
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException expError) {
						}
					}
					try {
						randomAccessFile.close();
					} catch (IOException expError) {
					}
					// 删除自己
					listThread.remove(this);
				}
				if (isTest) {
					Log.d("lx", "子线程" + TheadNames);
					Log.d("lx", "子线程" + TheadNames + part.startPosition + "-"
							+ part.endpostion + "/" + part.downsize + "-"
							+ part.partTotal + "结束！");
				}
			}
		}
	}

	/**
	 * Builds a Bundle message with fileid, URL, sizes, speed and the given state. It is sent only
	 * while isRunning is true and a handler exists.
	 */
	public void callback(int adownState) {
		if (!isRunning) {
			Log.d("lx","isRunning==false");
			return;
		}
		Message msg = new Message();
		// For completion, sizes are reloaded from the database and downsize is capped at
		// totalsize, so the final message never shows more than 100%.
		if (adownState == 4) {
			dfile = db.getDownLoadFileinfo(app, downLoadFileUrl);
			this.TotalSize = dfile.totalsize;
			this.DownLoadSize = dfile.downsize;
			if (DownLoadSize > TotalSize) {
				DownLoadSize = TotalSize;
			}
		}
		// Refreshes downSpeed before it is put in the message.
		caluDownloadSpeed();
		msg.getData().putInt("fileid", dfile.fileid);
		msg.getData().putString("filurl", dfile.fileUrl);
		msg.getData().putLong("totalsize", this.TotalSize);
		msg.getData().putLong("downsize", this.DownLoadSize);
		msg.getData().putLong("speed", downSpeed);
		msg.getData().putInt("downstate", adownState);
		if (handler != null) {

			handler.sendMessage(msg);
		}
	}

	/**
	 * Joins the part files into SavePath plus the file name, deletes the temp files and their
	 * directory, then marks the record finished with state 4. An exception is only printed, so the
	 * state is not set to 4.
	 */
	public void finishDownLoad() {
		Log.d("lx", "000000000000000000000000000000000000000000000");
		dfile = db.getDownLoadFileinfo(app, downLoadFileUrl);
		listpart = db.getDownLoadFilePartList(app, dfile.fileid);

		Log.d("lx", "开始合并文件");
		String partemppath = "";
		BufferedOutputStream outputStream = null;
		try { // 准备向新文件中写入内容
			// lastPathSegment keeps the stored name from adding subdirectories under SavePath.
			String destFileName = lastPathSegment(dfile.fileName);
			String destFilePathandName = dfile.SavePath + destFileName;
			Log.d("lx", "destFilePathandName:" + destFilePathandName);
			File destfile = new File(dfile.SavePath, destFileName);
			// An old file of the same name is deleted first; its data is not kept.
			if (destfile.exists()) {
				destfile.delete();
			}
			destfile.createNewFile();

			// 合并分片文件
			combineFiles(listpart, destFilePathandName);
			
			// A failed delete is only logged; the loop continues.
			for (int i = 0; i < listpart.size(); i++) {
				final CDPart p = listpart.get(i);
				String tempfilePathname = p.partTempSavePath + p.partTempfilename;
				String tempfilepathname = p.partTempSavePath;
				File tempFile = new File(tempfilePathname);
				if (tempFile.delete()) {
					if (isTest) {
						Log.d("lx", "tempfilePathname:" + tempfilePathname
								+ " 删除成功");
					}
				} else {
					if (isTest) {
						Log.d("lx", "tempfilePathname:" + tempfilePathname
								+ " 删除失败");
					}
				}
				partemppath = p.partTempSavePath;
			}
			
			Log.d("lx", "partemppath:" + partemppath);
			// Every part uses the same temp directory, so deleting the last part's path removes
			// the lot.
			if (partemppath != "") {
				delpathandfile(partemppath);
			}
			db.finishDownLoad(app, dfile.fileid); // 如果完成所有的下载包
			db.updateDownLoadfileState(app, dfile.fileid, 4);
		} catch (IOException expError) {
			expError.printStackTrace();
		} catch (Exception expError) {
			expError.printStackTrace();
		} finally {

			if (outputStream != null) {
				try {

					outputStream.close();

				} catch (IOException expError) {

					expError.printStackTrace();

				}

			}
		}
		Log.d("lx", "合并文件完成");
	}

	/**
	 * Appends each part's temp file in listpart order (the field, not the files parameter), which
	 * must match ordernum for the bytes to line up. A missing temp file is skipped with a log
	 * line.
	 */
	public void combineFiles(List<CDPart> files, String saveFileName)
			throws IOException {
		File mFile = new File(saveFileName); // 保存数据的文件
		if (!mFile.exists()) {
			mFile.createNewFile();
		}
		if (isTest) {
			Log.v("lx", "合并文件，start.....path." + saveFileName + "-- size:" + mFile.length());
		}
		// FileOutputStream truncates the target, so joining always starts from an empty file.
		FileChannel mFileChannel = new FileOutputStream(mFile).getChannel(); // 输出管道
		try {
			for (int i = 0; i < listpart.size(); i++) {
				CDPart p = listpart.get(i);
			
				String tempfilePathname = p.partTempSavePath + p.partTempfilename;
				File file = new File(tempfilePathname);
				if (isTest) {
					Log.d("lx", "开始合并，cpart filesize: " + file.length() + "   cpart path:" + tempfilePathname
						+ "  ||  " + p.partTempSavePath + "   -tmp:  " + p.partTempfilename);
				}
				if(file.exists()){
					Log.d("lx", "文件存在，开始合并");
					FileChannel inFileChannel = new FileInputStream(file).getChannel(); // 输入管道
					try {
						inFileChannel.transferTo(0, inFileChannel.size(), mFileChannel);
					} finally {
						inFileChannel.close();
					}
				}else{
					Log.d("lx", "文件不存在，不合并");
				}
			}
		} finally {
			mFileChannel.close();
		}
		if (isTest) {
			Log.v("lx", "合并后文件， filesize: " + mFile.length());
		}
	}

	/**
	 * Deletes a directory tree depth-first. A path that is missing or is not a directory is left
	 * alone.
	 */
	public void delpathandfile(String filepath) {
		File f = new File(filepath);// 定义文件路径
		if (f.exists() && f.isDirectory()) {
			if (f.listFiles().length == 0) {
				f.delete();// 删除空文件夹
			} else {
				File delFile[] = f.listFiles();
				int i = f.listFiles().length;
				for (int j = 0; j < i; j++) {
					if (delFile[j].isDirectory()) {
						delpathandfile(delFile[j].getAbsolutePath());
						// 递规的方式删除文件夹
					}
					delFile[j].delete();// 删除文件
				}
				f.delete();
			}
		}
	}

	public long downSpeed;
	public long uTime;
	public long nTime;
	public String returnMsg;
	public String downLoadFileUrl;
	private final CDDB db;
	private final Lock lock;
	/** 文件是否存在 */
	public boolean isDownlaodFileExist;

	public List<CDPart> listpart;

	public boolean isSupportMultdownload;

	public String GetHostFromFileUrl(String fileUrl) {
		String s = "";
		try {
			if (fileUrl != "") {
				String s1 = fileUrl.replaceAll("(?i)http://", "");
				int index = s1.indexOf("/", 0);
				if (index > 0) {
					s = s1.substring(0, index);

					if (s.indexOf(":") > 0) {
						s = s.substring(0, s.indexOf(":"));
					}
				}
			}
		} catch (Exception expError) {

		}
		return s;
	}

	/**
	 * Returns the path from the first '/' after the host: "/x/y.apk" in the same example, or ""
	 * when there is none.
	 */
	public String GetUrlFromFileUrl(String fileUrl) {
		String s = null;
		try {
			s = "";
			if (fileUrl == "") {
				s = "";
			} else {
				String s1 = fileUrl.replaceAll("(?i)http://", "");
				int index = s1.indexOf("/", 0);
				if (index > 0) {
					s = s1.substring(index);
				}
			}
		} catch (Exception expError) {

		}
		return s;
	}

	/**
	 * Defaults to 80; "a.b:8080/..." gives 8080. A port that is not a number falls back to 80
	 * through the caught exception.
	 */
	public int GetPortFromFileUrl(String fileUrl) {
		int port = 80;
		try {
			if (!TextUtils.isEmpty(fileUrl)) {
				String s = fileUrl.replaceAll("(?i)http://", "");
				int index = s.indexOf("/", 0);
				if (index > 0) {
					String retval = s.substring(0, index);

					if (retval.indexOf(":") > 0) {
						port = Integer.valueOf(retval.substring(retval
								.indexOf(":") + 1));
					}
				}
			}
		} catch (Exception expError) {
		}
		return port;
	}

	/**
	 * 检查网络状态
	 */
	public void checkNetwork(Context context) {
		// Records network type and APN extra info when a network is available. mHaveNet is only
		// set true here, never reset.
		if (context != null) {
			ConnectivityManager cwjManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cwjManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				mHaveNet = true;
				mNetType = info.getTypeName();
				mAPNType = info.getExtraInfo();
				if (mNetType != null) {
					if (mNetType.toLowerCase().contains("wifi")) {
						isWifi = true;
					} else {
						isWifi = false;
					}
				}

			} else {
				// No usable network: state 2 is sent before isRunning is cleared, so callback
				// still sends it.
				callback(2);
				isRunning = false;
				returnMsg = "没有网络链接";
			}
		}
	}

	/**
	 * Speed in bytes per whole second since the last sample, updated only when more than 1000 ms
	 * have passed. 3000 new bytes over 1500 ms gives 3000 / (1500 / 1000) = 3000 / 1 = 3000.
	 */
	public void caluDownloadSpeed() {
		nTime = System.currentTimeMillis();
		if (uTime != 0 && nTime - uTime > 1000) {
			downSpeed = (DownLoadSize - uDownLoadSize)
					/ ((nTime - uTime) / 1000);
			uTime = nTime;
			uDownLoadSize = DownLoadSize;
		}
	}

	/**
	 * 获取移动电话运营商信息
	 */
	public String getMobileNet(Context context) {
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Maps subscriber-ID prefixes to fixed carrier labels and returns "" for a null or
		// unmatched ID.
		String imsi = telManager.getSubscriberId();
		if (imsi != null) {
			if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
				return "中国移动";
			} else if (imsi.startsWith("46001")) {
				return "中国联通 ";
			} else if (imsi.startsWith("46003")) {
				return "中国电信 ";
			}
		}
		return "";
	}

	/**
	 * Refreshes network info, then checks whether the APN extra info equals "cmwap".
	 */
	public boolean isCmwapType() {
		checkNetwork(context);
		return mAPNType == null ? false : mAPNType.equals("cmwap");
	}

	/**
	 * Decodes first so an already-encoded URL is not encoded twice; empty or null gives "".
	 */
	public String UrlEncode(String url) {
		return TextUtils.isEmpty(url) ? "" : URLEncoder.encode(UrlDecode(url));
	}

	/**
	 * url解码方法
	 */
	public String UrlDecode(String url) {
		// Empty or null gives ""; otherwise uses the platform-default URLDecoder.decode.
		return TextUtils.isEmpty(url) ? "" : URLDecoder.decode(url);
	}
}
