/*
 * Holds static state shared across the app: the thread pool, the screen size (720×1280 until
 * overwritten), the save path, both download lists, and the main activity with its two adapters.
 * The pool, lists, activity and adapters stay null until something assigns them.
 */
package com.solrano.lexundownmanager.utils;

import com.solrano.lexundownmanager.DloadMainAct;
import com.solrano.lexundownmanager.adapter.dloadedAdapter;
import com.solrano.lexundownmanager.adapter.dloadingAdapter;
import com.solrano.lexundownmanager.bean.CDFile;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 下载APP配置类
 */
public class DownConfig {

	public static ExecutorService pool;// 一个线程池

	public static int ScreenWith = 720;// 屏幕宽度

	public static int ScreenHeight = 1280;// 屏幕高度

	public static String savePath = "";
	
	//下载中的列表
	public static List<CDFile> listDownloading;
	//下载完成的列表
	public static List<CDFile> listDownloaded;
	
	public static DloadMainAct act;
	
	public static dloadingAdapter dloadingadapter;
	
	public static dloadedAdapter dloadedadapter ;

	

}
