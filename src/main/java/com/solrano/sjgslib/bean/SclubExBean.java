package com.solrano.sjgslib.bean;

/** Sclub extension of a topic detail. */
public class SclubExBean {
}
