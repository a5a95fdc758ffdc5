package com.welremex.sap.middleware.service;

import com.welremex.sap.middleware.domain.AuditLog;
import com.welremex.sap.middleware.domain.Credentials;
import com.welremex.sap.middleware.domain.UserDetail;
import com.welremex.sap.middleware.util.AuditLogDateTimeComparator;

import java.util.ArrayList;
import java.util.Collections;

public class SAPMiddleware {

	public boolean testConnection(String connectionId) {
		SAPFunctionService sapFunctionService = new SAPFunctionService(
				connectionId);
		return sapFunctionService.testConnection();
	}

	public Credentials createUser(String connectionId, String user,
			String fname, String lname, String password) {
		String fullname = fname + " " + lname;
		SAPFunctionService sapFunctionService = new SAPFunctionService(
				connectionId);
		sapFunctionService.beginContext();
		Credentials credentials = sapFunctionService.createUser(user, password,
				fname, lname, fullname);
		sapFunctionService.assignUserProfile(user);
		sapFunctionService.endContext();

		return credentials;
	}

	public boolean CheckUserLoginStatus(String connectionId, String user) {
		SAPFunctionService sapFunctionService = new SAPFunctionService(
				connectionId);
		return sapFunctionService.checkUserLoginStatus(user);
	}

	public UserDetail getUserDetail(String connectionId, String user) {
		SAPFunctionService sapFunctionService = new SAPFunctionService(
				connectionId);
		return sapFunctionService.getUserDetail(user);
	}

	public boolean deleteUser(String connectionId, String user) {
		SAPFunctionService sapFunctionService = new SAPFunctionService(
				connectionId);
		return sapFunctionService.deleteUser(user);
	}

	public ArrayList<AuditLog> getAuditReport(String connectionId,
			String auditLevel, String externalUser, String startTimeStamp,
			String endTimeStamp, String desiredUser) {
		ArrayList<AuditLog> auditLog;

		SAPFunctionService sapFunctionService = new SAPFunctionService(
				connectionId);

		sapFunctionService.beginContext();

		sapFunctionService.startSession();

		sapFunctionService.xmiSetAuditLevel(auditLevel);

		auditLog = sapFunctionService.getAuditLogByTree(externalUser,
				startTimeStamp, endTimeStamp, desiredUser, sapFunctionService
						.getTreeByTid(externalUser, sapFunctionService
								.getTidByName(sapFunctionService
										.getInstanceName(), externalUser)));

		sapFunctionService.endSession();
		sapFunctionService.endContext();

		if (auditLog == null)
			return null;
		else {
			Collections.sort(auditLog, new AuditLogDateTimeComparator());
			return auditLog;
		}
	}

	public String getSAPSystemTimeZone(String connectionId) {
		SAPFunctionService sapFunctionService = new SAPFunctionService(
				connectionId);
		return sapFunctionService.getSystemTimeZone();
	}
}
