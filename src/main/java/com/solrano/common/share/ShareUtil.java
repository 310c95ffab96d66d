/*
 * Supplies sharing data for the app through two static entry points. getSoftShareAddress returns
 * the share URL for a type, reading it from DBShare first. On a miss it fetches the URL from
 * share.aspx and caches it there. uploadShareData reports a channel code to sharerecord.aspx. That
 * code comes from DBShareParam, or failing that from the assets XML through getShareKey.
 */
package com.solrano.common.share;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Xml;

import com.solrano.common.com.Phone;
import com.solrano.common.config.BaseGlobal;
import com.solrano.common.user.UserBean;
import com.solrano.common.utils.UMD5;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * @category推广使用
 */
public class ShareUtil {
	/**
	 * Path inside the app's assets folder, opened by getShareKey.
	 */
	private static final String FILENAME="channel/channel.xml";

	public static String getSoftShareAddress(Context context,int type){
		String shareaddress=null;
		if(context==null){
			return null;
		}
		//先本地读取
		DBShare dbshare=new DBShare(context);
		if(dbshare!=null){
			shareaddress=dbshare.getShareAddress(type);
		}
		if(shareaddress==null){
			// Reached only when nothing is cached for this type; the request carries the soft id,
			// UserBean.lxt and the type.
			String url=common.URLPREFIX+"share.aspx";
			String param="sid="+BaseGlobal.getSoftId()+"&lxt="+UserBean.lxt+"&type="+type;
			ShareJsonBean shareJsonBean=new ShareJsonBean();
			ShareJsonBean shareJsonBeaninfo= common.httpGet(url, param, shareJsonBean);
			// A URL is cached and returned only for errortype 0 with a non-empty URL. Otherwise
			// nothing is stored, null is returned and the next call asks the server again.
			if(shareJsonBeaninfo!=null&&shareJsonBeaninfo.errortype==0&&shareJsonBeaninfo.shareurl!=null&&!shareJsonBeaninfo.shareurl.isEmpty()){
		//获取成功，缓存起来
				dbshare=new DBShare(context);
				dbshare.updateShareAddress(shareJsonBeaninfo.shareurl, type);
				shareaddress=shareJsonBeaninfo.shareurl;
			}
		}
		return shareaddress;
	}
	/**
	 * @category 上报推广数据
	 */
	public static BaseJsonBean uploadShareData(Context context){
		// Stays null, and is returned as null, when no channel code can be found.
		BaseJsonBean infobean=null;
		if(context==null){
			return null;
		}
		// The channel code comes from the assets file only when the database has none, and is then
		// stored under "solranoShareCode". An empty code is never stored.
		String shareKey=null;
		DBShareParam dbshareParam=new DBShareParam(context);
		if(dbshareParam!=null){
			shareKey=dbshareParam.getShareParam("solranoShareCode");
		}
		// If both the database and the assets file yield nothing, no request is sent.
		if(shareKey==null){
			try {
				shareKey=getShareKey(context);
				if(shareKey!=null&&!TextUtils.isEmpty(shareKey)){
					dbshareParam.AddShareParam("solranoShareCode", shareKey);
				}
			} catch (Exception e) {
				e.printStackTrace();
		}
		}
		if(shareKey!=null){
			String url=common.URLPREFIX+"sharerecord.aspx";
			// The check value is the MD5 of the channel code followed by Phone.IMEI.
			String param="scode="+shareKey+"&lxt="+UserBean.lxt+"&check="+UMD5.GetMD5(shareKey+Phone.IMEI);
			BaseJsonBean jsonBean=new BaseJsonBean();
			infobean=common.httpGet(url, param, jsonBean);
		}
		return infobean;
	}

	/**
	 * 获取 渠道code
	 * @param context
	 * @return
	 */
	private static String getShareKey(Context context){
		if(context==null){
			return null;
		}
		Resources res=context.getResources();  
		InputStream is=null;
		try {
			is = res.getAssets().open(FILENAME);
			XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
			parser.setInput(is, "UTF-8");               //设置输入流 并指明编码方式
			int eventType = parser.getEventType();  
		     while (eventType != XmlPullParser.END_DOCUMENT) {  
		         switch (eventType) {  
		             case XmlPullParser.START_DOCUMENT:  
		                    break;  
		             case XmlPullParser.START_TAG:  
		         // The first Share tag with exactly two attributes ends the parse, and the value
		         // of its second attribute is returned.
		         if(parser.getName().equals("Share")&&parser.getAttributeCount()==2){
		        	 String msg1=parser.getAttributeName(0);
		        	 String msg2=parser.getAttributeName(1);
		        	 if(msg1!=null&&"key".equals(msg1)&&msg2!=null&&"value".equals(msg2)){
		        		
		        	 }
		        	 // Returning from inside the try still runs the finally block, so the asset
		        	 // stream is closed.
		        	 return parser.getAttributeValue(1);
		         }
		         break;  
		             case XmlPullParser.END_TAG:  
		                    break;  
		         }  
		         eventType = parser.next();
		     }

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(is!=null){
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Also reached when the file cannot be opened or parsed, since those exceptions are caught
		// above.
		return null;
	}
}
