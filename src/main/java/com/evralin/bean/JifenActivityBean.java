/*
 * Describes one points-redemption activity with its credit cost, quantities, dates and an exchange
 * record, and computes its overdue flag from the end date when built. Fields are set only by the
 * constructor and read through getters.
 */
package com.evralin.bean;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JifenActivityBean implements Serializable
{
	private static final long serialVersionUID = 3629566083472098475L;
	private String  title;            //活动名字            
	private int  id;                  //活动id
	private int credits;              //消耗积分
	private int total;                //总数量
	private int quota;                //限额
	private String imagepath;         //图片路径
	private String description;       //描述
	private String startdate;         //开始时间
	private String enddate;           //结束时间
	private boolean isoverdue;        //是否过期
	private String exchange_time;
	private String amount;
	
    /**
     * Static accessor for the serialization version constant; it depends on no instance.
     */
    public static long getSerialversionuid() {
		return serialVersionUID;
	}
    public String getExchange_time(){
    	return exchange_time;
    }


	public JifenActivityBean(String title, int id, int credits, int total,
			int quota, String imagepath, String description, String startdate,
			String enddate, boolean isoverdue, String exchange_time,
			String amount) {
		super();
		this.title = title;
		this.id = id;
		this.credits = credits;
		this.total = total;
		this.quota = quota;
		this.imagepath = imagepath;
		this.description = description;
		this.startdate = startdate;
		this.enddate = enddate;
		this.isoverdue = isoverdue;
		this.exchange_time = exchange_time;
		this.amount = amount;
		// The isoverdue argument is replaced by comparing enddate with the current date. The
		// activity is overdue when its end date lies before today, so it is valid all its end day.
		SimpleDateFormat df = new SimpleDateFormat("yyy-MM-dd");
		Date date = new Date();
		try {
		if (df.parse(enddate).before(df.parse(df.format(date)))) {
			this.isoverdue = true;
		} else {
			this.isoverdue = false;
		}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public String toString() {
		return "JifenActivityBean [title=" + title + ", id=" + id
				+ ", credits=" + credits + ", total=" + total + ", quota="
				+ quota + ", imagepath=" + imagepath + ", description="
				+ description + ", startdate=" + startdate + ", enddate="
				+ enddate + ", isoverdue=" + isoverdue + ", exchange_time="
				+ exchange_time + ", account=" + amount + "]";
	}
    
	public String getAmount(){
		return amount;
	}
	public String getTitle() {
		return title;
	}

	public int getId() {
		return id;
	}
	
	public int getCredits() {
		return credits;
	}

	public int getTotal() {
		return total;
	}

	public int getQuota() {
		return quota;
	}

	public String getImagepath() {
		return imagepath;
	}

	public String getDescription() {
		return description;
	}

	public String getStartdate() {
		return startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	/**
	 * The flag reflects the date at construction, not at the time of this call, so a long-lived
	 * instance is never re-marked.
	 */
	public boolean getIsoverdue() {
		return isoverdue;
	}

}
