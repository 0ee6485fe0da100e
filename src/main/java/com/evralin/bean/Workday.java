/*
 * Holds one weekday's opening and closing times as "HH:mm:ss" strings and parses their hour and
 * minute parts on demand. Each of the four time getters parses once and caches its result in a
 * field that starts at -1.
 */
package com.evralin.bean;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Workday implements Serializable{

	private static final long serialVersionUID = 8911522144983164291L;
	private static String timeFormat = "HH:mm:ss";
	
	private String closetime;
	private String opentime;
	private String note;
	private int weekday;
	

	
	/**
	 * -1 marks a value not yet parsed. Any parsed value, 0 included, is at least 0 and so stays
	 * cached.
	 */
	private int openHour = -1;
	private int openMinute = -1;
	private int closeHour = -1;
	private int closeMinute = -1;
	public Workday() {
		super();
	}
	
	public Workday(String closetime, String opentime, String note, int weekday) {
		super();
		this.closetime = closetime;
		this.opentime = opentime;
		this.note = note;
		this.weekday = weekday;
	}

	public String getClosetime() {
		return closetime;
	}
	public String getOpentime() {
		return opentime;
	}
	public String getNote() {
		return note;
	}
	public int getWeekday() {
		return weekday;
	}
	
	public int getOpenTimeHour() {
		if (openHour < 0){
			openHour= getHour(opentime);
		}
		return openHour;
	}
	
	public int getCloseTimeHour() {
		if (closeHour < 0){
			closeHour= getHour(closetime);
		}
		return closeHour;
	}
	
	public int getCloseTimeMinute() {
		if (closeMinute < 0){
			closeMinute= getMinute(closetime);
		}
		return closeMinute;
	}
	
	public int getOpenTimeMinute() {
		if (openMinute< 0){
			openMinute= getMinute(opentime);
		}
		return openMinute;
	}
	
	private int getHour(String timeStr) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);
		int hour = 0;
		try {
			// Example: "08:30:00" gives hour 8. Text that does not match the pattern logs a stack
			// trace and returns 0, which the caller then caches.
			Date date = dateFormat.parse(timeStr);
			hour = date.getHours();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return hour;
	}
	
	private int getMinute(String timeStr) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);
		int minute = 0;
		try {
			Date date = dateFormat.parse(timeStr);
			// Works like getHour, e.g. "08:30:00" gives 30, with a new formatter built on each
			// call.
			minute = date.getMinutes();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return minute;
	}
	
	
	
}
