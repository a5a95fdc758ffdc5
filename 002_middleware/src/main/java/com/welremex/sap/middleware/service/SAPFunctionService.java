package com.welremex.sap.middleware.service;

import com.welremex.sap.middleware.domain.AuditLog;
import com.welremex.sap.middleware.domain.Credentials;
import com.welremex.sap.middleware.domain.UserDetail;
import com.welremex.sap.middleware.exception.AssignUserProfileException;
import com.welremex.sap.middleware.exception.CreateUserException;
import com.welremex.sap.middleware.exception.DeleteUserException;
import com.welremex.sap.middleware.exception.EndContextException;
import com.welremex.sap.middleware.exception.ExecuteResultException;
import com.welremex.sap.middleware.exception.GeneratePasswordException;
import com.welremex.sap.middleware.exception.GetAuditLogException;
import com.welremex.sap.middleware.exception.GetDestinationException;
import com.welremex.sap.middleware.exception.GetFunctionException;
import com.welremex.sap.middleware.exception.GetInstanceException;
import com.welremex.sap.middleware.exception.GetRepositoryException;
import com.welremex.sap.middleware.exception.GetSystemZoneException;
import com.welremex.sap.middleware.exception.GetTidException;
import com.welremex.sap.middleware.exception.GetTreeException;
import com.welremex.sap.middleware.exception.GetUserDetailException;
import com.welremex.sap.middleware.exception.SetAuditLevelException;
import com.welremex.sap.middleware.exception.TestConnectionException;
import com.welremex.sap.middleware.exception.UserLoginStatusException;
import com.welremex.sap.middleware.exception.XmiLogoffException;
import com.welremex.sap.middleware.exception.XmiLogonException;
import com.sap.conn.jco.JCoContext;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.util.ArrayList;

public class SAPFunctionService {
	private JCoDestination destination;
	private JCoRepository repository;
	private JCoFunction function;
	private String connectionId;

	public SAPFunctionService(String connectionId) {
		this.connectionId = connectionId;
		this.destination = getDestinationByConnectionId();
		this.repository = getRepositoryByDestination(destination);
	}

	// Returns Destination by ConnectionID
	private JCoDestination getDestinationByConnectionId() {
		try {
			return JCoDestinationManager.getDestination(this.connectionId);
		} catch (JCoException e) {
			throw new GetDestinationException(
					"Exception occured while getting destination", e);
		}
	}

	// Returns Repository by Destination
	private JCoRepository getRepositoryByDestination(JCoDestination destination) {
		try {
			return destination.getRepository();
		} catch (JCoException e) {
			throw new GetRepositoryException("Can't get SAP Repository", e);
		}
	}

	// Returns Function by Name
	private JCoFunction getFunctionByName(String functionName) {
		try {
			return repository.getFunction(functionName);
		} catch (JCoException e) {
			throw new GetFunctionException("Error getting Function", e);
		}
	}

	// Execute the SAP Function
	private void executeFunction() throws JCoException {
		function.execute(destination);
	}

	// Opens a new Context for Destination
	public void beginContext() {
		JCoContext.begin(destination);
	}

	// Ends the Context for Destination
	public void endContext() throws EndContextException {
		try {
			JCoContext.end(destination);
		} catch (JCoException e) {
			throw new EndContextException("Error in ending context", e);
		}
	}

	// Check the Execution Result of Export Table
	public void checkExecuteResult(JCoTable table) {
		if (!table.isEmpty()) {
			for (int i = 0; i < table.getNumRows(); i++) {
				table.setRow(i);
				if (table.getString("TYPE").equalsIgnoreCase("E"))
					throw new ExecuteResultException(table.getString("MESSAGE"));
			}
		}
	}

	// Check the Execution Result of Export Structure
	public void checkExecuteResult(JCoStructure structure)
			throws ExecuteResultException {
		if (structure.getString("TYPE").equalsIgnoreCase("E"))
			throw new ExecuteResultException(structure.getString("MESSAGE"));
	}

