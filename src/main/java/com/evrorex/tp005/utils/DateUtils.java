package com.evrorex.tp005.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	/**
	 * 毫秒时间转为 "yyyy-MM-dd HH:mm"
	 */
	public static String getDateToStringdate1(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}
}
