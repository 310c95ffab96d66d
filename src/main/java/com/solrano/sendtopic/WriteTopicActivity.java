package com.solrano.sendtopic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.solrano.sendtopic.bean.Article;
import com.solrano.sendtopic.db.ado.ArticleAdo;
import com.solrano.sendtopic.fragment.CompositeFragment;
import com.solrano.sendtopic.listerner.FragmentListiner;
import com.solrano.sendtopic.send.SendService;
import com.solrano.sendtopic.util.SystemUtil;
import com.solrano.sendtopic.view.ToastUtil;

/**
 * Writes a new topic in forum "forumid" as user "userid" (extras): title and content, one
 * optional attachment (CompositeFragment). Send checks the lengths, keeps the article in
 * ArticleAdo, queues it for SendService and closes; the outbox and HomeAct's bar follow it.
 */
public class WriteTopicActivity extends FragmentActivity implements FragmentListiner {
	private CompositeFragment composite;
	private Article article;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_topic);
		int userid = getIntent().getIntExtra("userid", 0);
		int forumid = getIntent().getIntExtra("forumid", 0);
		article = new Article(userid, forumid, "", 0);

		findViewById(R.id.phone_act_head_imbtn_back_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.phone_act_head_imbtn_right_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				composite.send();
			}
		});

		composite = (CompositeFragment) getSupportFragmentManager().findFragmentById(R.id.id_containerBody);
		if (composite == null) {
			composite = new CompositeFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.id_containerBody, composite).commit();
		}
		composite.article = article;
	}

	/**
	 * Inclusive limits, checked in order, the first failing rule toasted: title 3 to 30 characters,
	 * content 9 to 4000.
	 */
	private boolean validateLength(String title, String content) {
		if (title.length() < 3) {
			ToastUtil.showToast(this, R.string.len_title_3);
		} else if (title.length() > 30) {
			ToastUtil.showToast(this, R.string.len_title_30);
		} else if (content.length() < 9) {
			ToastUtil.showToast(this, R.string.len_content_9);
		} else if (content.length() > 4000) {
			ToastUtil.showToast(this, R.string.len_content_4k);
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void done(Object obj) {
	}

	@Override
	public void doSave(Article obj) {
	}

	@Override
	public void doSend(Article obj) {
		if (!validateLength(obj.topicBean.title, obj.topicBean.content)) {
			return;
		}
		obj.setArticleState(Article.STATE_QUEUED);
		ArticleAdo.save(this, obj);
		SendingActivity.addArticle2List(obj);
		SendService.queue.offer(obj);
		startService(new Intent(this, SendService.class));
		SystemUtil.hideInputMethod(this);
		finish();
	}
}