	// Test the Connection if Destination details are provided
	public boolean testConnection() {
		String testText = "Test";
		function = getFunctionByName("STFC_CONNECTION");
		function.getImportParameterList().setValue("REQUTEXT", testText);
		try {
			executeFunction();
		} catch (JCoException e) {
			throw new TestConnectionException("Exception occurd in test", e);
		}
		if (function.getExportParameterList().getString("ECHOTEXT")
				.equals(testText)) {
			endContext();
			return true;
		} else {
			endContext();
			return false;
		}
	}

	// returns a String which contains generated Random Password as per SAP
	// password rules
	public String generatePassword() {
		function = getFunctionByName("SUSR_GENERATE_PASSWORD");

		function.getImportParameterList().setValue("DOWNWARDS_COMPATIBLE", "X");

		try {
			executeFunction();
		} catch (JCoException e) {
			throw new GeneratePasswordException("Error in generating password",
					e);
		}
		return function.getExportParameterList().getString("PASSWORD");
	}

	// Creates user Account in SAP
	public Credentials createUser(String user, String password, String fname,
			String lname, String fullname) {

		// create the User
		function = getFunctionByName("BAPI_USER_CREATE1");

		// Username
		function.getImportParameterList().setValue("USERNAME", user);

		// Password
		function.getImportParameterList().getStructure("PASSWORD")
				.setValue("BAPIPWD", password);

		// Address
		function.getImportParameterList().getStructure("ADDRESS")
				.setValue("FIRSTNAME", fname);

		function.getImportParameterList().getStructure("ADDRESS")
				.setValue("LASTNAME", lname);

		function.getImportParameterList().getStructure("ADDRESS")
				.setValue("FULLNAME", fullname);

		try {
			executeFunction();
		} catch (JCoException e) {
			throw new CreateUserException("Error in creating user", e);
		}

		checkExecuteResult(function.getTableParameterList().getTable("RETURN"));

		return new Credentials(user, password);
	}

	// Assigns the "SAP_ALL" profile to the user
	public void assignUserProfile(String user) {
		function = getFunctionByName("BAPI_USER_PROFILES_ASSIGN");
		function.getImportParameterList().setValue("USERNAME", user);

		JCoTable profileTable = function.getTableParameterList().getTable(
				"PROFILES");
		profileTable.appendRows(1);
		profileTable.setRow(0);
		profileTable.setValue("BAPIPROF", "SAP_ALL");
		profileTable.setValue("BAPITYPE", "S");

		try {
			executeFunction();
		} catch (JCoException e) {
			throw new AssignUserProfileException(
					"Error in assigning user profile", e);
		}

		checkExecuteResult(function.getTableParameterList().getTable("RETURN"));
	}

	// Start Logon session for AUDITING
	public void startSession() {
		function = getFunctionByName("BAPI_XMI_LOGON");

		function.getImportParameterList().setValue("EXTCOMPANY",
				"SecureCompany");
		function.getImportParameterList().setValue("EXTPRODUCT",
				"TestProduct1");
		function.getImportParameterList().setValue("INTERFACE", "XAL");
		function.getImportParameterList().setValue("VERSION", "1.0");
		try {
			executeFunction();
		} catch (JCoException e) {
			throw new XmiLogonException("Error in XMI Logon", e);
		}
		checkExecuteResult(function.getExportParameterList().getStructure(
				"RETURN"));
	}

	// End Logon session for AUDITING
	public void endSession() {
		function = getFunctionByName("BAPI_XMI_LOGOFF");
		try {
			executeFunction();
		} catch (JCoException e) {
			throw new XmiLogoffException("Error in XMI Logon", e);
		}
	}

	// Set AuditLevel for AUDITING
	public void xmiSetAuditLevel(String auditLevel) {
		function = getFunctionByName("BAPI_XMI_SET_AUDITLEVEL");
		function.getImportParameterList().setValue("AUDITLEVEL", auditLevel);
		try {
			executeFunction();
		} catch (JCoException e) {
			throw new SetAuditLevelException("Error in XMI Set AuditLevel", e);
		}
	}

