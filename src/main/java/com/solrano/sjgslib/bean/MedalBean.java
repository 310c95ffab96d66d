package com.solrano.sjgslib.bean;

/** A medal of a user. */
public class MedalBean {
	public String img_path;
}
