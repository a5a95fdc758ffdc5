/*
 * Runs a console walk-through of the middleware. Two connection details are built and registered
 * with the shared destination provider. SYS2 is then connection-tested, and I49 is used to check a
 * user's login state, create that user, read its details, delete it, pull an audit report and
 * print the system time zone. Each step prints its outcome, and a false result does not stop the
 * later steps.
 */
package com.welremex.sap.middleware;

import com.welremex.sap.middleware.domain.AuditLog;
import com.welremex.sap.middleware.domain.ConnectionDetail;
import com.welremex.sap.middleware.domain.Credentials;
import com.welremex.sap.middleware.domain.UserDetail;
import com.welremex.sap.middleware.service.SAPDestination;
import com.welremex.sap.middleware.service.SAPMiddleware;

import java.util.ArrayList;
import java.util.List;

public class Main {
	
	static String DST1 = "ABAP_AS_WITHOUT_POOL";

	
	public static void main(String[] args) {
		
		// ---------------- Test Properties
		String user = "TEST_USER1";
		String firstName = "Test";
		String lastName = "User";
		String fullname = "Jco Test User";
	
		UserDetail detail;
		SAPMiddleware app = new SAPMiddleware();
		List<ConnectionDetail> connections = new ArrayList<ConnectionDetail>();
		SAPDestination sapDestination = SAPDestination.getInstance();
		// The eleven string arguments carry connection, host, system and logon settings that
		// SAPDestination copies into JCo properties, keyed by the connection id.
		ConnectionDetail system1 = new ConnectionDetail(
										"I49", //Testing System
										"I49",
										"SPACE",
										"/H/router.example/S/3297/H/", // Test Environment
										"I49Z",
										"49",
										"703",
										"demo_user", 
										"<PASSWORD>",
										"en", "");
		
		// Differs from system1 only in its first argument, so the two registrations describe the
		// same target under two names.
		ConnectionDetail system2 = new ConnectionDetail(
									"SYS2", //Testing System
									"I49",
									"SPACE",
									"/H/router.example/S/3297/H/", // Test Environment
									"I49Z",
									"49",
									"703",	 
									"demo_user",
									"<PASSWORD>",
									"en", "");

		connections.add(system1);
		connections.add(system2);

		// Both destinations are stored in the provider before any middleware call below names
		// them.
		sapDestination.registerSAPDestination(connections);
		System.out.println(sapDestination);
		
		
		// Test Connection
		System.out.println("----- Connection Test -------"); 
		// Only the SYS2 destination is connection-tested; every later call goes through I49.
		if(app.testConnection("SYS2")) {
			System.out.println("Test connection successful...!!");
		} else {
			System.out.println("Error in Test connection: "); 
		}
		
		// Check user logged in
		System.out.println("----- Check User logged in -------");
		if(app.CheckUserLoginStatus("I49", user)) {
			System.out.println("User "+ user + " is logged in.");
		} else {
			System.out.println("User "+ user + " is not logged in.");
		}
		
		// Create User
		System.out.println("----- Create SAO User  -------");
		// Creates the same user whose login state was just checked, and the next steps read and
		// then delete that user, so the order of these steps matters.
		Credentials userCredentials = app.createUser("I49", user, firstName, lastName, fullname);
		System.out.println("User name: " + userCredentials.getUsername());
		System.out.println("Password: " + userCredentials.getPassword());
		
		// Get User detail
		System.out.println("----- Get SAP User detail -------");
		System.out.println("Userdetails for:" + user);
		detail = app.getUserDetail("I49", user);
		// A null detail means nothing could be read, and the names are then skipped.
		if(detail != null) {
			System.out.println(detail.getFname());
			System.out.println(detail.getLname());
		} 
		
		// Delete User
		System.out.println("----- Delete User -------");
		if(app.deleteUser("I49", user)) {
			System.out.println(user + " deleted");
		}
		
		// Audit report
		System.out.println("----- Audit Report -------");
		// Arguments are destination, client, user, and start and end as 14-digit timestamp
		// strings, with the last value labelled authz.
		ArrayList<AuditLog> output = app.getAuditReport(	"I49", 		// dest
																					"1", 		// client
																				      "SecAuditUser", // user
																				    "20180915000000", // startdate
																				    "20180920000000", // enddate
																				    "EMERGENCY1" // authz
																				    );
		
		for (AuditLog auditLog : output) {
			System.out.println(auditLog.toString());
		}
		
		System.out.println("System Time Zone:" +app.getSAPSystemTimeZone("I49"));
		
		
	}
}
