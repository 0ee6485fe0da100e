package com.evralin.webservice;

/**
 * What DefaultWebserviceHelper hands back: the parsed reply (a WsResult) in result, or state
 * "FAILED" when there was no usable reply.
 */
public class WsResultTemp {
	private String state;
	private Object result;

	public boolean isSuccess() {
		return result != null && !"FAILED".equals(state);
	}

	public void setState(String state) {
		this.state = state;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}
}
