package com.solrano.sjgslib.pagebean;

import com.solrano.sjgslib.bean.AdvVoteBean;
import com.solrano.sjgslib.bean.AdvVoteItemBean;
import com.solrano.sjgslib.bean.BestAnswerBean;
import com.solrano.sjgslib.bean.ForumBean;
import com.solrano.sjgslib.bean.PartContentBean;
import com.solrano.sjgslib.bean.RlyFloorBean;
import com.solrano.sjgslib.bean.SclubExBean;
import com.solrano.sjgslib.bean.TopicBean;
import com.solrano.sjgslib.bean.TopicExBean;
import com.solrano.sjgslib.bean.TopicLastUpdateTimeBean;
import com.solrano.sjgslib.bean.TopicVoteBean;

import java.util.List;

/**
 * 获取资源帖数据接口
 */
public class TopicDetailPageBean extends BasePageBean {
	
	/**资源帖基本信息*/
	public TopicBean topic ;
	/**说说详细扩展信息 说说*/
	public List<TopicExBean> topicexlist;
	/**机型说说的楼主产品得分扩展信息 说说*/
	public SclubExBean sclubex;
	/**说说热帖回复（未读）*/
	public List<PartContentBean> hideinfo;
	/**说说内容条目数组 说说*/
	public List<PartContentBean> topiccontent;
	/**说说编辑*/
	public int canmanage;//是否可以编辑自己的帖子
	public BestAnswerBean bestanswer;//最佳回复
	
	/**资源帖评论(楼中楼)列表*/
	public List<RlyFloorBean> rlylist;
	/**投票贴娱乐大PK详细信息*/
	public AdvVoteBean advvotetopic;//投票贴娱乐大PK详细信息 说说投票
	/**投票贴投票项列表 说说投票*/
	public List<AdvVoteItemBean> advvoteitemlist;
	
	/**版块*/
	public ForumBean forum;
	/**说说投票贴投票 资源贴投票*/
	public List<TopicVoteBean> topicvotelist;
	/**资源帖浏览上限*/
	public String replymsg;
	/*是否可以评论（0是开放，1是对指定用户组开放，2是关闭）*/
	public int canreply;//0:开放 1:指定用户 2:关闭
	/*说说的评论数字段，资源帖的为0*/
	public int totalrly=0;
	/*资源帖汇总评论的id，说说贴的使用*/
	public int topicid;
	/*资源帖评论*/
	public int isreplyhidetopic=0;
	
	/*版块id*/
	public int forumid=0;
	/*最后更新时间*/
	public TopicLastUpdateTimeBean 	lastupdatetime;
	
	
}
