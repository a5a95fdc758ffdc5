/*
 * Mutable holder for one audit record of seven text values: date, time, two risk values, client,
 * user and task. The constructor sets all seven, and each value can be read or replaced through
 * its getter and setter. toString prints every value, which suits logging.
 */
package com.welremex.sap.middleware.domain;

public class AuditLog {
	
	private String Date;
	private String Time;
	private String Risk1;
	private String Risk2;
	private String Client;
	private String User;
	private String Task;

	/**
	 * All seven parameters are Strings, so swapping two arguments still compiles. Nothing is
	 * checked, so null or empty values are stored as given.
	 */
	public AuditLog(String Date, String Time, String Risk1, String Risk2,
										String Client, String User, String Task) {
		super();
		// The this. prefix is required here because each parameter has the same name as the field
		// it fills.
		this.Date = Date;
		this.Time = Time;
		this.Risk1 = Risk1;
		this.Risk2 = Risk2;
		this.Client = Client;
		this.User = User;
		this.Task = Task;
	}
	
	public String getRisk1() {
		return Risk1;
	}
	public void setRisk1(String risk1) {
		Risk1 = risk1;
	}
	public String getRisk2() {
		return Risk2;
	}
	public void setRisk2(String risk2) {
		Risk2 = risk2;
	}
	public String getClient() {
		return Client;
	}
	public void setClient(String client) {
		Client = client;
	}
	public String getTask() {
		return Task;
	}
	public void setTask(String task) {
		Task = task;
	}
	public String getDate() {
		return Date;
	}
	public void setDate(String date) {
		Date = date;
	}
	public String getTime() {
		return Time;
	}
	public void setTime(String time) {
		Time = time;
	}
	public String getUser() {
		return User;
	}
	public void setUser(String user) {
		User = user;
	}
	
	@Override
	public String toString() {
		return "AuditLog [Date=" + Date + ", Time=" + Time + ", Risk1=" + Risk1 + ", Risk2=" + Risk2 + ", Client="
				+ Client + ", User=" + User + ", Task=" + Task + "]";
	}
	
	



}
