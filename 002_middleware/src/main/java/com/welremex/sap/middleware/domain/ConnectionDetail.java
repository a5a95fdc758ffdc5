package com.welremex.sap.middleware.domain;

public class ConnectionDetail {

	private String connectionId;
	private String r3name;
	private String group;
	private String router;
	private String mshost;
	private String sysnr;
	private String client;
	private String username;
	private String password;
	private String language;
	private String ashost;

	public ConnectionDetail(String connectionId, String r3name, String group, String router, String mshost, String sysnr, String client, String username, String password, String language, String ashost) {
		this.connectionId = connectionId;
		this.r3name = r3name;
		this.group = group;
		this.router = router;
		this.mshost = mshost;
		this.sysnr = sysnr;
		this.client = client;
		this.username = username;
		this.password = password;
		this.language = language;
		this.ashost = ashost;
	}

	public String getConnectionId() {
		return connectionId;
	}

	public String getR3name() {
		return r3name;
	}

	public String getGroup() {
		return group;
	}

	public String getRouter() {
		return router;
	}

	public String getMshost() {
		return mshost;
	}

	public String getSysnr() {
		return sysnr;
	}

	public String getClient() {
		return client;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getLanguage() {
		return language;
	}

	public String getAshost() {
		return ashost;
	}
}
