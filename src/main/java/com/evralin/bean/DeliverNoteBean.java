package com.evralin.bean;

/**
 * The delivery note for a contact (getDeliverNote): NewOrder shows name followed by note.
 */
public class DeliverNoteBean {
	private String name;
	private String note;

	public String getName() {
		return name;
	}

	public String getNote() {
		return note;
	}
}
