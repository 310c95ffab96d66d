package com.solrano.sjgslib.bean;

import java.util.List;

/** A reply with its quote chain, oldest first; the last entry is the reply itself. */
public class RlyFloorBean {
	public List<RlyBean> floor;
}
