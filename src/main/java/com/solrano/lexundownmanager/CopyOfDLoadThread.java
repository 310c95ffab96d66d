/*
 * Downloads one HTTP file over raw sockets as several byte ranges in parallel, and keeps per-file
 * and per-part progress in a CDDB store so a later instance for the same URL can resume. The
 * constructor finds or creates the file record, then a background thread probes the server, splits
 * the file into parts and submits one downLoadOnePartThread per unfinished part to the shared
 * pool. Workers write into per-part temp files, update the shared counters under one lock and
 * report through Handler messages; the worker that brings DownLoadSize to TotalSize merges the
 * parts and deletes the temps. The isRunning flag is shared: stopdownload clears it, workers test
 * it on each read, and callback sends nothing while it is false.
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

public class CopyOfDLoadThread
{
	/**
	 * Read buffer per worker, 51200 bytes; each socket read fills at most this much before it is
	 * written to the part file.
	 */
	private final int BUFFER_SIZE = 1024*50;
	
	public boolean isTest=true;
	
	public Context context;
	public String downLoadFileUrl;
	public String DownLoadPath;
	public int ThreadCount;
	public int DownLoadMode;
	public int MinSize;
	private CDDB db;
	/**
	 * Bytes received across all parts; several workers add to it, and they do so only while
	 * holding lock.
	 */
	public volatile long DownLoadSize;//下载大小
	public long TotalSize;//服务器返回文件的大小
	public long uDownLoadSize;
	public List<CDPart> listpart;
	public int fileState;
	/**
	 * Serializes each chunk's seek, write and counter updates across all worker threads, and also
	 * the end-of-part and merge step, so two workers cannot both see the final byte count and
	 * merge twice.
	 */
	private final Lock lock;
	private OnReceiverMessage mOnReceiver;
	/**
	 * Bytes received since the last progress message; when it passes maxcallbacksize (512000
	 * bytes) it resets to 0 and callback(1) is sent, so progress messages come roughly once per
	 * half mebibyte.
	 */
	public int callbacksize;//回调总大小
	public int maxcallbacksize;//回调单次最大数量
	public long uTime;
	public long nTime;
	public long downSpeed;
	public static CDResult tresult;
	public CDFile dfile;
	public String TAG="lxdownload";
	public String mNetType;
	public String mAPNType;
	public boolean mHaveNet;
	public String returnMsg;
	public boolean isWifi;
	public boolean isReset;
	public Handler handler;
	public Application app;
	public boolean isDownlaodFileExist;
	public boolean isSupportMultdownload;
	public ExecutorService pool;
	/**
	 * Live workers; each adds itself here before submission and removes itself in its finally
	 * block, so stopdownload interrupts only threads that have not yet finished.
	 */
	public List<downLoadOnePartThread> listThread;
	public boolean isRunning;

	/**
	 * Downloads one part, the byte range startPosition..endpostion, into its own temp file,
	 * resuming after part.downsize bytes already on disk.
	 */
	public class downLoadOnePartThread extends Thread 
	{
		public CDPart part;
		public CDFile downfile;
		String inStr = "";
		public String TheadNames = "";
		@Override
		public void run() 
		{
			if (isTest) 
			{
				Log.d(TAG, "开始子线程" + TheadNames);
				Log.d(TAG, "文件位置" + TheadNames + part.startPosition + "-" + part.endpostion + "/" + part.downsize + "-" + part.partTotal);
			}
			long EndPosition = part.endpostion;
			long Position = part.startPosition;
			long partDownSize = part.downsize;
			// The temp file holds only this part's bytes, so file offsets here are relative to the
			// part and not to the whole file.
			String localPath = part.partTempSavePath + part.partTempfilename;
			File file = new File(localPath);
			if (!file.exists()) 
			{
				try 
				{
					file.createNewFile();
					db.ResetFileSize(app, downfile.fileid, part.partId);
					Log.v(TAG, "创建切片物理文件 , 线程名称:" + TheadNames);
				} 
				catch (IOException e) 
				{
					Log.e(TAG, "创建切片物理文件失败," + e.getMessage());
					return;
				}
			}
			// Resume point: with startPosition 200 and 50 bytes already saved, the request asks
			// for bytes=250-endpostion.
			if (part.downsize > 0) 
			{
				Position = part.startPosition + part.downsize;
			}
			RandomAccessFile randomAccessFile = null;

			try 
			{
				// The "rwd" mode makes each write reach the storage device synchronously before
				// returning, so the on-disk size stays in step with the size recorded in the
				// database.
				randomAccessFile = new RandomAccessFile(file, "rwd");
			} 
			catch (FileNotFoundException e) 
			{
				Log.v(TAG, "设置切片物理文件权限失败 " + e.getMessage());
				return;
			}
			if (!isRunning) 
			{
				Log.v(TAG, "线程内,暂停下载. 610 line");
				callback(2);
			}
			else
			{
				Socket socket = null;
				OutputStream os = null;
				InputStream ins = null;
				try
				{
					sleep(10);
					String host = GetHostFromFileUrl(downLoadFileUrl);
					String url = GetUrlFromFileUrl(downLoadFileUrl);
					int port = GetPortFromFileUrl(downLoadFileUrl);
					String method="GET";
					
					socket = new Socket(host, port);
					os = socket.getOutputStream();
					ins = socket.getInputStream();

					StringBuffer sb = new StringBuffer();
					// The request is written by hand on a plain socket, with no TLS, so only http
					// URLs parsed by the Get*FromFileUrl helpers are handled.
					sb.append(method).append(" ").append(url).append(" HTTP/1.1\r\n");
					sb.append("Host:" + host + "\r\n");
					sb.append("Accept: :*/* \r\n");
					sb.append("Accept-Language: zh-cn\r\n");
					sb.append("Connection: Keep-Alive\r\n");
					String Rangess=Position + "-" + EndPosition;
					sb.append("Range: bytes=" + Rangess + "\r\n");
					sb.append("\r\n");
					
					os.write(sb.toString().getBytes());
					os.flush();
					Log.v(TAG, "socket接收内容完成.");
					if(TheadNames.contains("1"))
					{
						Log.d(TAG, TheadNames + "http请求:" + sb.toString());
					} 
					int fileid = downfile.fileid;
					byte b[] = new byte[BUFFER_SIZE];
					String inStr;
					// Skips the status line and headers; readLine returns each line with its
					// trailing CRLF, so the blank separator line is exactly "\r\n" and the body
					// starts right after it.
					do
					{
						inStr = readLine(ins, 0);
						if(TheadNames.contains("1"))
						{
							Log.d(TAG, TheadNames + "http响应头:" + inStr);
						}
					}
					while (!inStr.equals("\r\n"));
					int nRead = 0;
					Log.v(TAG, "正式接受内容");
					// The loop ends when the server closes the stream, when isRunning is cleared,
					// or when the part is complete.
					while ((nRead = ins.read(b)) > 0 && isRunning)
					{
						if (lock != null) 
						{
							lock.lock();
						}
						try 
						{
							// Writes at partDownSize, the count of this part's bytes already
							// saved, so resumed data is appended after what an earlier run wrote.
							randomAccessFile.seek(partDownSize);
							randomAccessFile.write(b, 0, nRead);
							partDownSize += nRead;
							// Each chunk's length is passed to the database so the stored part and
							// file sizes let a new instance resume from the same point.
							db.updatePartInfoSize(app, fileid, part.partId, nRead);
							DownLoadSize += nRead;
							Position += nRead;
							if (isTest) 
							{
								Log.d(TAG, TheadNames + "已经完成：" + partDownSize + "所有:" + part.partTotal + "  /all:" + DownLoadSize + " of " + TotalSize);
							}
							if (DownLoadSize > TotalSize) 
							{
								Log.d(TAG, "partlen:" + randomAccessFile.length());
								Log.d(TAG, "partDownSize:" + partDownSize);
								Log.d(TAG, "part.partTotal:" + part.partTotal);
							}
							callbacksize += nRead;
							if (callbacksize > maxcallbacksize) 
							{
								callbacksize = 0;
								callback(1);
							}
							if (!isRunning) {
								break;
							}
							// Stops reading once the part is full, because Keep-Alive may leave
							// the connection open after the range ends.
							if (partDownSize == part.partTotal) {
								break;
							}
						} 
						catch (Exception ex) 
						{
							Log.v(TAG, "将数据流写入物理文件时异常," + ex.getMessage());
							throw new IOException(ex.getMessage(), ex);
						}
						finally
						{
							if (lock != null) 
							{
								lock.unlock();
							}
						}
					}
					randomAccessFile.close();					
					// Runs only if the loop ended with isRunning set; a stopped worker sends
					// callback(2) instead and does not touch the part or merge state.
					if (isRunning) 
					{
						if (lock != null) 
						{
							lock.lock();
						}
						try
						{
							if (partDownSize == part.partTotal) 
							{
								db.finishDownLoadPart(app, part.partId);
								Log.d(TAG, TheadNames + "已经完成本部分下载");
							}
							// Clamps the shared counter so the equality test below can still fire
							// when more bytes than TotalSize were counted.
							if (DownLoadSize > TotalSize) 
							{
								DownLoadSize = TotalSize;
							}
							// Only the worker that sees DownLoadSize equal to TotalSize while
							// holding the lock merges the file; callback(4) is sent only if the
							// database state read afterwards is 4, which finishDownLoad writes
							// after a successful merge.
							if (DownLoadSize == TotalSize) 
							{
								finishDownLoad();
								if (isTest) 
								{
									Log.d(TAG, "所有内容下载完毕");
								}
								if (db.getDownLoadFileinfo(app, downLoadFileUrl).state == 4)
								{
									callback(4);
								}
							}
						} 
						catch (Exception e) 
						{

						}
						finally 
						{
							if (lock != null) 
							{
								lock.unlock();
							}
						}
					} 
					else 
					{
						callback(2);
					}
					ins.close();
					os.close();
					socket.close();
				} 
				catch (UnknownHostException e) 
				{
					// A network failure while still running sends code 22 and stores file state 2;
					// after stopdownload, isRunning is false and the failure is not reported.
					if(isRunning)
					{
						callback(22);
						db.updateDownLoadfileState(app, dfile.fileid, 2);
					}
					e.printStackTrace();
				}
				catch (IOException e)
				{
					if(isRunning)
					{
						callback(22);
						db.updateDownLoadfileState(app, dfile.fileid, 2);
					}
					e.printStackTrace();
				}
				catch(InterruptedException e)
				{
					if(isRunning)
					{
						callback(22);
						db.updateDownLoadfileState(app, dfile.fileid, 2);
					}
					if(isTest)
					{
						Log.d("error", e.toString());
						Log.d("error", "线程终止！！！！");
					}
				}
				finally
				{
					//在池中删除本线程
					listThread.remove(this);
					// Closing the file or socket a second time here is harmless; it makes sure
					// both are released on every exit path after the request started.
					try{ randomAccessFile.close(); }catch(IOException e){}
					try{ if(socket!=null) socket.close(); }catch(IOException e){}
				}
				if (isTest) 
				{
					Log.d(TAG, "子线程" + TheadNames);
					Log.d(TAG, "子线程" + TheadNames + part.startPosition + "-" + part.endpostion + "/"	+ part.downsize + "-" + part.partTotal + "结束！");
				}
			}
		}
	}

	/**
	 * Loads or creates the database record for the URL, then starts the setup thread; on return
	 * the download may already be running in the background.
	 */
	public CopyOfDLoadThread(String aDownLoadPath,String adownLoadFileUrl,Context acontext,Handler ahandler,ExecutorService apool,Application aapp) 
	{
		maxcallbacksize=1024*500;
		ThreadCount=5;//线程数
		DownLoadMode=1;
		MinSize = 1024 * 200;
		DownLoadPath=aDownLoadPath;
		downLoadFileUrl=adownLoadFileUrl;
		context=acontext;
		isReset=false;
		isRunning=true;
		handler=ahandler;
		tresult=new CDResult();
		pool=apool;
		app=aapp;
		listThread=Collections.synchronizedList(new ArrayList<CopyOfDLoadThread.downLoadOnePartThread>());
		listpart=new ArrayList<CDPart>();
		downSpeed=0;
		uTime=System.currentTimeMillis();
		nTime=System.currentTimeMillis(); 
		returnMsg="";
		db=new CDDB();
		lock = new ReentrantLock();
		isDownlaodFileExist=false;
		dfile=db.getDownLoadFileinfo(app, downLoadFileUrl);
		// A record with no name, or with state 5, is treated as absent: a fresh record with state
		// 1 and size 0 is saved, and the server is probed again in initDownLoadData.
		if(dfile.fileName==null ||  dfile.state==5)
		{			
			CDFile downloadfile=new CDFile();
			downloadfile.fileid=0;
			downloadfile.fileName=getFileNameByHttpUrl(downLoadFileUrl);
			downloadfile.fileUrl=downLoadFileUrl;
			downloadfile.downsize=0;
			downloadfile.totalsize=0;
			downloadfile.state=1;
			downloadfile.SavePath=DownLoadPath;
			downloadfile.supportmuldown=1;
			db.DownLoadFile_save(app, downloadfile);
		}
		else
		{
			isDownlaodFileExist=true;
		}
		// Reloads the record so dfile carries the id assigned by the database when a new record
		// was saved.
		dfile=db.getDownLoadFileinfo(app, downLoadFileUrl);
		initData();
	}
	
	public boolean IsCanUseSdCard()
	{
		try 
		{
			return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Runs the setup off the caller's thread because it opens sockets and queries the database;
	 * any exception stores file state 5 and sends callback(5).
	 */
	private void initData() 
	{
		Thread t = new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				try 
				{
					initDownLoadData();
				} 
				catch (Exception e) 
				{
					db.updateDownLoadfileState(app, dfile.fileid, 5);
					callback(5);					
					if(isTest)
						e.printStackTrace();
				}
				if(isTest)
					Log.d("线程结束", "线程结束");
			}
		});
		t.start();
	}

	/**
	 * Chooses between a fresh start and a resume: a new record is probed and split first, then any
	 * record whose downsize has reached totalsize reports code 4 and nothing is started.
	 */
	public void initDownLoadData() 
	{
		if(!isDownlaodFileExist)
		{
			initFileDownLoad();
			if (isTest) 
			{
				Log.i(TAG, "本地文件不存在！去服务器请求");	
			}
		}
		else
		{
			if (isTest) 
			{
				Log.i(TAG, "本地文件存在！");	
			}
		}
		if (dfile.totalsize <=dfile.downsize) 
		{
			callback(4);
			return;// 已存在或下载完成
		}
		else
		{
			dfile=db.getDownLoadFileinfo(app, downLoadFileUrl);
			if(dfile.state==5)
			{
				callback(5);
				return;
			}
			// For an existing record stored as not supporting ranges, DownLoadPartrest is called
			// and the record reloaded, since a single-part download cannot resume from an offset.
			if (isDownlaodFileExist) 
			{
				if (dfile.supportmuldown==0) 
				{
					db.DownLoadPartrest(app, dfile.fileid);
					dfile=db.getDownLoadFileinfo(app, downLoadFileUrl);
				}
			}
			if (isTest) 
			{
				Log.d(TAG, Integer.toString(dfile.fileid));
				Log.d(TAG, dfile.fileName);
				Log.d(TAG, downLoadFileUrl);
			}
			// Counters are seeded from the database before any worker starts, so progress messages
			// continue from the saved totals.
			listpart=db.getDownLoadFilePartList(app, dfile.fileid);
			TotalSize=dfile.totalsize;
			DownLoadSize=dfile.downsize;
			StartDownLoad();
		}
	}
	//停止下载
	public void stopdownload()
	{
		// Cleared before interrupting so each worker's loop and catch blocks see the stop and do
		// not report an error.
		isRunning=false;
		synchronized(listThread)
		{
			for(int i=0;i<listThread.size();i++)
			{
				downLoadOnePartThread t=listThread.get(i);
				if(t!=null)
				{
					try{
						t.interrupt();
					}catch(Exception e){}
				}
			}
		}
		db.updateDownLoadfileState(app, dfile.fileid, 2);
		callback(2);
	}
	/**
	 * Probes the server for the size; a size of 0, from a failed connection or a status other than
	 * 200 or 206, stores state 5 and stops instead of splitting.
	 */
	private void initFileDownLoad() 
	{
		getDownLoadFileSize();
		db.updatedownfiletotalsize(app, dfile.fileid, TotalSize);
		if(TotalSize==0)
		{
			db.updateDownLoadfileState(app, dfile.fileid, 5);
			callback(5);
			stopdownload();
			db.finishDownLoadError(app, dfile.fileid);
		}
		else
		{
			dfile=db.getDownLoadFileinfo(app, downLoadFileUrl);
			dePartFile();
		}
	}

	/**
	 * Takes the text after the last '/', URL-decodes it and replaces any '/' or '\' it then
	 * contains with '_', so "a%2Fb.zip" becomes "a_b.zip"; "." and ".." become "_" and "__".
	 */
	private String getFileNameByHttpUrl(String url)	
	{
		String tmps = url;
		try 
		{
			if (tmps.contains("/")) 
			{
				tmps = tmps.substring(tmps.lastIndexOf("/")+1);
			}
		} 
		catch (Exception ex) 
		{
			if(isTest)
				Log.e("hwd", ex.toString());
		}
		String name = UrlDecode(tmps).replace('/', '_').replace('\\', '_');
		if (name.equals(".") || name.equals(".."))
		{
			name = name.replace('.', '_');
		}
		return name;
	}

	/**
	 * Splits TotalSize into ThreadCount equal ranges, the last one taking the remainder; with 1003
	 * bytes and 5 threads the parts are 0-199, 200-399, 400-599, 600-799 and 800-1002 (203 bytes).
	 */
	private void dePartFile() 
	{
		long temp = TotalSize / ThreadCount;
		String tmpdir=getRandNum();
		int tempthreadcount = ThreadCount;
		// A server that answered 200 to the range probe gets a single part covering
		// 0..TotalSize-1, and the record is marked as not supporting multiple parts.
		if (!isSupportMultdownload) 
		{
			tempthreadcount=1;
			db.updateDownLoadfilesupportmuldown(app, dfile.fileid, 0);
		}
		for (int i = 0; i < tempthreadcount; i++) 
		{
			long start = i * temp;
			long end = (i + 1) * temp - 1;
			CDPart p = new CDPart();
			if (i == tempthreadcount - 1) 
			{
				p.startPosition = start;
				p.endpostion = TotalSize - 1;
				p.partTotal = TotalSize - start;
			}
			else 
			{
				p.startPosition = start;
				p.endpostion = end;
				p.partTotal = end - start + 1;
			}
			p.downsize = 0;
			p.fileid=dfile.fileid;
			p.isOK=0;
			p.ordernum=i;
			p.partId=0;
			// All parts of one download share one temp directory, so finishDownLoad can remove it
			// using any part's path.
			p.partTempSavePath=DownLoadPath+"/temp/" + tmpdir+"/";
			p.partTempfilename=getRandNum() + ".tmp";
			db.DownLoadFilePart_save(app, p);
			File fdir=new File(p.partTempSavePath);
			if(fdir!=null && !fdir.exists())
			{
				fdir.mkdirs();
			}
			File temppartfile=new File(p.partTempSavePath+p.partTempfilename);
			if(!temppartfile.exists())
			{
				try 
				{
					temppartfile.createNewFile();
				}
				catch (IOException e) 
				{
					if(isTest) 
					{
						Log.e(TAG, e.toString());
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Builds a name from the current time to the millisecond plus a random non-negative int, used
	 * for the temp directory and each part file.
	 */
	public String getRandNum()
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddhhmmssSSS");
		Date date = new Date();
		String randstr = df.format(date);
		return randstr+(int)(Math.random()*Integer.MAX_VALUE);
	}

	/**
	 * Sends a GET with Range bytes=0- and reads only the headers: Content-Length gives TotalSize,
	 * a 206 status line allows multi-part download, and a 200 status line does not.
	 */
	public void getDownLoadFileSize() 
	{
		TotalSize=0;
		Socket socket=null;
		OutputStream os = null;
		InputStream ins = null;
		try
		{
			String host=GetHostFromFileUrl(downLoadFileUrl);
			String url=GetUrlFromFileUrl(downLoadFileUrl);
			int port=GetPortFromFileUrl(downLoadFileUrl);
			
			if(isTest)
			{
				Log.d(TAG, "host:" +host);
				Log.d(TAG, "url:" +url);
				Log.d(TAG, "port:" +port);		
			}
			//设置请求URL ,请求方法,请求头,请求内容,请求参数等
			String method="GET";
			socket = new Socket(host, port);
			os = socket.getOutputStream();
			ins = socket.getInputStream();

			StringBuffer sb = new StringBuffer();
			sb.append(method).append(" ").append(url).append(" HTTP/1.1\r\n");
			sb.append("Host:" + host + "\r\n");
			sb.append("Accept: :*/* \r\n");
			sb.append("Accept-Language: zh-cn\r\n");
			sb.append("User-Agent:Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)\r\n");
			String Rangess=0+"-";
			sb.append("Range: bytes=" + Rangess + "\r\n");
			sb.append("\r\n");

			os.write(sb.toString().getBytes());
			os.flush();
			boolean isgood=false;
			String inStr;
			do
			{
				inStr = readLine(ins, 0);
				Log.d(TAG,"http响应头:"+inStr);
				if(inStr.startsWith("Content-Length"))
				{
					// Takes the text after the first ':' of the header, so "Content-Length: 1003"
					// yields 1003.
					long index = Long.parseLong(inStr.split(":")[1].trim());
					TotalSize = index;
					Log.d(TAG,"TotalSize:"+Long.toString(TotalSize));
				}
				
				if(inStr.toLowerCase().startsWith("http") && (inStr.toLowerCase().contains("206") || inStr.toLowerCase().contains("200")))
				{
					isgood=true;
				}
				if(inStr.toLowerCase().startsWith("http") && (inStr.toLowerCase().contains("206")))
				{
					isSupportMultdownload=true;
				}
				if(inStr.toLowerCase().startsWith("http") && (inStr.toLowerCase().contains("200")))
				{
					isSupportMultdownload=false;
				}
				
			}
			while (!inStr.equals("\r\n"));
			// Without a 200 or 206 status line the size is discarded, so callers treat the URL as
			// failed.
			if(!isgood)
			{
				TotalSize=0;
			}
			if(isTest)
			{
				Log.d(TAG,"TotalSize2:"+Long.toString(TotalSize));
			}
		}
		catch (UnknownHostException e)
		{
			if(isTest)
				e.printStackTrace();
		} 
		catch (IOException e)
		{
			if(isTest)
				e.printStackTrace();
		}
		finally
		{
			try 
			{
				if(ins!=null)
				{
					ins.close();
				}
				if(os!=null)
				{
					os.close();
				}
				if(socket!=null)
				{
					socket.close();
				}
			} 
			catch (IOException e) 
			{
				if(isTest)
					e.printStackTrace();
			}
		}
	}

	/**
	 * With contentLe 0, reads byte by byte up to and including the LF (10) and throws when the
	 * stream ends; otherwise reads exactly contentLe bytes. The bytes are decoded as UTF-8.
	 */
	private String readLine(InputStream is, int contentLe) throws IOException 
	{
		List<Byte> lineByteList = new ArrayList<Byte>();
		byte readByte;
		int total = 0;
		if (contentLe != 0) 
		{
			do 
			{
				readByte = (byte) is.read();
				lineByteList.add(Byte.valueOf(readByte));
			} 
			while (++total < contentLe); // 消息体读还未读完
		} 
		else 
		{
			do 
			{
				int readInt = is.read();
				if (readInt == -1)
				{
					throw new IOException("连接已关闭");
				}
				readByte = (byte) readInt;
				lineByteList.add(Byte.valueOf(readByte));
			} 
			while (readByte != 10);
		}
		byte[] tmpByteArr = new byte[lineByteList.size()];
		for (int i = 0; i < lineByteList.size(); i++) 
		{
			tmpByteArr[i] = lineByteList.get(i).byteValue();
		}
		lineByteList.clear();
		return new String(tmpByteArr, "utf-8");
	}
	
	/**
	 * Starts a worker only for parts with downsize below partTotal; parts already complete are
	 * skipped, and an empty part list reports code 4 at once.
	 */
	private void StartDownLoad() 
	{
		checkNetwork(context);
		if (mHaveNet) 
		{
			isRunning=true;
			if (listpart.size() != 0) 
			{
				for (int i = 0; i < listpart.size(); i++) 
				{
					CDPart p = listpart.get(i);
					if (p.downsize < p.partTotal) 
					{
						// The worker is passed to the pool as a Runnable, so run() executes on a
						// pool thread and not as a separately started Thread.
						downLoadOnePartThread dthread = new downLoadOnePartThread();
						dthread.setDaemon(true);
						dthread.downfile=dfile;
						dthread.part = p;
						dthread.TheadNames = "子线程:" + Integer.toString(i + 1);
						listThread.add(dthread);
						if (isTest) 
						{
							Log.d(TAG, "开始线程" + (i + 1));
						}
						pool.submit(dthread);
					} 
					else 
					{
						if (isTest) 
						{
							Log.d(TAG, "子线程:" + (i + 1) + "已经下载完毕");
						}
					}
				}
				db.updateDownLoadfileState(app, dfile.fileid,1);
			} 
			else 
			{
				callback(4);
			}
		} 
	}

	public interface OnReceiverMessage 
	{
		void onReceiverMessage(Message msg);
	}

	/**
	 * Sends a Message carrying file id, URL, sizes, speed, state and full save path to the
	 * handler; nothing is sent while isRunning is false.
	 */
	public void callback(int adownState) 
	{
		if(!isRunning)
		{
			Log.d(TAG, "isRunning==false");
		}
		else
		{
			Message msg = new Message();
			// For code 4 the sizes are reloaded from the database and clamped, so the final
			// message reports downsize no larger than totalsize.
			if (adownState == 4) 
			{
				dfile = db.getDownLoadFileinfo(app, downLoadFileUrl);
				TotalSize = dfile.totalsize;
				DownLoadSize = dfile.downsize;
				if (DownLoadSize > TotalSize) 
				{
					DownLoadSize = TotalSize;
				}
			} 
			caluDownloadSpeed();
			msg.getData().putInt("fileid", dfile.fileid);
			msg.getData().putString("filurl", dfile.fileUrl);
			msg.getData().putLong("totalsize", TotalSize);
			msg.getData().putLong("downsize", DownLoadSize);
			msg.getData().putLong("speed", downSpeed);
			msg.getData().putInt("downstate", adownState);
			msg.getData().putString("savepath", 	dfile.SavePath + dfile.fileName);
			if (handler != null) 
			{
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Merges every part listed in the database into SavePath+fileName, replacing any existing
	 * file, then deletes the part files and their directory and stores state 4. An IOException
	 * stores state 5 and sends callback(5) instead.
	 */
	public void finishDownLoad() 
	{
		Log.d(TAG, "000000000000000000000000000000000000000000000");
		dfile=db.getDownLoadFileinfo(app, downLoadFileUrl);
		listpart = db.getDownLoadFilePartList(app, dfile.fileid);
		Log.d(TAG, "开始合并文件");
		BufferedOutputStream outputStream = null;
	    try 
	    {
	    	String destFilePathandName = dfile.SavePath +dfile.fileName;
	    	Log.d(TAG, "destFilePathandName:" + destFilePathandName);
	        File destfile = new File(dfile.SavePath,dfile.fileName);
	        if (destfile.exists())
	        {
	            destfile.delete();
	        }
	        destfile.createNewFile();
	        combineFiles(listpart, destFilePathandName);
	        String partemppath = "";
	        for (int i = 0; i < listpart.size(); i++)
	        {
	            CDPart p = listpart.get(i);
	            String tempfilePathname = p.partTempSavePath +p.partTempfilename;
	            String partTempSavePath = p.partTempSavePath;
	            File tempFile = new File(tempfilePathname);
	            if (tempFile.delete())
	            {
	                if (isTest)
	                {
	                    Log.d(TAG, "tempfilePathname:" + tempfilePathname + " 删除成功");
	                }
	            }
	            else if (isTest)
	            {
	                Log.d(TAG, "tempfilePathname:" + tempfilePathname + " 删除失败");
	            }
	            partemppath = p.partTempSavePath;
	        }
	        Log.d(TAG, "partemppath:" + partemppath);
	        if (partemppath != "") 
	        {
	            delpathandfile(partemppath);
	        }
	        db.finishDownLoad(app, dfile.fileid);
	        db.updateDownLoadfileState(app, dfile.fileid, 4);
	    } 
	    catch (IOException e) 
	    {
	        e.printStackTrace();
	        db.updateDownLoadfileState(app, dfile.fileid, 5);
	        callback(5);
	    } 
	    catch (Exception e) 
	    {
	        e.printStackTrace();
	    } 
	    finally 
	    {
	        if (outputStream != null) 
	        {
	            try 
	            {
	                outputStream.close();
	            }
	            catch (IOException e)
	            {
	                e.printStackTrace();
	            }
	        }
	    }
	    Log.d(TAG, "合并文件完成");
	}

	/**
	 * Concatenates each part's temp file, in the order of listpart, into saveFileName using
	 * channel transfers; a missing part file is logged and skipped.
	 */
	public void combineFiles(List<CDPart> files, String saveFileName) throws IOException 
	{
		File mFile = new File(saveFileName);
		if (!mFile.exists()) 
		{
			mFile.createNewFile();
		}
		FileChannel mFileChannel = new FileOutputStream(mFile).getChannel();
		try
		{
		for (int i = 0; i < listpart.size(); i++) 
		{
			CDPart p = listpart.get(i);
			String tempfilePathname = p.partTempSavePath + p.partTempfilename;
			File file = new File(tempfilePathname);
			if (file.exists()) 
			{
				Log.d(TAG, "文件存在，开始合并");
				FileChannel inFileChannel = new FileInputStream(file).getChannel();
				try
				{
					inFileChannel.transferTo(0, inFileChannel.size(), mFileChannel);
				}
				finally
				{
					inFileChannel.close();
				}
			} 
			else 
			{
				Log.d(TAG, "文件不存在");
			}
		}
		}
		finally
		{
			mFileChannel.close();
		}
	}

	/**
	 * Recursively deletes a directory and everything in it; a path that is not an existing
	 * directory is left alone.
	 */
	public void delpathandfile(String filepath)
	{
		File f=new File(filepath);
		if(f.exists() && f.isDirectory())
		{
			if(f.listFiles().length==0)
			{
				f.delete();
			}
			else
			{
				File[] delFile=f.listFiles();
				int i=f.listFiles().length;
				for(int j=0;j<i;j++)
				{					
					if(delFile[j].isDirectory())
					{
						delpathandfile(delFile[j].getAbsolutePath());
					}
					delFile[j].delete();
				}				
				f.delete();
			}
		}
	}
	
	public String GetHostFromFileUrl(String fileUrl)
	{
		String returnhost="";
		try
		{
			if(fileUrl!="")
			{
				fileUrl=fileUrl.replaceAll("(?i)http://", "");
				int index = fileUrl.indexOf("/",0);
				if(index>0)
				{
					returnhost = fileUrl.substring(0, index);
					if(returnhost.indexOf(":")>0)
					{
						returnhost=returnhost.substring(0, returnhost.indexOf(":"));
					}
				}
			}
		}
		catch(Exception e)
		{

		}
		return returnhost;
	}
	public String GetUrlFromFileUrl(String fileUrl)
	{
		String returnhost="";
		try
		{
			if(fileUrl!="")
			{
				fileUrl=fileUrl.replaceAll("(?i)http://", "");
				int index = fileUrl.indexOf("/",0);
				if(index>0)
				{
					returnhost = fileUrl.substring(index);
				}
			}
		}
		catch(Exception e)
		{

		}
		return returnhost;
	}
	public int GetPortFromFileUrl(String fileUrl)
	{
		int returnhost=80;
		try
		{
			if(fileUrl!="")
			{
				fileUrl=fileUrl.replaceAll("(?i)http://", "");
				int index = fileUrl.indexOf("/",0);
				if(index>0)
				{
					String retval = fileUrl.substring(0, index);
					if(retval.indexOf(":")>0)
					{
						String tempportstr=retval.substring(retval.indexOf(":")+1);
						returnhost=Integer.valueOf(tempportstr);
					}
				}
			}
		}
		catch(Exception e)
		{

		}
		return returnhost;
	}
	/**
	 * Sets mHaveNet, mNetType, mAPNType and isWifi from the active network.
	 */
	public void checkNetwork(Context context) 
	{
		if(context!=null)
		{
			ConnectivityManager cwjManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cwjManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) 
			{
				mHaveNet = true;
				mNetType = info.getTypeName();
				mAPNType = info.getExtraInfo();
				if (mNetType != null) 
				{
					if (mNetType.toLowerCase().equals("wifi")) 
					{
						isWifi = true;
					}
					else
					{
						isWifi = false;
					}
					return;
				}
			}
			else
			{
				// callback runs before isRunning is cleared, because callback sends nothing once
				// the flag is false.
				callback(2);
				isRunning=false;
				returnMsg = "没有网络链接";
			}
		}
	}
	
	/**
	 * Updates downSpeed at most once per second, in bytes per whole elapsed second: 300000 new
	 * bytes over 1500 ms gives 300000 / (1500 / 1000) = 300000 / 1 = 300000.
	 */
	public void caluDownloadSpeed() 
	{		
		nTime = System.currentTimeMillis();
		if (uTime != 0) 
		{
			if (nTime - uTime > 1000) // 超过1000毫秒
			{
				downSpeed = (DownLoadSize - uDownLoadSize)
						/ ((nTime - uTime) / 1000);
				uTime = nTime;
				uDownLoadSize = DownLoadSize;
			}
		}
	}
	
	/**
	 * Returns a carrier label chosen by the subscriber id prefix, or "" when the id is null or has
	 * no listed prefix.
	 */
	public String getMobileNet(Context context) {    
	    TelephonyManager telManager = (TelephonyManager) context    
	            .getSystemService(Context.TELEPHONY_SERVICE);    
	    String imsi = telManager.getSubscriberId();    
	    if (null != imsi) 
	    {    
	        if (imsi.startsWith("46000") || imsi.startsWith("46002")) 
	        {    
	            // 中国移动    
	            return "中国移动";    
	        } 
	        else if (imsi.startsWith("46001")) 
	        {    
	            // 中国联通    
	            return "中国联通 ";    
	        } 
	        else if (imsi.startsWith("46003")) 
	        {    
	            // 中国电信    
	            return "中国电信 ";    
	        }    
	    }    
	    return "";    
	}

	 /**
	  * Refreshes the network state, then compares the APN extra info with "cmwap"; a null APN
	  * gives false.
	  */
	 public boolean isCmwapType() 
	{
		 checkNetwork(context);
		 if (mAPNType == null) 
		 {
			 return false;
		 } 
		 else 
		 {
			 return mAPNType.equals("cmwap");
		 }
	}
	 
	 /**
	  * A null or empty URL gives ""; otherwise the URL is decoded first and then encoded, so text
	  * that is already encoded is not encoded twice.
	  */
	 public String UrlEncode(String url)
	 {
		 return TextUtils.isEmpty(url)?"":URLEncoder.encode(UrlDecode(url));
	 }
	 public String UrlDecode(String url)
	 {
		 return TextUtils.isEmpty(url)?"":URLDecoder.decode(url);
	 }
}
