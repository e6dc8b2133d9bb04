/*
 * Estimates the screen diagonal in inches from pixel counts divided by each axis's dpi, by
 * Pythagoras, for screens to scale their text.
 */
package jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplaySizeCheck {

	//画面の対角線の長さ（インチ）
	public static double getDisplayInch(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		double width = metrics.widthPixels / metrics.xdpi;
		double height = metrics.heightPixels / metrics.ydpi;
		return Math.sqrt(width * width + height * height);
	}
}
