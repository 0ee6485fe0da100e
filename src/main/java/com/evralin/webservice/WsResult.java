package com.evralin.webservice;

/**
 * The server's JSON reply, read by Gson through the TypeToken each service passes, e.g.
 * {"state":"SUCCESS","msg":"","result":{...}}. A call worked only when state is "SUCCESS"; the
 * library marks a request that failed on this side "FAILED", and the server may send other
 * states such as "FAIL:EXCEED".
 */
public class WsResult<T> {
	private String state;
	private String msg;
	private T result;

	public boolean isSuccess() {
		return "SUCCESS".equals(state);
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getMsg() {
		return msg;
	}

	public T getResult() {
		return result;
	}
}
