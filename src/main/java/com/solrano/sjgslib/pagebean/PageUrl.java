/*
 * Holds the server endpoint addresses as string constants, which the data classes pass to
 * HttpUtil.get together with their query parameters, as ZtOperate does with ZtListPage and
 * TopicResourcesTypeOperate does with TopicResourcesTypePage. Most constants are built by
 * appending a page name to Domain, so moving the service to another host only needs Domain
 * changed. SoftUpdatePage and AddFeedbackPage are the only two built from full addresses of their
 * own, so they stay on their separate hosts. All the values are static final and fixed once the
 * class loads, so changing one endpoint means editing this class and rebuilding.
 */
package com.solrano.sjgslib.pagebean;

/**
 *	地址链接类
 */
public class PageUrl {
	/**
	 * The base address ends with a slash, so each page name such as "ztlist.aspx" is appended
	 * directly, with no separator added by the concatenation. Being private, it can be reached
	 * only through the composed constants below, which keeps every request going through a named
	 * endpoint. Removing the trailing slash would join the host and page name into one broken
	 * address for every constant built from Domain. The two constants with full addresses of their
	 * own would not change, because they never use this value.
	 */
	private static final String Domain = "http://client.appserver.example/";
	
	
	/**版块信息列表*/
	public static final String ForumByUaPage = Domain+"forumbyua.aspx";
	/**抽取专题列表*/
	public static final String ZtListPage = Domain+"ztlist.aspx";
	/**获取软件更新信息*/
	public static final String SoftUpdatePage = "http://update.appserver.example/update.aspx";
	/**反馈地址*/
	public static final String AddFeedbackPage = "http://feedback.appserver.example/clogin/lxnote.aspx";
		
	/**资源帖数据类*/
	/**首页推荐资源帖列表*/
	public static final String TopicListByScorePage = Domain+"bbs_listbyscore.aspx";
	/**根据抽取专题ID获取资源帖列表*/
	public static final String TopicListByZtPage = Domain+"bbs_listbyzt.aspx";
	/**我的资源帖*/
	public static final String TopicListByUserPage = Domain+"bbs_listmy.aspx";
	/**浏览器记录*/
	public static final String TopicListByBiblePage = Domain+"bbs_listbybible.aspx";
	/**关键词搜索*/
	public static final String TopicListBySreachPage = Domain+"bbs_listbysreach.aspx";
	/**机型列表*/
	public static final String PhoeTypeListAllPage = Domain+"phonetypelistall.aspx";
	/**根据机型获取资源帖*/
	public static final String TopicListByModelPage = Domain+"bbs_listbymodel.aspx";
	/**根据分类标签获取资源帖*/
	public static final String TopicListByTypePage = Domain+"bbs_listbytype.aspx";
	/**根据限定机型获取资源帖*/
	public static final String TopicListBySoftPage = Domain+"bbs_listbysoft.aspx";
	/**根据ua获取限定机型*/
	public static final String PhoneTypeByUA = Domain+"phonetypebyua.aspx";
	/**资源帖详细*/
	public static final String TopicDetailPage = Domain+"bbs_detail.aspx";
	/**获取资源帖楼中楼列表*/
	public static final String TopicRlyListPage = Domain+"rlylist.aspx";
	/**楼中楼评分信息*/
	public static final String TopicRlyFloorPage = Domain+"rlyfloor.aspx";
	/**添加收藏操作*/
	public static final String TopicAddFavPage = Domain+"addfav.aspx";
	/**取消收藏操作*/
	public static final String TopicDelFavPage = Domain+"delfav.aspx";
	/**回复资源贴操作*/
	public static final String WriteRlyPage = Domain+"writerlyapp.aspx";
	/**楼中楼评分*/
	public static final String RlyGiveScorePage = Domain+"rlygivescoreapp.aspx";
	/**获取编辑帖子的原数据*/
	public static final String TopicGetContentPage = Domain+"geteditcontent.aspx";
	
	/**编辑说说*/
	public static final String TopicEditContentPage = Domain+"editcontent.aspx";
	/**编辑原创贴标题*/
	public static final String TopicEditTitlePage = Domain+"edittitle.aspx";
	/**编辑参考价*/
	public static final String TopicEditPricePage = Domain+"editprice.aspx";
	/**删除资源帖子*/
	public static final String DeleteTopicPage = Domain+"deltopic.aspx";
	
	/**写说说贴或者资源帖*/
	public static final String WriteTopicPage = Domain+"writetextapp.aspx";
	
	/**选择机型改成版块数据类*/
	/**搜索机型*/
	public static final String SearchPhoneTypePage = Domain+"searchphoetype.aspx";
	
	/**大乐圈子数据类*/
	/**发表大乐圈子贴*/
	public static final String WriteSclubTopicPage = Domain+"writesclubapp.aspx";
	/**用户获取大乐圈子机型列表*/
	public static final String SclubCateListPage = Domain+"choosecate.aspx";
	/**获取用户地点*/
	public static final String SclubLocationPage = Domain+"sclublocationlog.aspx";
	/**获取附近资源帖*/
	public static final String SclubListnearPage = Domain+"sclub_searchnear.aspx";
	/**获取机型附近的资源帖*/
	public static final String SclubListbymodelPage = Domain+"sclub_listbymodel.aspx";
	/**获取我的附近的资源帖*/
	public static final String SclubListMyPage = Domain+"sclub_listmy.aspx";
	
	
	/**乐圈数据类*/
	/**查询乐圈*/
	public static final String SearchClubPage = Domain+"searchclub.aspx";
	
	
	/**个人中心数据类*/
	/**我的中心*/
	public static final String MyInfoPage = Domain+"myinfo.aspx";

	
	/**乐圈，论坛数据类*/
	/**批量查询版块*/
	public static final String SearchForumPage = Domain+"searchforum.aspx";
	
	/**公共数据类*/
	/**举报*/
	public static final String InformTopicPage = Domain+"informApp.aspx";
	/**获取所有资源帖分类*/
	public static final String TopicResourcesTypePage = Domain+"topicresourcestypeall.aspx";
	/**用户参与度*/
	public static final String TopForumPage = Domain+"topforum.aspx";
	/**热门机型排行*/
	public static final String HotPhonePPPage = Domain+"hotphonepp.aspx";
	
	/**官方版块*/
	/**获取所有资源帖*/
	public static final String ResourcesTopicListPage = Domain+"resourcetopiclist.aspx";
	
	/**资源帖页面*/
	/*获取所有 资源帖*/
	public static final String ResourcepagePage=Domain+"resourcepage.aspx";
	/*资源帖（投票）接口*/
	public static final String TopicVotePage=Domain+"topicvote.aspx";
	/**说说/投票帖评论列表接口*/
	public static final String TopicRlyListNewPage=Domain+"rlylistnew.aspx";
	
	//===============================================
	/**资源帖列表接口*/
	public static final String ResourceGoodPage = Domain+"resourcegood.aspx";
	/**资源帖提交*/
	public static final String ResourceGoodUserPage = Domain+"resourcegooduser.aspx";
	/**资源帖抽取提交*/
	public static final String ResourceZtPage = Domain+"resourcezt.aspx";
	/**资源帖搜索*/
	public static final String ResourceGoodSearchPage = Domain+"resourcesearch.aspx";
	/**个人中心资源帖列表*/
	public static final String ResourceGoodByUserPage=Domain+"resourcegoodbyuser.aspx";
	/**抽取下的资源帖列表接口*/
	public static final String  ResourceGoodByZtPage=Domain+"resourcegoodbyzt.aspx";

}
