package com.solrano.sendtopic.fragment;

import android.support.v4.app.Fragment;

/** An editing fragment: send() hands its article to the host's FragmentListiner.doSend. */
public abstract class BaseFragment extends Fragment {
	public abstract void send();
}
