/*
 * Static helpers for an Android app: sizing bitmaps against the screen, list footers and list
 * height, the soft keyboard, network and storage checks, manifest and package lookups, logout, and
 * date, size, money and brightness handling. Most methods stand alone and keep no state. The
 * exceptions are the cached screen size in deviceWidthHeight and the channel and sid values, which
 * are read lazily and then reused. Image sizing reads the screen size from BaseApplication.width
 * and height rather than measuring it here. Many methods swallow exceptions and return a default,
 * so callers should expect null, -1, 0 or false.
 */
package com.solrano.sjbj.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrano.common.user.UserBean;
import com.solrano.common.utils.CFileUtil;
import com.solrano.common.utils.UMD5;
import com.solrano.login.LoginAct;
import com.solrano.login.utils.LoginHelper;
import com.solrano.sjbj.BaseApplication;
import com.solrano.sjbj.bean.ZoomImageInfo;
import com.solrano.webview.WebViewAct;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemUtil {
	/**用户头像缓存key*/
	public static String UserAvatarKey="user_avatar";
	/** 设备分辨率 */
	private static int[] deviceWidthHeight = new int[2];
	/**
	 * -1 means not yet read. getChannelid replaces it with the manifest value, or with 0 when
	 * reading fails for any reason other than a missing package.
	 */
	private static int _channelId=-1;
	private static int _sid=-1;
	/**夜间模式 的 屏幕亮度 */
	public static float NIGHT_SCREEM_LIGHT=0.02f;
	/**全局判断是否开启 夜间模式  */
	public static String NIGHT_MODE="ALL_ACT_SCREEM_LIGHT";
	
	/**
	 * Images at least half the screen width get the usable width (screen width minus padding),
	 * plus a proportional height only when that enlarges them; lev is not read. Width -1 and
	 * height -2 mean no size was chosen; they equal ViewGroup.LayoutParams MATCH_PARENT and
	 * WRAP_CONTENT.
	 */
	public static ZoomImageInfo getImageWidthHeight_V2(Bitmap bitmap,int padding,int lev){
		  ZoomImageInfo mo=new ZoomImageInfo();
		 
  	 	   int imgwidth = bitmap.getWidth();  
	       int imgheight = bitmap.getHeight(); 
	       
	       int maxwidth=BaseApplication.width;  
	       int maxheight=BaseApplication.height;  
	       int  allow_width=maxwidth-padding;  
	       // The height cap leaves 100 pixels of the screen height unused.
	       int allow_height=maxheight-100; //允许的最大高度
 
	       int lw=-1,lh=-2;
	      
	       if(imgwidth>=maxwidth/2){   //图片宽度不小于屏幕的一半，按可用宽度显示；否则按原尺寸显示
	    	   lw=allow_width;
	    	   if(lw>imgwidth){
	    		    // Example: screen width 1080, padding 40, image 600x400: lw=1040, x≈1.733,
	    		    // lh=693.
	    		    double x = (double) lw / imgwidth;  
	       			lh =(int)(imgheight*x);
	    			mo.scale=ImageView.ScaleType.FIT_CENTER;  
	    	   }
	    	   // When the image was not enlarged, lh is still -2 and this check fails. Otherwise
	    	   // an over-tall result shrinks both sides by one ratio, e.g. cap 1820 and lh 2600
	    	   // give x≈1.4286, lh=1820, lw=1040/1.4286=728.
	    	   if(lh>allow_height){   //如果长图超出屏幕，按屏幕长度显示，显示后 宽度自适应
	    		   double x = (double) lh / allow_height;   
	    		   lh=allow_height;
	    		    lw=(int)(lw/x);  
	    	   }
	       }
	        mo.height=lh;
			mo.width=lw;
			
			return mo;
	}
	

	/**
	 * A null bitmap returns a ZoomImageInfo with its defaults untouched. Otherwise the target
	 * width depends on the image width relative to the screen, on tall images (over half the
	 * screen height) and on lev; lev 1 skips both the fractional-width tiers and the small-image
	 * enlargement.
	 */
	public static ZoomImageInfo getImageWidthHeight(Bitmap bitmap,int padding,int lev){
		  ZoomImageInfo mo=new ZoomImageInfo();
		if(bitmap!=null){
	  	 	   int imgwidth = bitmap.getWidth();  
		       int imgheight = bitmap.getHeight(); 
		       
		       int maxwidth=BaseApplication.width;  
		       int height=BaseApplication.height;  
		       boolean moreh=false;
		       if(imgheight>BaseApplication.height/2)
		    		   moreh=true;  
		       int lw=-1,lh=-2;
		       // && binds tighter than ||, so this reads (lev != 1 and image narrower than half
		       // the screen) or tall. A tall image wider than half the screen enters this branch
		       // but matches neither tier.
		       if(lev!=1&&imgwidth<maxwidth/2||moreh){
		    	   // Images between a third and half the screen width target 70% of the screen
		    	   // width minus padding. Example: screen 1080, padding 20, image 400x300: lw=736,
		    	   // lh=552.
		    	   if(imgwidth>=maxwidth/3&&imgwidth<=maxwidth/2){  
		    		   lw=(int)(maxwidth*0.7)-padding;
		    		   if(lw>imgwidth){
		    			    double x = (double) lw / imgwidth;   
		       				lh =(int)(imgheight*x);
		       				 mo.scale=ImageView.ScaleType.FIT_CENTER;  
		    		   }
		    	   }else if(imgwidth>=maxwidth/4&&imgwidth<=maxwidth/3){
		    		    lw=(int)(maxwidth*0.6)-padding;
		    		   if(lw>imgwidth){
		    			    double x = (double) lw / imgwidth;   
		       				lh =(int)(imgheight*x);
		       				 mo.scale=ImageView.ScaleType.FIT_CENTER; 
		    		   }
		    	   }
		       }else{
		    	   // Reached by images that are not tall and are either wide or shown with lev 1:
		    	   // full width minus padding, with the height scaled only when that enlarges the
		    	   // image.
		    	   lw=maxwidth-padding;
		    	   if(lw>imgwidth){
		    		    double x = (double) lw / imgwidth;  
		       			lh =(int)(imgheight*x);
		    			mo.scale=ImageView.ScaleType.FIT_CENTER;  
		    	   }
		       }
		        
		       // True only when no target width was set, e.g. an image narrower than a quarter of
		       // the screen. If lw was set but was not larger than the image, lh stays -2 and this
		       // block is skipped.
		       if(lw==-1&&lh==-2){
		    			if(lev!=1&&imgwidth>100&&imgheight>100&&moreh==false){  //图片尺寸小于内容宽度 
			    		    	// Enlarges both sides by 80% and stretches with FIT_XY; example
			    		    	// 150x120 becomes 270x216.
			    		    	lw=imgwidth+(int)(imgwidth*0.8);  
		    					lh=imgheight+(int)(imgheight*0.8);  
		    					mo.scale=ImageView.ScaleType.FIT_XY; 
		    			}else{              //网络图片的时候（小图可能是表情，按原尺寸显示  大图 适应宽度）
		    					mo.scale=ImageView.ScaleType.FIT_CENTER; 
		    					lw=-1;
		        				lh=-2; 
		    			} 
		        }
		      
				mo.height=lh;
				mo.width=lw;
		}
	
		return mo;
	}
	
	/**
	 * Builds a WebView only to read its default user-agent string. Returns null if creating the
	 * WebView or reading the string throws.
	 */
	public static String getUserAgent(Context context) {
	     String userAgent = null;
	     try {
	         WebView webview = new WebView(context);
	         webview.layout(0, 0, 0, 0);
	         WebSettings settings = webview.getSettings();
	         userAgent = settings.getUserAgentString();
	     } catch (Exception e) {
	     }
	 return userAgent;
	 }
	
	/**
	 * 删除列表底部
	 * @param listview
	 * @param tvmore
	 */
	public static void removeFooterView(ListView listview,View tvmore){
		// Any exception from removeFooterView is swallowed, so a failed removal is silent.
		try {
			 if(listview!=null&&tvmore!=null){
				 listview.removeFooterView(tvmore);
			 }
		} catch (Exception e) {
			
		}
	 
	}
	
	/**
	 * 显示列表的 底部view
	 * @param listview
	 * @param tvmore
	 */
	public static void showListViewBottom(ListView listview,View tvmore){
		 // listview is not read; only the footer view's visibility changes.
		 try {
			 if( tvmore!=null){
				 tvmore.setVisibility(View.VISIBLE);
			 }
		} catch (Exception e) {
			 
		}
	}
	/**
	 * GONE rather than INVISIBLE, so the footer stops taking layout space but stays attached to
	 * the list.
	 */
	public static void hideListViewBottom(ListView listview,View tvmore){
		 try {
			 if( tvmore!=null){
				 tvmore.setVisibility(View.GONE);
			 }
		} catch (Exception e) {
			 
		}
	}
	/**
	 * 拨打电话
	 * @param context
	 * @param phone
	 */
	public static void callNumber(Context context,String phone){
		 try {
			 // ACTION_CALL places the call directly rather than opening the dialer, and needs the
			 // CALL_PHONE permission. A SecurityException or a missing handler is caught and only
			 // printed.
			 Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
			 context.startActivity(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/** 是否是gif */
	public static boolean isGif(String path){
		// Case-insensitive suffix check; a null path throws.
		return path.toLowerCase().endsWith(".gif");
	}
	/** 安全删除Bitmap */
	public static void recycledBitmap(Bitmap bitMap) {
		// Null and already-recycled bitmaps are skipped, so calling this twice on the same bitmap
		// is harmless.
		if (bitMap != null) {
			if (!bitMap.isRecycled()) {
				bitMap.recycle();
			}
		}
	}
	public static void stopThreadPool(ExecutorService _pool){   
		 try {
			 Log.d("lx", "关闭所有线程detailgallery");
			 if(_pool!=null){
				 // shutdown stops new submissions, then shutdownNow interrupts running tasks and
				 // drops queued ones. The list of dropped tasks is discarded.
				 _pool.shutdown();
				 _pool.shutdownNow();  
			 } 
		} catch (Exception e) { 
			Log.d("lx", e.toString());
		}               
    }	
	 
	 /**
	  * 退出应用，注销用户
	  * @param act
	  * 
	  */
	public static void systemQuit(Activity act,boolean flag) {
		// Logout clears four copies of the login: LoginHelper's stored login, the UserBean
		// statics, the SystemConfig values and the LoginHelper static mirror. Any copy left set
		// would still show the old user to code that reads it.
		if(flag){  // 注销登陆，清除登陆名。跳转到登陆界面
			LoginHelper lh=new LoginHelper(act);
			lh.loginout();
			
			UserBean.userid=0;
			UserBean.nick="";
			UserBean.lxt="";
			UserBean.userface="";
			SystemConfig.putString(act, "lxt", "");
			// userid is stored as the string "0", matching the numeric 0 in UserBean.userid.
			SystemConfig.putString(act, "userid", "0");
			SystemConfig.putString(act, "nick", "");
			SystemConfig.putString(act, "userface", "");
			SystemConfig.putInt(act, "isKeepAccount", 0); 
			
			LoginHelper.mCurrentLoginId=0;
			LoginHelper.mCurrentLoginLxt="";
			LoginHelper.mCurrentLoginNick="";
			LoginHelper.mCurrentLoginUserFace="";
			 
			 
			Intent intent = new Intent(act,LoginAct.class);  
			// The login screen starts in a new task; the current activity is not finished here.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			act.startActivity(intent);
		}else{   //  关闭应用
			 // Without logout the whole process ends through System.exit; a null act makes this
			 // branch do nothing.
			 if(act!=null)
			 System.exit(0);
		}
						
	}
	public static String getTempFilePath(Context _context) {
		// Random .jpg name under the base path; the directory is not created here.
		return getSolranoBasePath(_context) + "/.cache/Lexuntmpfile/"+CFileUtil.getRandNum()+".jpg";
	}

	public static void hideInputMethod(Activity act) {
		try {
				InputMethodManager inputMethodManager = (InputMethodManager) act
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden through the focused view's window token, so nothing happens
			// when there is no window or no focused view.
			if(act.getWindow()!=null&&act.getWindow().getCurrentFocus()!=null)
			inputMethodManager.hideSoftInputFromWindow(act.getWindow()
					.getCurrentFocus().getWindowToken(),
					0);
		} catch (Exception e) {
			
		}

	}

	public static void showInputMethod(Activity act, View mEditView) {
		try {
			// Focus comes first because showSoftInput targets the view that will receive input.
			mEditView.requestFocus();
			InputMethodManager inputMethodManager = (InputMethodManager) act
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(mEditView,
					0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * @说明 ： 动态设置ListView的高度
	 *
	 * @param listView
	 */
	public static void  setListViewHeightBasedOnChildren(ListView listView) { 
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();  
		// With no adapter the list keeps its current height.
		if (listAdapter == null) {
			return;
		} 
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// Each row is inflated fresh, with no recycled view, and measure(0, 0) passes
			// UNSPECIFIED on both axes. Each row therefore reports its wanted height with no width
			// limit.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		} 
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, so n rows add n-1 divider heights; 3 rows of 100 with
		// divider 2 give 304. Math.max keeps an empty adapter at 0.
		params.height = totalHeight+ (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度 
		listView.setLayoutParams(params);
	} 

	public static float getDimension(Context context, float dp) {  
	    // Converts dp to pixels as a float using the display density, without the rounding that
	    // dip2px applies.
	    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,  
	    		context.getResources().getDisplayMetrics());  
	} 
	
	/**
	 * 取得扩展名
	 * @param filename
	 * @return
	 */
	public static String getExtensionName(String filename) { 
		if ((filename != null) && (filename.length() > 0)) { 
			int dot = filename.lastIndexOf('.'); 
			// The dot must exist and must not be the last character. Otherwise the input is
			// returned unchanged, including null or empty. "a.tar.gz" gives "gz", while "file."
			// gives "file.".
			if ((dot >-1) && (dot < (filename.length() - 1))) { 
				return filename.substring(dot + 1); 
			} 
		} 
		return filename; 
	}
	
	/**
	 * 是否是图片后缀名
	 * @param ext
	 * @return
	 */
	public static boolean isImageExt(String ext) {
		
		// Null or empty input returns false before toLowerCase can throw.
		if (TextUtils.isEmpty(ext))
			return false;
		
		ext = ext.toLowerCase();
		if(ext.equals("png")||ext.equals("jpg")||ext.equals("gif")||ext.equals("jpeg")||ext.equals("bmp"))
			return true;
		
		return false;
	}  
	
	
	/***
	 * 验证 是不是 手机号
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNO(String mobiles) {
		 // The pattern is compiled on every call and needs exactly eleven digits: a three-digit
		 // prefix from the listed groups followed by eight digits. A null argument throws.
		 Pattern p =Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[05-9]))\\d{8}$"); 

		// 验证手机号  
     	Matcher m = p.matcher(mobiles); 
     	return m.matches();  
	}
		
	/***
	 * 获取屏幕
	 * @param context
	 * @return
	 */
	public static int[] getDeviceInfo(Context context) {
		// The display is measured only while both cached values are zero, and context must be an
		// Activity or the cast throws. Once set, the cache is not updated here, so a later
		// rotation is not reflected.
		if (deviceWidthHeight[0] == 0 && deviceWidthHeight[1] == 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			deviceWidthHeight[0] = metrics.widthPixels;
			deviceWidthHeight[1] = metrics.heightPixels;
		} 
		return deviceWidthHeight;
	}
	
	
	public static String errorMessageSavePath(Context context){
		// Subdirectory of the base path; it is not created here.
		return getSolranoBasePath(context) + File.separator + "lexuntz";
	}
	
	public static File getImageCachePath(Context context) {
		File file;
		// The external directory is created on demand and the mkdirs result is not checked.
		// Without mounted external storage, the app's internal cache directory is returned
		// instead.
		if (IsCanUseSdCard()) {
			file = new File(getSolranoBasePath(context) + "/solrano/sjbj/.cache");
			if (!file.exists()) {
				file.mkdirs();
			}
		} else {
			file = context.getCacheDir();
		}
		return file;
	}
	
	public static int getChannelid(Activity act) {
		// The lookup runs only while the value is -1. A missing package prints the error and
		// leaves -1, so the lookup repeats on the next call. Any other exception, such as null
		// metaData, stores 0, and a missing key also gives 0 from getInt.
		if (_channelId == -1) {
			try {
				ApplicationInfo appInfo = act.getPackageManager()
						.getApplicationInfo(act.getPackageName(),
								PackageManager.GET_META_DATA);
				_channelId = appInfo.metaData.getInt("SOLRANO_CHANNEL");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				_channelId = 0;
			}
			System.out.println("获取了渠道ID,"+_channelId);
		}
		return _channelId;
	}
	 
	public static int getSid(Activity act) {
		// Same caching rule as getChannelid, for the SOLRANO_SID entry.
		if (_sid == -1) {
			try {
				ApplicationInfo appInfo = act.getPackageManager()
						.getApplicationInfo(act.getPackageName(),
								PackageManager.GET_META_DATA);
				_sid = appInfo.metaData.getInt("SOLRANO_SID");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				_sid = 0;
			}
			System.out.println("获取了SID,"+_sid);
		}
		return _sid;
	}
	
	/**
	 * 获取程序 VersionCode
	 * @param context
	 * @return
	 */
    public static int getVersionCode(Context context) {  
        // -1 signals that the package lookup failed.
        int nowVer = -1;  
        try {  
            String packageName = context.getPackageName();  
            PackageManager packageManager = context.getPackageManager();  
  
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);  
            nowVer = packageInfo.versionCode;  
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }  
        return nowVer;  
    }  
   
    
	/**
	 * 获取程序 versionName
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		// "1.0" is used only when the lookup fails; the versionName read from the package can
		// itself be null.
		String vsname = "1.0";
		try {
			String packageName = context.getPackageName();
			PackageManager packageManager = context.getPackageManager();

			PackageInfo packageInfo = packageManager.getPackageInfo(
					packageName, 0);
			vsname = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return vsname;
	}

	/**
	 * Reports whether Wi-Fi is available, not whether it is connected or is the active network.
	 */
	public static boolean isWifiAvilable(Context context) {
		boolean Case = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo tempObj = cm
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (tempObj != null) {
				Case = tempObj.isAvailable();
			}
		}
		return Case;
	}
	
	/**
	 * 检测网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvilable(Context context) {
		boolean Case = false;
		try {
			if (context != null) {
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm != null) {
					NetworkInfo tempObj = cm.getActiveNetworkInfo();
					// Needs both isConnected and state CONNECTED. Any exception gives false.
					if (tempObj != null && tempObj.isConnected()) {
						if (tempObj.getState() == NetworkInfo.State.CONNECTED) {
							Case = true;
						}
					}
				}
			}
		} catch (Exception e) {
			 
		}
		return Case;
	}

	/***
	 * 获取缓存路径，有sdcard,放大sdcard上，没有放在 手机内部存储器上
	 * 
	 * @param context
	 * @return
	 */
	public static String getSolranoBasePath(Context context) {
		String SolranoPath = "";
		// Mounted external storage gives its root; otherwise the app's internal files directory is
		// used. With neither storage nor context the result is "", so derived paths such as
		// getTempFilePath start at the filesystem root.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			SolranoPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		} else {
			if(context!=null){
				SolranoPath = context.getFilesDir().getAbsolutePath();
			}
		}
		return SolranoPath;
	}

	/**
	 * 是否存在SDCARD
	 * @return
	 */
	public static boolean IsCanUseSdCard() {
		boolean Case = false;
		try {
			// Any exception counts as no card.
			Case = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Case;
	}
	
	
	public static void openWebSite(Context context, String uri) {
		// A null uri or context does nothing, and a missing handler activity is caught.
		if(uri != null  &&  context != null) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				context.startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public static void openWebSiteV2(Context context,String uri) {
		// Opens the in-app WebViewAct with the url and a fixed home url extra. context must be an
		// Activity or the cast throws.
		Intent intent=new Intent(context,WebViewAct.class);
		intent.putExtra("url", uri); 
		intent.putExtra("homeurl","http://portal.example/index.aspx");
		   Activity act=(Activity)context;
		   act.startActivity(intent);
	}
	public static boolean isRoot()
	{
	  // Starts su, sends id and reports root only if the first reply line starts with uid=0(root).
	  // If su cannot start, exec throws and the result stays false. Only the non-root path sends
	  // exit and waits for the process; both streams are closed in finally.
	  boolean bool = false;  // 是否有root权限
	 
	  DataOutputStream dop = null; // 将命令写入返回的“输出流 ”
	  DataInputStream is = null; // 读取返回的“输出流 ”
	  try
	  {
	    // 尝试去调用su命令
	    Process p = Runtime.getRuntime().exec("su");
	    dop = new DataOutputStream(p.getOutputStream());
	    is = new DataInputStream( p.getInputStream());
	 
	    dop.writeBytes("id\n");
	    dop.flush();
	 
	    // Blocks until su writes a line or closes its output.
	    String line = is.readLine();
	    if (line != null  &&  line.startsWith("uid=0(root)"))
	      bool = true;
	    else
	    {
	      dop.writeBytes("exit\n");
	      dop.flush();
	      p.waitFor();
	    }
	  }
	  catch (Exception e)
	  {
	    e.printStackTrace();    
	  }
	  finally
	  {
	    try
	    {
	      if ( null != dop )
	        dop.close();
	      if ( null != is )
	        is.close();
	    }
	    catch (IOException e)
	    {
	      e.printStackTrace();
	    }  
	  }
	 
	  return bool;
	}
	/**
	 * 根据文件路径获取包名
	 */
	public static String getPackageNameByFile(Context context,String filepath){
		
		// Reads the archive without installing it; returns null when the file cannot be parsed as
		// a package.
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(filepath, PackageManager.GET_ACTIVITIES);
		String packagename=null;
		if(info != null){
			
			ApplicationInfo appInfo = info.applicationInfo;
		    packagename= appInfo.packageName;  //得到安装包名称
				
		}
		return packagename;
	}
	/**
	 * 打开App
	 */
	public  static void openApp(Context context,String packagename){
		try {
		   // getLaunchIntentForPackage returns null for a package that is not installed or has no
		   // launcher activity, and startActivity then throws into the catch.
		   Intent intent= context.getPackageManager().getLaunchIntentForPackage(packagename);
		  context.startActivity(intent);
		} catch (Exception e) {
		    e.printStackTrace();
			Log.e("DEV", e.getMessage());
		}
		
	}
	/**
	 * =======================================
	* 说       明：载入本地图片 
	* 参数：context:资源文件所属的上下文；
	*       filename:assets下文件名称 ；
	* 返回值：带载入资源信息的图片对象。
	==========================================
	 */
	public static Bitmap getImageFromAssetsFile(Context context, String filename)  
	{  
	    Bitmap image = null;  
	    AssetManager am = context.getResources().getAssets();  
	    try  
	    {  
	        // The stream is closed only on success. decodeStream returns null for undecodable
	        // data, so a null result means a missing asset or bad image data.
	        InputStream is = am.open(filename);  
	        image = BitmapFactory.decodeStream(is);  
	        is.close();  
	    }  
	    catch (IOException e)  
	    {  
	        e.printStackTrace();  
	    }  
	  
	    return image;  
	 } 
	
	/**
	 * 把时间戳（总秒数）转换为日期格式 yyyy-MM-dd HH:mm:ss
	 *
	 * @param timestampString
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String TimeStamp2Date(long timestampString) {
		// Input is in seconds and Date needs milliseconds. The result uses the default time zone
		// with 24-hour HH, e.g. 0 gives 1970-01-01 00:00:00 in UTC.
		Long timestamp = timestampString * 1000;
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new java.util.Date(timestamp));
		@SuppressWarnings("unused")
		String time = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
				.format(new java.util.Date(timestamp));

		return date;
	}
 
	/**
	 * 获取距离当前时间多久
	 * @param createtime
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getInterval(String createtime) {
		String interval = "";
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ParsePosition pos = new ParsePosition(0);
		// The ParsePosition form returns null instead of throwing, so an unparsable createtime
		// leaves d1 null and getTime throws.
		Date d1 = (Date) sd.parse(createtime, pos);
		Date now = new Date();
		// 求出时间差
		long time = now.getTime() - d1.getTime();
		// Branches in order: under 10 s, including future times whose difference is negative; 25
		// to 167 whole hours as days; 1 to 23 hours; 1 to 59 minutes; 10 to 59 seconds. Anything
		// else shows the date. Example: 30 hours gives floor(1)+1=2, "2天前". Exactly 24 whole
		// hours, or a week or more, shows the date.
		if (time / 1000 < 10) {
			interval = "刚刚";
		} else if (time / (3600 * 1000) > 24 && time / (3600 * 1000) < 7 * 24) {
			// 距离天
			int day = (int) Math.floor((time / (24 * 3600 * 1000))) + 1;
			interval = day + "天前";
		} else if (time / (3600 * 1000) < 24 && time / (3600 * 1000) > 0) {
			// 距离小时
			int h = (int) (time / (3600 * 1000));
			interval = h + "小时前";
		} else if (time / (1000 * 60) < 60 && time / (1000 * 60) > 0) {
			// 距离分钟
			int m = (int) ((time % (3600 * 1000)) / (1000 * 60));
			interval = m + "分钟前";
		} else if (time / 1000 < 60 && time / (1000) > 0) {
			// 距离秒
			int se = (int) ((time % (60 * 1000)) / 1000);
			interval = se + "秒前";
		} else {
			// Parses only the date pattern; the ParsePosition parse stops before the trailing time
			// text.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			ParsePosition pos2 = new ParsePosition(0);
			Date d2 = (Date) sdf.parse(createtime, pos2);
			interval = sdf.format(d2);
		}
		return interval;
	}
	/**
	 * 距离当前天数 
	 * @param timestampString
	 * @return
	 */
	public static int howManyDay(long timestampString) {
		int day=0;
		// Converts the seconds timestamp to a Date through the same string format that getInterval
		// parses.
		String createtime =TimeStamp2Date(timestampString); 
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ParsePosition pos = new ParsePosition(0);
		Date d1 = (Date) sd.parse(createtime, pos);
		Date now = new Date();
		// The same calendar day returns 0. Otherwise differences under a week count whole 24-hour
		// spans plus one, so 26 hours gives 2 and 5 hours across midnight gives 1; a week or more
		// returns 0.
		if (now.getYear()!=d1.getYear()||now.getMonth()!=d1.getMonth()||now.getDate()!=d1.getDate()) {
		// 求出时间差
		long time = now.getTime() - d1.getTime();
			if (time / (3600 * 1000) < 7 * 24) {
				// 距离天
				day = (int) Math.floor((time / (24 * 3600 * 1000))) + 1;  
			}
		}
		return day;
	}
	/**
	 * 将米转换为公里
	 * @param m
	 * @return
	 */
	public static float getMtoKM(double m){
		// (int)m truncates and integer division by 100 gives tenths of a kilometre; /10f then
		// yields kilometres to one decimal. Values are truncated rather than rounded: 1299 m gives
		// 1.2.
		float cc = (int)m / 100;
		int d = Math.round(cc);
		float e = d / 10.0f;
		return e;
	}
	
	/**
	 * 由图片地址生成缓存文件名（地址的MD5）
	 * @param httpurl
	 * @return
	 */
	public static String httpUrlToFilename(String httpurl){
		String filename = "";
		int dot;
		// Null or empty input returns "" before any hashing.
		if (TextUtils.isEmpty(httpurl))
			return "";
		if (httpurl != null) {
			if (httpurl.length() > 0) {
				dot = httpurl.lastIndexOf(".");
				if ((dot > -1) && (dot < (httpurl.length()))) {
					filename = httpurl.substring(dot + 1);
				}
			}
		}
		// The name is UMD5.GetMD5 of the whole url.
		return UMD5.GetMD5(httpurl);
	}
	/**
	 * 给TextView设置四周之一的图标。    
	 * @param context
	 * @param textview
	 * @param resid
	 * @param pos  1、左边    2、上边     3、右边    4、下边
	 */
	public static void setCompoundDrawables(android.content.Context context,TextView view,int resid,int pos){
		
		try {
			   if(view!=null){
		    		// setCompoundDrawables draws nothing without bounds, hence setBounds to the
		    		// intrinsic size. A pos outside 1 to 4 clears all four drawables.
		    		Drawable drawableright=context.getResources().getDrawable(resid);
		    		if(drawableright!=null)
		    			   drawableright.setBounds(0, 0, drawableright.getIntrinsicWidth(),drawableright.getIntrinsicHeight());
		    		if(pos==1)
		      		 	   view.setCompoundDrawables(drawableright, null, null, null);
		      		else if(pos==2)
		      			    view.setCompoundDrawables(null, drawableright, null, null);
		      		else if(pos==3)
		      				view.setCompoundDrawables(null, null, drawableright, null);
		      		else if(pos==4)
		      				view.setCompoundDrawables(null, null, null, drawableright);
		      		else
		      			    view.setCompoundDrawables(null, null, null, null);
		    	 		   
		       }
		}catch(OutOfMemoryError e){
				// OutOfMemoryError is an Error, not an Exception, so it needs its own catch.
				e.printStackTrace();
		}catch(Exception e){
				e.printStackTrace();
		}
	  
	}
	public static String FormatFilesize(long size){ 
	  	    String longString="";
		 	// Below 1024 shows bytes, below 1048576 shows KB, and anything larger shows MB. ###.##
		 	// keeps up to two decimals and drops trailing zeros: 1536 gives "1.5KB" and 5242880
		 	// gives "5MB".
		 	if(size < 1024){ 
		 	 	longString = String.valueOf(size) + "B"; 
		 	}else{ 
		 		 DecimalFormat decimalFormat=new DecimalFormat("###.##"); 
			  	 if(size < 1024*1024){ 
			  			 float kbsize =size/1024f; 
			  			 longString = String.valueOf(decimalFormat.format(new Float(kbsize).doubleValue()))+"KB";
			  	 }else{ 
			  			 float mbsize = 1048576f;//1024*1024
			      		 mbsize=size/mbsize; 
			      		 longString = String.valueOf(decimalFormat.format(new Float(mbsize).doubleValue()))+"MB";
	      		  } 
	      	  } 
      	  
     	 return longString; 
    }
	
	/**
	  * 金额格式化
	 */
	public static String formatMoney(long money) { 
		String showmoney="";
		// 10000 itself shows plain digits. Above it and below 100000000, whole 万 come from integer
		// division (123456 gives "12万"). From 100000000, 亿 shows one decimal truncated to tenths
		// (123456789 gives 12, then "1.2亿").
		if(money>10000&&money<100000000)
			   showmoney=money/10000+"万";
		else if(money>=100000000)
		      showmoney=(money/10000000/(double)10)+"亿";
		else
			   showmoney=money+"";
		return showmoney;
	}	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5f before the int cast rounds positive values to the nearest integer. Example:
		// density 2.625 and 10 dp give 26.25+0.5=26.75, so 26.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Example: 100 px at density 3 gives 33.33+0.5=33.83, so 33.
		return (int) (pxValue / scale + 0.5f);
	}
	
	
	/**
	 * 设置当前act的  屏幕亮度  夜间模式
	 * @param act
	 */
	public static void setActScreemLight(Activity act){
		if(act!=null){
			 float lightValue=NIGHT_SCREEM_LIGHT;
			 // Only this activity's window changes, so every activity that should follow night
			 // mode has to call this itself.
			 boolean isNight=SystemConfig.getBoolean(act, NIGHT_MODE, false);
			 if(!isNight){
				 lightValue=-1;
			 }
			 try {
				    WindowManager.LayoutParams lp = act.getWindow().getAttributes();
			        lp.screenBrightness = lightValue;// 0-1之间的float, -1代表系统默认屏幕亮度
			        act.getWindow().setAttributes(lp);
			} catch (Exception e) {
				e.printStackTrace();
		 
			}catch(Error e){
				// Errors from the window are caught separately from Exception and only printed.
				e.printStackTrace();
			}
			
		}
	}	
	
}
