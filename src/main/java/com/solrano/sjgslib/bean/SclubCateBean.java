package com.solrano.sjgslib.bean;

/** A sclub category. */
public class SclubCateBean {
}
