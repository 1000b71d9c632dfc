/*
 * Decodes image files into reduced bitmaps in two passes: the first decode reads only the file's
 * dimensions, a subsampling ratio is computed from them, and the second decode loads the pixels at
 * that ratio in RGB_565, which stores two bytes per pixel.
 */
package com.seldelio.forum.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {
	
	public static Bitmap getBitmap(String imagePath, int width, int height) {
		//BitmapFactory.Options获取图片宽高度值 而不会真正加载图片获得图片内容
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true; // 这个参数设置为true才有效,
			BitmapFactory.decodeFile(imagePath, opt); // 此时返回的bitmap为null
			int bmpWidth = opt.outWidth;
			int bmpHeight = opt.outHeight;
			
			//计算缩放比例
			int widthRatio = bmpWidth / width;
			int heightRatio = bmpHeight / height;
			int ratio = 1;
			// The larger ratio is used only when the smaller one exceeds 1; for example 1200x800
			// against 150x150 gives 8 and 5, so ratio 8, while 300x100 gives 2 and 0 and keeps
			// ratio 1.
			if (widthRatio > heightRatio && heightRatio > 1) {
					//按照水平方向缩放
					ratio = widthRatio;
					System.out.println("按照水平方向缩放:"+"比例：" + ratio);
			}
			if (heightRatio >= widthRatio && widthRatio > 1) {
					//按照竖直方向缩放
					ratio = heightRatio;
					System.out.println("按照竖直方向缩放:"+"比例：" + ratio);
			}
			
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inInputShareable = true;
			opt.inPurgeable = true;
			opt.inSampleSize = ratio;
			opt.inJustDecodeBounds = false;
	    return BitmapFactory.decodeFile(imagePath, opt);
	}
   
	 
	public static Bitmap getSmallBitmap(String imagePath) {
		if (imagePath == null) {
				return null;
			
		} else {
		    return BitmapUtils.getBitmap(imagePath, 150, 150);	
		}
	}
	
	public static Bitmap getSmallBitmap(String imagePath,int w,int h) {
		if (imagePath == null) {
				return null;
			
		} else {
		    return getBitmapByW(imagePath, w, h);	
		}
	}
 
	public static Bitmap getBitmapByW(String imagePath,int width,int height)
	{
		
		//BitmapFactory.Options获取图片宽高度值 而不会真正加载图片获得图片内容
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true; // 这个参数设置为true才有效,
		BitmapFactory.decodeFile(imagePath, opt); // 此时返回的bitmap为null
		int bmpWidth = opt.outWidth;
		
		//计算缩放比例
		int ratio = 1;
			// Rounds the width ratio up: a width of 1000 against 300 gives 3 remainder 100 and so
			// ratio 4, while 900 gives exactly 3.
			if (bmpWidth%width==0) {
		       ratio =bmpWidth/width ;
		    }else{
		       ratio =bmpWidth/width+1 ;
		}
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inInputShareable = true;
		opt.inPurgeable = true;
		opt.inSampleSize = ratio;
		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imagePath, opt);
	}

}
