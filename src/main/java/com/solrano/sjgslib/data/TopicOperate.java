package com.solrano.sjgslib.data;

import android.content.Context;

import com.google.gson.Gson;
import com.solrano.common.net.http.HttpUtil;
import com.solrano.common.utils.StreamUtil;
import com.solrano.sjgslib.bean.SclubCateBean;
import com.solrano.sjgslib.cache.PhoneTopicAdo;
import com.solrano.sjgslib.pagebean.BasePageBean;
import com.solrano.sjgslib.pagebean.SclubCatePageBean;
import com.solrano.sjgslib.pagebean.TopicContentPageBean;
import com.solrano.sjgslib.pagebean.TopicDetailPageBean;
import com.solrano.sjgslib.pagebean.TopicPricePageBean;
import com.solrano.sjgslib.pagebean.WriteTopicPageBean;

import java.util.List;

/**
 * 帖子处理
 */
public class TopicOperate {
	private Context context = null;

	public TopicOperate(Context _context) {
		this.context = _context;
	}

	/**
	 * 发帖
	 * 
	 * @param forumid
	 *            论坛编号
	 * @param pid
	 *            回复楼层
	 * @param writetype
	 *            文章类型 必填 0 普通文章 1 音乐 2 视频 3 网址 4 地图 5 文章 6 报料+文章
	 * @param cid
	 *            频道ID
	 * @param score
	 *            求分数
	 * @param rlyscore
	 *            报料的手机价格
	 * @param uploadtype
	 *            0 没有上传文件 1 图片 2 音乐 3 视频 4 文件
	 * @param classid
	 *            经营场所分类(论坛分类)
	 * @param title
	 *            帖子标题
	 * @param content
	 *            帖子内容
	 * @param exid
	 *            在没有对应资源的情况下，一般都是从发现页面导入的资源ID
	 * @param prevpath
	 *            缩略图路径
	 * @param actpath
	 *            真实路径
	 * @param fileext
	 *            扩展名
	 * @param filesize
	 *            大小
	 * @param filetitle
	 *            标题
	 * @param filedescrip
	 *            描述
	 * @param thanksuid
	 *            谢谢XXX兄
	 * @param voteContent
	 *            投票内容
	 * @param hideContent
	 *            隐藏内容
	 * @param votescore
	 *            投票积分
	 * @param votenums
	 *            投票范围
	 * @param remark
	 *            备注，手机投票在这里填时间
	 * @return
	 */
	private WriteTopicPageBean WriteTopic(int forumid, int pid, int writetype,
			int cid, int score, int rlyscore, int uploadtype, int classid,
			String title, String content, String exid, String prevpath,
			String actpath, String fileext, String filesize, String filetitle,
			String filedescrip, int thanksuid, String voteContent,
			String hideContent, int votescore, int votenums, String remark) {
		WriteTopicPageBean pageBean = null;
		// 构建参数
		StringBuilder strContent = new StringBuilder();
		strContent.append("forumid=").append(forumid);
		strContent.append("&pid=").append(pid);
		strContent.append("&writetype=").append(writetype);
		strContent.append("&cid=").append(cid);
		strContent.append("&score=").append(score);
		strContent.append("&rlyscore=").append(rlyscore);
		strContent.append("&uploadtype=").append(uploadtype);
		strContent.append("&classid=").append(classid);
		strContent.append("&title=").append(HttpUtil.UrlEncode(title));
		strContent.append("&content=").append(HttpUtil.UrlEncode(content));
		strContent.append("&exid=").append(HttpUtil.UrlEncode(exid));
		strContent.append("&prevpath=").append(HttpUtil.UrlEncode(prevpath));
		strContent.append("&actpath=").append(HttpUtil.UrlEncode(actpath));
		strContent.append("&fileext=").append(HttpUtil.UrlEncode(fileext));
		strContent.append("&filesize=").append(HttpUtil.UrlEncode(filesize));
		strContent.append("&filetitle=").append(HttpUtil.UrlEncode(filetitle));
		strContent.append("&filedescrip=").append(
				HttpUtil.UrlEncode(filedescrip));
		strContent.append("&thanksuid=").append(thanksuid);
		strContent.append("&voteContent=").append(
				HttpUtil.UrlEncode(voteContent));
		strContent.append("&hideContent=").append(
				HttpUtil.UrlEncode(hideContent));
		strContent.append("&votescore=").append(votescore);
		strContent.append("&votenums=").append(votenums);
		strContent.append("&remark=").append(HttpUtil.UrlEncode(remark));

		// 获取数据
		HttpUtil http = HttpUtil.post(null,
				"http://client.forum.example/writetextapp.aspx",
				strContent.toString());
		if (http.mErrorType > 0) {
			// 获取数据不成功信息
			pageBean = new WriteTopicPageBean();
			pageBean.errortype = http.mErrorType;
			pageBean.msg = http.mErrorMsg;
		} else {
			// 获取数据成功,解析返回的JSON
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				Gson gson = new Gson();
				pageBean = gson.fromJson(strJson, WriteTopicPageBean.class);
			} catch (Exception e) {
			}
			if (pageBean == null) {
				pageBean = new WriteTopicPageBean();
				pageBean.errortype = 101;
				pageBean.msg = "操作失败！";
			}
		}
		return pageBean;
	}

	/**
	 * 视频、音乐、100多批帖子
	 * 
	 * @param forumid
	 *            论坛编号
	 * @param pid
	 *            回复楼层LZ为主题帖
	 * @param uploadtype
	 *            0 没有上传文件 1 图片 2 音乐 3 视频 4 文件
	 * @param classid
	 *            经营场所分类(论坛分类)
	 * @param title
	 *            帖子标题
	 * @param content
	 *            帖子内容
	 * @param exid
	 *            在没有对应资源的情况下，一般都是从发现页面导入的资源ID
	 * @param prevpath
	 *            缩略图路径
	 * @param actpath
	 *            真实路径
	 * @param fileext
	 *            扩展名
	 * @param filesize
	 *            大小
	 * @param filetitle
	 *            标题
	 * @param filedescrip
	 *            描述
	 */
	public WriteTopicPageBean WriteTopic(int forumid, int pid, int uploadtype,
			int classid, String title, String content, String exid,
			String prevpath, String actpath, String fileext, String filesize,
			String filetitle, String filedescrip) {
		return WriteTopic(forumid, pid, 6, 0, 0, 0, uploadtype, classid, title,
				content, exid, prevpath, actpath, fileext, filesize, filetitle,
				filedescrip, 0, "", "", 0, 0, "");
	}

	/**
	 * 买卖发帖
	 * 
	 * @param forumid
	 *            论坛编号(默认为"手机数码",ID=4)
	 * @param pid
	 *            回复楼层回复楼层LZ为主题帖
	 * @param writetype
	 *            (求购帖2 或 求炒帖5)
	 * @param score
	 *            求购(求炒) 积分 (最低3分)
	 * @param title
	 *            主题帖标题
	 * @param content
	 *            主题贴内容
	 */
	public WriteTopicPageBean WriteTopic(int forumid, int pid, int writetype,
			int score, String title, String content) {
		return WriteTopic(forumid, pid, writetype, 5, score, 0, 0, 0, title,
				content, "", "", "", "", "", "", "", 0, "", "", 0, 0, "");
	}

	/**
	 * 报料帖
	 * 
	 * @param forumid
	 *            论坛编号(默认为"手机数码",ID=4)
	 * @param pid
	 *            回复楼层回复楼层LZ为主题帖
	 * @param title
	 *            主题帖标题
	 * @param content
	 *            主题帖内容
	 * @param exid
	 *            在没有对应资源的情况下，一般都是从发现页面导入的资源ID
	 * @param prevpath
	 *            缩略图路径
	 * @param actpath
	 *            真实路径
	 * @param fileext
	 *            扩展名
	 * @param filesize
	 *            大小
	 * @param filetitle
	 *            标题
	 * @param filedescrip
	 *            描述
	 */
	public WriteTopicPageBean WriteTopic(int forumid, int pid,
			String title, String content, String exid, String prevpath,
			String actpath, String fileext, String filesize, String filetitle,
			String filedescrip) {
		return WriteTopic(forumid, pid, 1, 5, 0, 0, 0, 0, title, content, exid,
				prevpath, actpath, fileext, filesize, filetitle, filedescrip,
				0, "", "", 0, 0, "");
	}

	/**
	 * 投票
	 * 
	 * @param forumid
	 *            论坛编号 (默认为"手机数码",ID=4)
	 * @param pid
	 *            回复楼层回复楼层LZ为主题帖
	 * @param writetype
	 *            (投票帖 3)
	 * @param score
	 *            最低限额(默认为10)
	 * @param rlyscore
	 *            最高限额(1-50分之间)
	 * @param title
	 *            主题帖标题
	 * @param content
	 *            主题贴内容
	 * @param voteContent
	 *            例如：^A^价格^B^希望在1000以内^C^款式^D^越香越好
	 * @param votescore
	 *            投票积分
	 * @param votenums
	 *            投票范围
	 * @param remark
	 *            填写时间
	 * @return
	 */
	public WriteTopicPageBean WriteTopic(int forumid, int pid, int writetype,
			int score, int rlyscore, String title, String content,
			String voteContent, int votescore, int votenums, String remark) {
		return WriteTopic(forumid, pid, writetype, 0, score, rlyscore, 0, 0,
				title, content, "", "", "", "", "", "", "", 0, voteContent, "",
				votescore, votenums, remark);
	}

	/**
	 * 求炒发帖
	 * 
	 * @param forumid
	 *            论坛编号 (默认为"手机数码",ID=4)
	 * @param pid
	 *            回复楼层回复楼层LZ为主题帖
	 * @param writetype
	 *            求炒发帖，将自动转入求助发帖 2 不谢这个 一定是2--//
	 * @param score
	 *            最低限额(默认为10)
	 * @param rlyscore
	 *            最高限额(1-50分之间)
	 * @param thanksuid
	 *            谢谢某人ID(穷改版数有此功能)
	 * @param title
	 *            主题帖标题
	 * @param content
	 *            主题贴内容
	 */
	public WriteTopicPageBean WriteTopic(int forumid, int pid, int writetype,
			int score, int rlyscore, int thanksuid, String title,
			String content) {
		return WriteTopic(forumid, pid, writetype, 1, score, rlyscore,
				0, 0, title, content, "", "", "", "", "", "", "", thanksuid,
				"", "", 0, 0, "");
	}

	/**
	 * 隐藏贴发帖
	 * 
	 * @param forumid
	 *            论坛编号 (默认为"手机数码",ID=4)
	 * @param pid
	 *            回复楼层回复楼层LZ为主题帖
	 * @param title
	 *            主题帖标题
	 * @param content
	 *            主题贴内容
	 * @param hideContent
	 *            隐藏内容(请验证)
	 */
	public WriteTopicPageBean WriteTopic(int forumid, int pid, String title,
			String content, String hideContent) {
		return WriteTopic(forumid, pid, 5, 0, 0, 0, 0, 0, title, content, "",
				"", "", "", "", "", "", 0, "", hideContent, 0, 0, "");
	}

	/**
	 * 爽聊地图发帖
	 * 
	 * @param forumid
	 *            // 论坛编号
	 * @param clubid
	 *            // 经营场所(论坛分类)
	 * @param areaid
	 *            // 地区ID --> Str_new
	 * @param province
	 *            // 省份
	 * @param city
	 *            // 城市
	 * @param district
	 *            // 县区
	 * @param cid
	 *            // 求购(求炒) 积分 (最低3分)
	 * @param cateid
	 *            // 类型id
	 * @param phone
	 *            // 手机号码
	 * @param qq
	 *            // qq号
	 */
	public WriteTopicPageBean WriteSclubTopic(int forumid, int clubid,
			int areaid, String province, String city, String district,
			int cid, int cateid, String phone, String qq, double price,
			String title, String content, String lng, String lat,
			String location, String exid, String prevpath, String actpath,
			String fileext, String filesize, String filetitle) {
		WriteTopicPageBean pageBean = null;
		// 构建参数
		StringBuilder strContent = new StringBuilder();
		strContent.append("forumid=").append(forumid);
		strContent.append("&clubid=").append(clubid);
		strContent.append("&areaid=").append(areaid);
		strContent.append("&province=").append(HttpUtil.UrlEncode(province));
		strContent.append("&city=").append(HttpUtil.UrlEncode(city));
		strContent.append("&district=").append(HttpUtil.UrlEncode(district));
		strContent.append("&cid=").append(cid);
		strContent.append("&cateid=").append(cateid);
		strContent.append("&phone=").append(phone);
		strContent.append("&qq=").append(qq);
		strContent.append("&price=").append(price);
		strContent.append("&title=").append(HttpUtil.UrlEncode(title));
		strContent.append("&content=").append(HttpUtil.UrlEncode(content));
		strContent.append("&lng=").append(lng);
		strContent.append("&lat=").append(lat);
		strContent.append("&location=").append(HttpUtil.UrlEncode(location));
		strContent.append("&exid=").append(HttpUtil.UrlEncode(exid));
		strContent.append("&prevpath=").append(HttpUtil.UrlEncode(prevpath));
		strContent.append("&actpath=").append(HttpUtil.UrlEncode(actpath));
		strContent.append("&fileext=").append(HttpUtil.UrlEncode(fileext));
		strContent.append("&filesize=").append(HttpUtil.UrlEncode(filesize));
		strContent.append("&filetitle=").append(HttpUtil.UrlEncode(filetitle));

		// 获取数据
		HttpUtil http = HttpUtil.post(context,
				"http://client.forum.example/writesclubapp.aspx",
				strContent.toString());
		if (http.mErrorType > 0) {
			// 获取数据不成功信息
			pageBean = new WriteTopicPageBean();
			pageBean.msg = http.mErrorMsg;
			pageBean.errortype = http.mErrorType;
		} else {
			// 获取数据成功,解析返回的JSON
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				Gson gson = new Gson();
				pageBean = gson.fromJson(strJson, WriteTopicPageBean.class);
			} catch (Exception e) {
			}
			if (pageBean == null) {
				pageBean = new WriteTopicPageBean();
				pageBean.errortype = 101;
				pageBean.msg = "操作失败！";
			}
		}
		return pageBean;
	}

	/**
	 * 爽聊地图发帖
	 * 
	 * @param forumid
	 *            // 论坛编号
	 * @param province
	 *            // 省份
	 * @param city
	 *            // 城市
	 * @param district
	 *            // 县区
	 * @param cid
	 *            // 求购(求炒) 积分 (最低3分)
	 * @param cateid
	 *            // 类型id
	 * @param phone
	 *            // 手机号码
	 * @param qq
	 *            // qq号
	 */
	public WriteTopicPageBean WriteSclubTopic(int forumid, String province,
			String city, String district, int cid, int cateid, String phone,
			String qq, double price, String title, String content, String lng,
			String lat, String location, String exid, String prevpath,
			String actpath, String fileext, String filesize, String filetitle) {
		return WriteSclubTopic(forumid, 0, 0, province, city, district, cid,
				cateid, phone, qq, price, title, content, lng, lat, location,
				exid, prevpath, actpath, fileext, filesize, filetitle);
	}
	

	/**
	 * 获取爽聊分类
	 * 
	 * @return
	 */
	public List<SclubCateBean> GetSclubCateList() {
		List<SclubCateBean> list = null;
		PhoneTopicAdo phoneTopicAdo = new PhoneTopicAdo(context);
		list = phoneTopicAdo.getSclubCateList();
		if (list != null && list.size() > 0) {
			return list;
		}
		HttpUtil http = HttpUtil.get(context,
				"http://client.forum.example/choosecate.aspx", "");
		if (http.mErrorType > 0) {
			return null;
		} else {
			// 获取数据成功,解析返回的JSON
			String strJson = StreamUtil.getStreamString(http.mInStream);
			SclubCatePageBean pageBean = null;
			try {
				Gson gson = new Gson();
				pageBean = gson.fromJson(strJson, SclubCatePageBean.class);
			} catch (Exception e) {
			}
			if (pageBean == null) {
				return null;
			}
			list = pageBean.catelist;
			phoneTopicAdo.insertSclubCateList(list);
		}
		return list;
	}

	/**
	 * 获取帖子详情
	 * 
	 * @param topicid
	 *            帖子id
	 * @return
	 */
	public TopicDetailPageBean GetTopicDetail(int topicid) {
		return GetTopicDetail(topicid, false);
	}

	/**
	 * 获取帖子详情
	 * 
	 * @param topicid
	 *            帖子id
	 * @param clear
	 *            是否清除缓存
	 * @return
	 */
	public TopicDetailPageBean GetTopicDetail(int topicid, Boolean clear) {
		TopicDetailPageBean pageBean = null;
		StringBuilder strContent = new StringBuilder();
		strContent.append("topicid=").append(topicid);
		strContent.append("&clear=").append(clear ? "1" : "0");
		// 获取数据
		HttpUtil http = HttpUtil.get(context,
				"http://client.forum.example/bbs_detail.aspx",
				strContent.toString());
		if (http.mErrorType > 0) {
			// 获取数据不成功信息
			pageBean = new TopicDetailPageBean();
			pageBean.msg = http.mErrorMsg;
			pageBean.errortype = http.mErrorType;
		} else {
			// 获取数据成功,解析返回的JSON
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				Gson gson = new Gson();
				pageBean = gson.fromJson(strJson, TopicDetailPageBean.class);
			} catch (Exception e) {
			}
			if (pageBean == null) {
				pageBean = new TopicDetailPageBean();
				pageBean.errortype = 101;
				pageBean.msg = "获取数据失败！";
			}
		}
		return pageBean;
	}

	/**
	 * 删除帖子
	 * 
	 * @param topicid
	 *            帖子ID
	 * @return
	 */
	public BasePageBean DelTopic(int topicid) {
		BasePageBean pageBean = null;
		StringBuilder strContent = new StringBuilder();
		strContent.append("topicid=").append(topicid);
		// 获取数据
		HttpUtil http = HttpUtil.get(context,
				"http://client.forum.example/deltopic.aspx",
				strContent.toString());
		if (http.mErrorType > 0) {
			// 获取数据不成功信息
			pageBean = new BasePageBean();
			pageBean.msg = http.mErrorMsg;
			pageBean.errortype = http.mErrorType;
		} else {
			// 获取数据成功,解析返回的JSON
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				Gson gson = new Gson();
				pageBean = gson.fromJson(strJson, BasePageBean.class);
			} catch (Exception e) {
			}
			if (pageBean == null) {
				pageBean = new BasePageBean();
				pageBean.errortype = 101;
				pageBean.msg = "操作失败！";
			}
		}
		return pageBean;
	}

	/**
	 * 客户端举报帖子
	 * 
	 * @param topicid
	 *            帖子ID(tid)
	 * @param type
	 *            默认为1
	 * @param op
	 *            8 色情 9 广告 10 政治敏感 7 人身攻击 11 冒充他人 1 其他
	 * @param reason
	 *            举报内容
	 */
	public BasePageBean DelTopic(int topicid, int type, int op, String reason) {
		BasePageBean pageBean = null;
		StringBuilder strContent = new StringBuilder();
		strContent.append("topicid=").append(topicid);
		strContent.append("&type=").append(type);
		strContent.append("&op=").append(op);
		strContent.append("&reason=").append(HttpUtil.UrlEncode(reason));
		// 获取数据
		HttpUtil http = HttpUtil.get(context,
				"http://client.forum.example/informApp.aspx",
				strContent.toString());
		if (http.mErrorType > 0) {
			// 获取数据不成功信息
			pageBean = new BasePageBean();
			pageBean.msg = http.mErrorMsg;
			pageBean.errortype = http.mErrorType;
		} else {
			// 获取数据成功,解析返回的JSON
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				Gson gson = new Gson();
				pageBean = gson.fromJson(strJson, BasePageBean.class);
			} catch (Exception e) {
			}
			if (pageBean == null) {
				pageBean = new BasePageBean();
				pageBean.errortype = 101;
				pageBean.msg = "操作失败！";
			}
		}
		return pageBean;
	}

	/**
	 * 帖子加入收藏夹
	 * 
	 * @param topicid
	 *            帖子ID
	 * @param title
	 *            标题
	 * @return
	 */
	public BasePageBean TopicAddFav(int topicid, String title) {
		BasePageBean pageBean = null;
		StringBuilder strContent = new StringBuilder();
		strContent.append("topicid=").append(topicid);
		strContent.append("&title=").append(HttpUtil.UrlEncode(title));
		// 获取数据
		HttpUtil http = HttpUtil.get(context,
				"http://client.forum.example/addfav.aspx",
				strContent.toString());
		if (http.mErrorType > 0) {
			// 获取数据不成功信息
			pageBean = new BasePageBean();
			pageBean.msg = http.mErrorMsg;
			pageBean.errortype = http.mErrorType;
		} else {
			// 获取数据成功,解析返回的JSON
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				Gson gson = new Gson();
				pageBean = gson.fromJson(strJson, BasePageBean.class);
			} catch (Exception e) {
			}
			if (pageBean == null) {
				pageBean = new BasePageBean();
				pageBean.errortype = 101;
				pageBean.msg = "操作失败！";
			}
		}
		return pageBean;
	}

	/**
	 * 删除自己的帖子收藏
	 * 
	 * @param favid
	 *            帖子ID
	 * @return
	 */
	public BasePageBean TopicDelFav(int favid) {
		BasePageBean pageBean = null;
		StringBuilder strContent = new StringBuilder();
		strContent.append("favid=").append(favid);
		// 获取数据
		HttpUtil http = HttpUtil.get(context,
				"http://client.forum.example/delfav.aspx",
				strContent.toString());
		if (http.mErrorType > 0) {
			// 获取数据不成功信息
			pageBean = new BasePageBean();
			pageBean.msg = http.mErrorMsg;
			pageBean.errortype = http.mErrorType;
		} else {
			// 获取数据成功,解析返回的JSON
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				Gson gson = new Gson();
				pageBean = gson.fromJson(strJson, BasePageBean.class);
			} catch (Exception e) {
			}
			if (pageBean == null) {
				pageBean = new BasePageBean();
				pageBean.errortype = 101;
				pageBean.msg = "操作失败！";
			}
		}
		return pageBean;
	}

	/**
	 * 参与投票
	 * 
	 * @param topicid
	 *            帖子ID
	 * @param itemid
	 *            投票项
	 * @param forumid
	 *            论坛ID
	 * @param topictype
	 *            帖子类型 1 买 2 卖 3 投票帖
	 * @return
	 */
	public BasePageBean TopicVote(int topicid, int itemid, int forumid,
			int topictype) {
		BasePageBean pageBean = null;
		StringBuilder strContent = new StringBuilder();
		strContent.append("topicid=").append(topicid);
		strContent.append("&itemid=").append(itemid);
		strContent.append("&flag=").append(1);
		strContent.append("&topictype=").append(topictype);
		strContent.append("&forumid=").append(forumid);
		// 获取数据
		HttpUtil http = HttpUtil.get(context,
				"http://client.forum.example/topicvote.aspx",
				strContent.toString());
		if (http.mErrorType > 0) {
			// 获取数据不成功信息
			pageBean = new BasePageBean();
			pageBean.msg = http.mErrorMsg;
			pageBean.errortype = http.mErrorType;
		} else {
			// 获取数据成功,解析返回的JSON
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				Gson gson = new Gson();
				pageBean = gson.fromJson(strJson, BasePageBean.class);
			} catch (Exception e) {
			}
			if (pageBean == null) {
				pageBean = new BasePageBean();
				pageBean.errortype = 101;
				pageBean.msg = "操作失败！";
			}
		}
		return pageBean;
	}

	/**
	 * 获取编辑帖子内容
	 * 
	 * @param topicid
	 *            帖子ID
	 * @return
	 */
	public TopicContentPageBean GetTopicContent(int topicid) {
		TopicContentPageBean pageBean = null;
		StringBuilder strContent = new StringBuilder();
		strContent.append("topicid=").append(topicid);
		// 获取数据
		HttpUtil http = HttpUtil.get(context,
				"http://client.forum.example/geteditcontent.aspx",
				strContent.toString());
		if (http.mErrorType > 0) {
			// 获取数据不成功信息
			pageBean = new TopicContentPageBean();
			pageBean.msg = http.mErrorMsg;
			pageBean.errortype = http.mErrorType;
		} else {
			// 获取数据成功,解析返回的JSON
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				Gson gson = new Gson();
				pageBean = gson.fromJson(strJson, TopicContentPageBean.class);
			} catch (Exception e) {
			}
			if (pageBean == null) {
				pageBean = new TopicContentPageBean();
				pageBean.errortype = 101;
				pageBean.msg = "获取数据失败！";
			}
		}
		return pageBean;
	}

	/**
	 * 编辑帖子内容
	 * 
	 * @param topicid
	 *            帖子ID
	 * @param content
	 *            内容
	 * @return
	 */
	public BasePageBean EditTopicContent(int topicid, String content) {
		BasePageBean pageBean = null;
		StringBuilder strContent = new StringBuilder();
		strContent.append("topicid=").append(topicid);
		strContent.append("&content=").append(HttpUtil.UrlEncode(content));
		// 获取数据
		HttpUtil http = HttpUtil.post(context,
				"http://client.forum.example/editcontent.aspx",
				strContent.toString());
		if (http.mErrorType > 0) {
			// 获取数据不成功信息
			pageBean = new BasePageBean();
			pageBean.msg = http.mErrorMsg;
			pageBean.errortype = http.mErrorType;
		} else {
			// 获取数据成功,解析返回的JSON
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				Gson gson = new Gson();
				pageBean = gson.fromJson(strJson, BasePageBean.class);
			} catch (Exception e) {
			}
			if (pageBean == null) {
				pageBean = new BasePageBean();
				pageBean.errortype = 101;
				pageBean.msg = "修改内容失败！";
			}
		}
		return pageBean;
	}

	/**
	 * 编辑帖子图片资源内容
	 * 
	 * @param topicid
	 *            帖子ID
	 * @param content
	 *            内容
	 * @param exid
	 *            ID
	 * @param prevpath
	 *            缩略图
	 * @param actpath
	 *            真实路径
	 * @param fileext
	 *            扩展名
	 * @param filesize
	 *            大小
	 * @param filetitle
	 *            资源标题
	 * @param filedescrip
	 *            资源描述
	 */
	public BasePageBean EditTopicContent(int topicid, String content,
			String exid, String prevpath, String actpath, String fileext,
			String filesize, String filetitle, String filedescrip) {
		BasePageBean pageBean = null;
		StringBuilder strContent = new StringBuilder();
		strContent.append("topicid=").append(topicid);
		strContent.append("&content=").append(HttpUtil.UrlEncode(content));
		strContent.append("&exid=").append(HttpUtil.UrlEncode(exid));
		strContent.append("&prevpath=").append(HttpUtil.UrlEncode(prevpath));
		strContent.append("&actpath=").append(HttpUtil.UrlEncode(actpath));
		strContent.append("&fileext=").append(HttpUtil.UrlEncode(fileext));
		strContent.append("&filesize=").append(HttpUtil.UrlEncode(filesize));
		strContent.append("&filetitle=").append(HttpUtil.UrlEncode(filetitle));
		strContent.append("&filedescrip=").append(
				HttpUtil.UrlEncode(filedescrip));
		// 获取数据
		HttpUtil http = HttpUtil.post(context,
				"http://client.forum.example/editcontent.aspx",
				strContent.toString());
		if (http.mErrorType > 0) {
			// 获取数据不成功信息
			pageBean = new BasePageBean();
			pageBean.msg = http.mErrorMsg;
			pageBean.errortype = http.mErrorType;
		} else {
			// 获取数据成功,解析返回的JSON
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				Gson gson = new Gson();
				pageBean = gson.fromJson(strJson, BasePageBean.class);
			} catch (Exception e) {
			}
			if (pageBean == null) {
				pageBean = new BasePageBean();
				pageBean.errortype = 101;
				pageBean.msg = "修改内容失败！";
			}
		}
		return pageBean;
	}

	/**
	 * 编辑帖子标题
	 * 
	 * @param topicid
	 *            帖子ID
	 * @param title
	 *            标题
	 * @return
	 */
	public BasePageBean EditTopicTitle(int topicid, String title) {
		BasePageBean pageBean = null;
		StringBuilder strContent = new StringBuilder();
		strContent.append("topicid=").append(topicid);
		strContent.append("&title=").append(HttpUtil.UrlEncode(title));
		// 获取数据
		HttpUtil http = HttpUtil.post(context,
				"http://client.forum.example/edittitle.aspx",
				strContent.toString());
		if (http.mErrorType > 0) {
			// 获取数据不成功信息
			pageBean = new BasePageBean();
			pageBean.msg = http.mErrorMsg;
			pageBean.errortype = http.mErrorType;
		} else {
			// 获取数据成功,解析返回的JSON
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				Gson gson = new Gson();
				pageBean = gson.fromJson(strJson, BasePageBean.class);
			} catch (Exception e) {
			}
			if (pageBean == null) {
				pageBean = new BasePageBean();
				pageBean.errortype = 101;
				pageBean.msg = "修改标题失败！";
			}
		}
		return pageBean;
	}

	/**
	 * 编辑帖子价格
	 * 
	 * @param topicid
	 *            帖子ID
	 * @param price
	 *            价格
	 * @return
	 */
	public BasePageBean EditTopicPrice(int topicid, float price) {
		BasePageBean pageBean = null;
		StringBuilder strContent = new StringBuilder();
		strContent.append("topicid=").append(topicid);
		strContent.append("&price=").append(price);
		strContent.append("&op=").append(1);// 1为修改价格
		// 获取数据
		HttpUtil http = HttpUtil.post(context,
				"http://client.forum.example/editprice.aspx",
				strContent.toString());
		if (http.mErrorType > 0) {
			// 获取数据不成功信息
			pageBean = new BasePageBean();
			pageBean.msg = http.mErrorMsg;
			pageBean.errortype = http.mErrorType;
		} else {
			// 获取数据成功,解析返回的JSON
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				Gson gson = new Gson();
				pageBean = gson.fromJson(strJson, BasePageBean.class);
			} catch (Exception e) {
			}
			if (pageBean == null) {
				pageBean = new BasePageBean();
				pageBean.errortype = 101;
				pageBean.msg = "修改价格失败！";
			}
		}
		return pageBean;
	}

	/**
	 * 获取帖子价格
	 * 
	 * @param topicid
	 *            帖子ID
	 * @return
	 */
	public TopicPricePageBean GetTopicPrice(int topicid) {
		TopicPricePageBean pageBean = null;
		StringBuilder strContent = new StringBuilder();
		strContent.append("topicid=").append(topicid);
		strContent.append("&op=").append(0);// 0为获取价格
		// 获取数据
		HttpUtil http = HttpUtil.post(context,
				"http://client.forum.example/editprice.aspx",
				strContent.toString());
		if (http.mErrorType > 0) {
			// 获取数据不成功信息
			pageBean = new TopicPricePageBean();
			pageBean.msg = http.mErrorMsg;
			pageBean.errortype = http.mErrorType;
		} else {
			// 获取数据成功,解析返回的JSON
			String strJson = StreamUtil.getStreamString(http.mInStream);
			try {
				Gson gson = new Gson();
				pageBean = gson.fromJson(strJson, TopicPricePageBean.class);
			} catch (Exception e) {
			}
			if (pageBean == null) {
				pageBean = new TopicPricePageBean();
				pageBean.errortype = 101;
				pageBean.msg = "获取价格失败！";
			}
		}
		return pageBean;
	}
}
