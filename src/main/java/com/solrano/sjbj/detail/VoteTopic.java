/*
 * Shows the options of a vote-type topic in a list and lets a logged-in user cast one vote. run()
 * builds the option adapter from votelist, or hides the list when there are no options, and then
 * wires the vote button. A click reads the checked option and starts TopicVoteTask. When the task
 * finishes, the chosen option's count is raised locally, isVoted is set, and the vote is recorded
 * in the topic cache under the current user. The list is then rebuilt in voted state and the
 * button is hidden.
 */
package com.solrano.sjbj.detail;

import android.content.Context;
import android.view.View;

import com.solrano.common.user.UserBean;
import com.solrano.sjbj.adapter.VoteItemAdapter;
import com.solrano.sjbj.task.TopicVoteTask;
import com.solrano.sjbj.util.Msg;
import com.solrano.sjgslib.bean.TopicVoteBean;
import com.solrano.sjgslib.cache.TopicCacheAdo;
import com.solrano.sjgslib.pagebean.BasePageBean;

/**
 * 投票帖的展示
 */
public class VoteTopic extends BaseDetail{
	private VoteItemAdapter adapter=null;
	/**
	 * Field initializers run after super(_context) returns, so this object gets whatever context
	 * the BaseDetail constructor has already stored.
	 */
	private TopicCacheAdo cacheado=new TopicCacheAdo(context);
	
	public VoteTopic(Context _context){
		super(_context);
		// Starting false means the first adapter build shows the options as still votable.
		isVoted=false;
	}
	
	@Override
	public void run() {
		// The base run() goes first; votelist and the view fields are read only after it returns.
		super.run();
		if(votelist!=null&&votelist.size()>0){
			initAdapter(1);
		}else{
			ace_post_list_vote_id.setVisibility(View.GONE);
		}
		// The click handler is set only when an adapter was built, so a topic with no options gets
		// no handler.
		if(phone_ace_btn_vote_id!=null&&adapter!=null){
			phone_ace_btn_vote_id.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int itemid=adapter.getCheckBoxValue();
					// A value of 0 or less counts as nothing selected, and login is checked only
					// once an option is chosen.
					if(itemid<=0){
						Msg.show(context, "请选择投票项目");
					}else if(islogin){
						voteing(itemid);
					}else{
						Msg.show(context, "请选登录");
					}
				}
			});
		}	
	}
	
	/**
	 * 初始化投票项目适配器
	 */
	private void initAdapter(int flag){
		// Flag 2 is the rebuild after voting, so the old rows are cleared before the new adapter
		// goes in; flag 1 is the first build and skips the clear.
		if(flag==2){
			ace_post_list_vote_id.clear();
		}
		adapter=new VoteItemAdapter(context);
        adapter.setList(votelist);
        // This passes isVoted into the adapter, and it is the only difference between the first
        // build and the rebuild after a vote.
        adapter.setHasVote(isVoted);
        ace_post_list_vote_id.setOrientation(1);
        ace_post_list_vote_id.setAdapterTypeId(2);
		ace_post_list_vote_id.setVisibility(View.VISIBLE);
        ace_post_list_vote_id.setAdapter(adapter);	
	}
	
	/**
	 * 投票
	 * @param itemid
	 */
	private void voteing(final int itemid){
		TopicVoteTask task=new TopicVoteTask(act);
		task.setParams(topic.topicid, itemid, topic.forumid, topic.topictype);
		task.setListener(new TopicVoteTask.TopicVoteListener(){
			@Override
			public void onOver(BasePageBean result) {
				//投票成功后，需要处理，数字加1，本地投票服务
				addVoteNum(itemid);
				// isVoted must be set before initAdapter(2) so that the rebuilt adapter is created
				// in voted state.
				isVoted=true;
				cacheado.insertTopicVoteRecord(UserBean.userid, topic.topicid, itemid);//添加到帖子投票记录
				initAdapter(2);
				if(phone_ace_btn_vote_id!=null)
					phone_ace_btn_vote_id.setVisibility(View.GONE);
				Msg.show(context, "投票成功");
			}
		}).exec();
	}	
	
	/**
	 * 加数字
	 * @param itemid
	 */
	private void addVoteNum(int itemid){
		for(TopicVoteBean mo:votelist){
			// Options match on itemno, and every non-null match gets its tnum raised. For example,
			// voting for itemno 3 with tnum 7 shows 8 without reloading the topic.
			if(mo!=null&&itemid==mo.itemno){
				mo.tnum++;
			}
		}
	}
	
}