	// Get TID value for AUDITING
	public JCoStructure getTidByName(String instance, String externalUser) {

		function = getFunctionByName("BAPI_SYSTEM_MTE_GETTIDBYNAME");

		function.getImportParameterList().setValue("SYSTEM_ID",
				destination.getR3Name());

		function.getImportParameterList()
				.setValue("CONTEXT_NAME", instance);

		function.getImportParameterList().setValue("OBJECT_NAME", "Security");
		function.getImportParameterList().setValue("EXTERNAL_USER_NAME",
				externalUser);
		try {
			executeFunction();
		} catch (JCoException e) {
			throw new GetTidException("Error in getting TID", e);
		}
		return function.getExportParameterList().getStructure("TID");
	}

	// Get Tree by TID for AUDITING
	public JCoTable getTreeByTid(String externalUser, JCoStructure tid) {
		function = getFunctionByName("BAPI_SYSTEM_MTE_GETTREE");
		function.getImportParameterList().setValue("TID", tid);
		function.getImportParameterList().setValue("EXTERNAL_USER_NAME",
				externalUser);
		try {
			executeFunction();
		} catch (JCoException e) {
			throw new GetTreeException("Error in getting Tree", e);
		}
		return function.getTableParameterList().getTable("TREE_NODES");
	}

	// Parse the Tree and collect the audit log of each node below the top
	// level
	public ArrayList<AuditLog> getAuditLogByTree(String externalUser,
			String startTimeStamp, String endTimeStamp, String desiredUser,
			JCoTable tree) {
		ArrayList<AuditLog> auditLog = new ArrayList<AuditLog>();
		if (!tree.isEmpty()) {
			for (int i = 0; i < tree.getNumRows(); i++) {
				tree.setRow(i);
				if (tree.getInt("ALLEVINTRE") > 1) {
					function = getFunctionByName("BAPI_SYSTEM_MTE_GETMLHIS");
					function.getImportParameterList().getStructure("TID")
							.setValue("MTSYSID", tree.getString("MTSYSID"));
					function.getImportParameterList().getStructure("TID")
							.setValue("MTMCNAME", tree.getString("MTMCNAME"));
					function.getImportParameterList().getStructure("TID")
							.setValue("MTNUMRANGE",
									tree.getString("MTNUMRANGE"));
					function.getImportParameterList().getStructure("TID")
							.setValue("MTUID", tree.getString("MTUID"));
					function.getImportParameterList().getStructure("TID")
							.setValue("MTCLASS", tree.getString("MTCLASS"));
					function.getImportParameterList().getStructure("TID")
							.setValue("MTINDEX", tree.getString("MTINDEX"));
					function.getImportParameterList().getStructure("TID")
							.setValue("EXTINDEX", tree.getString("EXTINDEX"));
					function.getImportParameterList().setValue(
							"EXTERNAL_USER_NAME", externalUser);
					function.getImportParameterList().setValue("START_TIMESTAMP",
							startTimeStamp);
					function.getImportParameterList().setValue("END_TIMESTAMP",
							endTimeStamp);
					try {
						executeFunction();
					} catch (JCoException e) {
						throw new GetAuditLogException("Error in getting Log", e);
					}
					JCoTable msgData = function.getTableParameterList()
							.getTable("MSG_LINE_DATA");
					JCoTable msgExternal = function.getTableParameterList()
							.getTable("XMI_MSG_EXT");
					buildAuditLog(desiredUser, msgData, msgExternal, auditLog);
				}
			}
			return auditLog;
		} else
			return auditLog;
	}

