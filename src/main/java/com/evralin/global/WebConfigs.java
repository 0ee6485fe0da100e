/*
 * Holds the server settings the app reads at run time: version name, API key, service address,
 * port, and a separate web service address. Every field starts null and changes only through its
 * setter, and nothing is checked or derived from the values.
 */
package com.evralin.global;

public class WebConfigs {
	private String versionName;
	private String APIKey;
	private String service;
	private String port;
	private String webService;/*存放无需经过node直接请求的接口,例如版本更新,获取图片等内容*/

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setAPIKey(String APIKey) {
		this.APIKey = APIKey;
	}
	
	public String getWebService() {
		return webService;
	}

	public void setWebService(String webService) {
		this.webService = webService;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getPort() {
		return this.port;
	}

	public String getService() {
		return this.service;
	}

	public String getVersionName() {
		return this.versionName;
	}

	public String getAPIKey() {
		return this.APIKey;
	}

	public void setPort(String port) {
		this.port = port;
	}
}
