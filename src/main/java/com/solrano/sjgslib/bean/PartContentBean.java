package com.solrano.sjgslib.bean;

/** One part of a topic or reply body: parttype 1 text, 2/6/7 link, 3 image, 4 icon, 5 emoticon. */
public class PartContentBean {
	public int parttype;
	public String msg = "";
	public String img;
	public String url;
	public int width;
	public int height;
	public int size;
}