	// Adds an AuditLog entry for each message line, filtered by the desired
	// user if one is given
	public void buildAuditLog(String desiredUser, JCoTable msgData,
			JCoTable msgExternal, ArrayList<AuditLog> auditLog) {

		if (auditLog == null)
			auditLog = new ArrayList<AuditLog>();

		if (!msgData.isEmpty()) {
			for (int j = 0; j < msgData.getNumRows(); j++) {
				msgData.setRow(j);
				msgExternal.setRow(j);

				if (desiredUser == null)
					auditLog.add(new AuditLog(msgData.getString("MSCDATE"),
							msgData.getString("MSCTIME"), msgData
									.getString("VALUEORIG"), msgData
									.getString("VALUEFLTRD"), msgData
									.getString("MANDT"), msgData
									.getString("USERID"), msgExternal
									.getString("MSG")));
				else if (desiredUser.equalsIgnoreCase(msgData.getString("USERID")))
					auditLog.add(new AuditLog(msgData.getString("MSCDATE"),
							msgData.getString("MSCTIME"), msgData
									.getString("VALUEORIG"), msgData
									.getString("VALUEFLTRD"), msgData
									.getString("MANDT"), msgData
									.getString("USERID"), msgExternal
									.getString("MSG")));
			}
		}
	}

	// Check whether User is currently logged in or not
	public boolean checkUserLoginStatus(String user) {
		function = getFunctionByName("TH_USER_LIST");
		try {
			executeFunction();
		} catch (JCoException e) {
			throw new UserLoginStatusException(
					"Exception occured in Check user login status", e);
		}

		JCoTable userList = function.getTableParameterList().getTable("USRLIST");
		if (!userList.isEmpty()) {
			for (int i = 0; i < userList.getNumRows(); i++) {
				userList.setRow(i);

				if (userList.getString("BNAME").equalsIgnoreCase(user))
					return true;
			}
			return false;
		} else
			return false;
	}

	// Get User Details such as First name, last name etc.
	public UserDetail getUserDetail(String user)
			throws GetUserDetailException, GetFunctionException,
			ExecuteResultException {
		UserDetail userDetail = new UserDetail();
		
		function = getFunctionByName("BAPI_USER_GET_DETAIL");
		function.getImportParameterList().setValue("USERNAME", user);

		try {
			executeFunction();
		} catch (JCoException e) {
			throw new GetUserDetailException(
					"Exception occured in Get User Detail", e);
		}
		
		checkExecuteResult(function.getTableParameterList().getTable("RETURN"));

		userDetail.setFname(function.getExportParameterList()
				.getStructure("ADDRESS").getString("FIRSTNAME"));
		userDetail.setLname(function.getExportParameterList()
				.getStructure("ADDRESS").getString("LASTNAME"));

		return userDetail;
	}

	// Deletes a user from SAP
	public boolean deleteUser(String user) {
		function = getFunctionByName("BAPI_USER_DELETE");
		function.getImportParameterList().setValue("USERNAME", user);

		try {
			executeFunction();
		} catch (JCoException e) {
			throw new DeleteUserException("Exception occured in Delete User", e);
		}

		checkExecuteResult(function.getTableParameterList().getTable("RETURN"));
		JCoTable table = function.getTableParameterList().getTable("RETURN");
		if (!table.isEmpty()) {
			for (int i = 0; i < table.getNumRows(); i++) {
				table.setRow(i);
				if (table.getString("NUMBER").equals("232"))
					return true;
			}
			return false;
		} else
			return false;
	}

	// Get Time Zone
	public String getSystemTimeZone() {
		function = getFunctionByName("/OSP/SYSTEM_TIMEZONE");

		try {
			executeFunction();
		} catch (JCoException e) {
			throw new GetSystemZoneException(
					"Exception occured in Get System Zone", e);
		}

		return function.getExportParameterList().getString("TZONE_SYSTEM");
	}

	// Get Instance Name from the system info of the Destination
	public String getInstanceName() {
			function = getFunctionByName("RFC_SYSTEM_INFO");
			
			try {
				executeFunction();
			} catch (JCoException e) {
				throw new GetInstanceException(
						"Exception occured in reading paramter", e);
			}
			
			return function.getExportParameterList().getStructure("RFCSI_EXPORT").getString("RFCDEST");
	}
	
}
