package com.solrano.sendtopic.listerner;

import com.solrano.sendtopic.bean.Article;

/** Implemented by the activity that hosts an editing fragment. */
public interface FragmentListiner {
	public void done(Object obj);

	public void doSave(Article article);

	/** The fragment's article with the user's title, content and attachments, to be sent. */
	public void doSend(Article article);
}
