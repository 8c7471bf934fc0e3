package com.vellarex.dnw.utils.photo;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在写的评论所选的图片
 */
public class Bimp {

	/* 已选图片的位图 */
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();

	/* 已选图片的路径 */
	public static List<String> drr = new ArrayList<String>();

	/* 已处理到的图片数 */
	public static int max = 0;
}
