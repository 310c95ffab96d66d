package com.solrano.lexungallery.entity;

import java.io.Serializable;

/** One picture for the viewer: its URL, title and size. */
public class infoBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public long filesize;
	public String actpath;
	public String title;

	public infoBean(long filesize, String actpath, String title) {
		this.filesize = filesize;
		this.actpath = actpath;
		this.title = title;
	}
}
