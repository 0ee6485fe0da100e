package com.evralin.bean;

import java.io.Serializable;

/**
 * A store notice from getNotice/getNotices. NoticeDetail gets it as the "notice" extra and shows
 * the content as HTML.
 */
public class NoticeBean implements Serializable {
	private static final long serialVersionUID = -4410392530725196237L;
	private String noticeTitle = "";
	private String noticeContent = "";

	public String getNoticeTitle() {
		return noticeTitle;
	}

	public String getNoticeContent() {
		return noticeContent;
	}
}
