/* Stand-in for SAP's JCo, written from the middleware's calls: the in-process SAP system behind it, one per system id, kept for the life of the JVM. */
package com.sap.conn.jco.stub;

import static com.sap.conn.jco.ext.DestinationDataProvider.JCO_ASHOST;
import static com.sap.conn.jco.ext.DestinationDataProvider.JCO_CLIENT;
import static com.sap.conn.jco.ext.DestinationDataProvider.JCO_GROUP;
import static com.sap.conn.jco.ext.DestinationDataProvider.JCO_MSHOST;
import static com.sap.conn.jco.ext.DestinationDataProvider.JCO_PASSWD;
import static com.sap.conn.jco.ext.DestinationDataProvider.JCO_R3NAME;
import static com.sap.conn.jco.ext.DestinationDataProvider.JCO_SYSNR;
import static com.sap.conn.jco.ext.DestinationDataProvider.JCO_USER;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import com.sap.conn.jco.ext.DataProviderException;
import com.sap.conn.jco.ext.DestinationDataProvider;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Users, open sessions and the security audit log of one system. Times are
 * kept in UTC, the system's time zone. A user created here must log on with
 * its password; any other user is the system's technical user.
 */
public class StandInSystem {

	private static final Map<String, StandInSystem> SYSTEMS = new HashMap<>();
	private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
	private static final String ZONE = "UTC";
	private static final String PASSWORD_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789!$%&";
	private static final SecureRandom RANDOM = new SecureRandom();
	private static volatile DestinationDataProvider provider;

	private final String sid;
	private final String instance;
	private final Map<String, User> users = new HashMap<>();
	private final List<Session> sessions = new ArrayList<>();
	private final List<Entry> auditLog = new ArrayList<>();

	private record User(String password, String firstName, String lastName, String fullName, Set<String> profiles) {
	}

	private record Entry(LocalDateTime time, String client, String user, int risk, String text) {
	}

	private StandInSystem(String sid, String instance) {
		this.sid = sid;
		this.instance = instance;
	}

	public static boolean hasProvider() {
		return provider != null;
	}

	public static synchronized void setProvider(DestinationDataProvider newProvider) {
		if (provider != null)
			throw new IllegalStateException("A DestinationDataProvider is registered already");
		provider = newProvider;
	}

	// The destination's properties from the registered provider
	public static Properties destination(String name) throws JCoException {
		DestinationDataProvider current = provider;
		Properties properties;
		try {
			properties = current == null ? null : current.getDestinationProperties(name);
		} catch (DataProviderException e) {
			throw new JCoException("Destination " + name + " is invalid: " + e.getMessage(), e);
		}
		if (properties == null)
			throw new JCoException("Destination " + name + " does not exist");
		return properties;
	}

	// The system the properties reach; fails when they lack what a connection needs
	public static synchronized StandInSystem of(Properties p) throws JCoException {
		boolean server = has(p, JCO_ASHOST) && has(p, JCO_SYSNR);
		boolean balanced = has(p, JCO_MSHOST) && has(p, JCO_GROUP);
		if (!has(p, JCO_R3NAME) || !has(p, JCO_CLIENT) || !server && !balanced)
			throw new JCoException("Cannot connect: the destination needs a system id, a client and an application server with system number or a message server with group");
		String host = p.getProperty(server ? JCO_ASHOST : JCO_MSHOST);
		String sysnr = has(p, JCO_SYSNR) ? p.getProperty(JCO_SYSNR) : "00";
		return SYSTEMS.computeIfAbsent(p.getProperty(JCO_R3NAME), id -> new StandInSystem(id, host + "_" + id + "_" + sysnr));
	}

	public static Session logon(String destinationName) throws JCoException {
		Properties p = destination(destinationName);
		return of(p).open(upper(p.getProperty(JCO_USER, "")), p.getProperty(JCO_PASSWD, ""), p.getProperty(JCO_CLIENT));
	}

	private synchronized Session open(String user, String password, String client) throws JCoException {
		User held = users.get(user);
		if (held != null && !held.password().equals(password)) {
			audit(client, user, 3, "Logon failed (wrong password)");
			throw new JCoException("Name or password is incorrect");
		}
		audit(client, user, 1, "Logon successful");
		Session session = new Session(user, client);
		sessions.add(session);
		return session;
	}

	private void audit(String client, String user, int risk, String text) {
		auditLog.add(new Entry(LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS), client, user, risk, text));
	}

	private static boolean has(Properties p, String key) {
		String value = p.getProperty(key);
		return value != null && !value.isBlank();
	}

	private static String upper(String name) {
		return name.toUpperCase(Locale.ROOT);
	}

	private static void fill(JCoStructure record, String... fieldsAndValues) {
		for (int i = 0; i < fieldsAndValues.length; i += 2)
			record.setValue(fieldsAndValues[i], fieldsAndValues[i + 1]);
	}

	private static void row(JCoTable table, String... fieldsAndValues) {
		table.appendRows(1);
		table.setRow(table.getNumRows() - 1);
		fill(table, fieldsAndValues);
	}

	private static LocalDateTime timestamp(String value) throws JCoException {
		try {
			return LocalDateTime.parse(value, TIMESTAMP);
		} catch (DateTimeParseException e) {
			throw new JCoException("Invalid time stamp " + value, e);
		}
	}

	// Monitoring tree: node 1 is the security object, node 2 its audit log
	private String[] tid(int node) {
		String number = String.format("%010d", node);
		return new String[] { "MTSYSID", sid, "MTMCNAME", instance, "MTNUMRANGE", "010", "MTUID", number,
				"MTCLASS", node == 1 ? "100" : "101", "MTINDEX", number, "EXTINDEX", number };
	}

	private void checkTid(JCoStructure given, int node) throws JCoException {
		String[] fields = tid(node);
		for (int i = 0; i < fields.length; i += 2)
			if (!fields[i + 1].equals(given.getString(fields[i])))
				throw new JCoException("Monitoring object " + given.getString("MTUID") + " not found");
	}

	/** A logged-on user; open until logoff. */
	public class Session {

		private final String user;
		private final String client;
		private boolean xmi;

		private Session(String user, String client) {
			this.user = user;
			this.client = client;
		}

		public void logoff() {
			synchronized (StandInSystem.this) {
				sessions.remove(this);
			}
		}

		public void call(String function, JCoParameterList in, JCoParameterList out, JCoParameterList tables) throws JCoException {
			synchronized (StandInSystem.this) {
				switch (function) {
				case "STFC_CONNECTION" -> out.setValue("ECHOTEXT", in.getString("REQUTEXT"));
				case "SUSR_GENERATE_PASSWORD" -> out.setValue("PASSWORD", password());
				case "BAPI_USER_CREATE1" -> createUser(in, tables.getTable("RETURN"));
				case "BAPI_USER_PROFILES_ASSIGN" -> assignProfiles(in, tables);
				case "BAPI_USER_GET_DETAIL" -> userDetail(in, out, tables.getTable("RETURN"));
				case "BAPI_USER_DELETE" -> deleteUser(in, tables.getTable("RETURN"));
				case "TH_USER_LIST" -> {
					for (Session session : sessions)
						row(tables.getTable("USRLIST"), "BNAME", session.user);
				}
				case "BAPI_XMI_LOGON", "BAPI_XMI_LOGOFF" -> {
					xmi = function.equals("BAPI_XMI_LOGON");
					fill(out.getStructure("RETURN"), "TYPE", "S");
				}
				case "BAPI_XMI_SET_AUDITLEVEL" -> {
					requireXmi();
					fill(out.getStructure("RETURN"), "TYPE", "S");
				}
				case "RFC_SYSTEM_INFO" -> out.getStructure("RFCSI_EXPORT").setValue("RFCDEST", instance);
				case "BAPI_SYSTEM_MTE_GETTIDBYNAME" -> tidByName(in, out);
				case "BAPI_SYSTEM_MTE_GETTREE" -> tree(in, tables.getTable("TREE_NODES"));
				case "BAPI_SYSTEM_MTE_GETMLHIS" -> history(in, tables);
				case "/OSP/SYSTEM_TIMEZONE" -> out.setValue("TZONE_SYSTEM", ZONE);
				default -> throw new JCoException("Function module " + function + " does not exist");
				}
			}
		}

		private String password() {
			StringBuilder password = new StringBuilder();
			for (int i = 0; i < 10; i++)
				password.append(PASSWORD_CHARS.charAt(RANDOM.nextInt(PASSWORD_CHARS.length())));
			return password.toString();
		}

		private void createUser(JCoParameterList in, JCoTable result) {
			String name = upper(in.getString("USERNAME"));
			if (users.containsKey(name)) {
				row(result, "TYPE", "E", "MESSAGE", "User " + name + " already exists");
				return;
			}
			JCoStructure address = in.getStructure("ADDRESS");
			users.put(name, new User(in.getStructure("PASSWORD").getString("BAPIPWD"), address.getString("FIRSTNAME"),
					address.getString("LASTNAME"), address.getString("FULLNAME"), new TreeSet<>()));
			audit(client, user, 2, "User " + name + " created");
			row(result, "TYPE", "S", "MESSAGE", "User " + name + " created");
		}

		// The user named in USERNAME, or null after an error row in RETURN
		private User held(String name, JCoTable result) {
			User held = users.get(name);
			if (held == null)
				row(result, "TYPE", "E", "MESSAGE", "User " + name + " does not exist");
			return held;
		}

		private void assignProfiles(JCoParameterList in, JCoParameterList tables) {
			String name = upper(in.getString("USERNAME"));
			JCoTable result = tables.getTable("RETURN");
			User held = held(name, result);
			if (held == null)
				return;
			JCoTable profiles = tables.getTable("PROFILES");
			held.profiles().clear();
			for (int i = 0; i < profiles.getNumRows(); i++) {
				profiles.setRow(i);
				held.profiles().add(profiles.getString("BAPIPROF"));
				audit(client, user, 3, "Profile " + profiles.getString("BAPIPROF") + " assigned to user " + name);
			}
			row(result, "TYPE", "S", "MESSAGE", "Profiles of user " + name + " assigned");
		}

		private void userDetail(JCoParameterList in, JCoParameterList out, JCoTable result) {
			User held = held(upper(in.getString("USERNAME")), result);
			if (held != null)
				fill(out.getStructure("ADDRESS"), "FIRSTNAME", held.firstName(), "LASTNAME", held.lastName(), "FULLNAME", held.fullName());
		}

		private void deleteUser(JCoParameterList in, JCoTable result) {
			String name = upper(in.getString("USERNAME"));
			if (held(name, result) == null)
				return;
			users.remove(name);
			audit(client, user, 2, "User " + name + " deleted");
			row(result, "TYPE", "S", "NUMBER", "232", "MESSAGE", "User " + name + " deleted");
		}

		private void requireXmi() throws JCoException {
			if (!xmi)
				throw new JCoException("No XMI session: call BAPI_XMI_LOGON first");
		}

		private void tidByName(JCoParameterList in, JCoParameterList out) throws JCoException {
			requireXmi();
			if (!sid.equals(in.getString("SYSTEM_ID")) || !instance.equals(in.getString("CONTEXT_NAME"))
					|| !"Security".equals(in.getString("OBJECT_NAME")))
				throw new JCoException("Monitoring object " + in.getString("SYSTEM_ID") + "\\" + in.getString("CONTEXT_NAME")
						+ "\\" + in.getString("OBJECT_NAME") + " not found");
			fill(out.getStructure("TID"), tid(1));
		}

		private void tree(JCoParameterList in, JCoTable nodes) throws JCoException {
			requireXmi();
			checkTid(in.getStructure("TID"), 1);
			for (int node = 1; node <= 2; node++) {
				row(nodes, "ALLEVINTRE", String.valueOf(node));
				fill(nodes, tid(node));
			}
		}

		// One row in each table per audit log entry from START_TIMESTAMP to END_TIMESTAMP
		private void history(JCoParameterList in, JCoParameterList tables) throws JCoException {
			requireXmi();
			checkTid(in.getStructure("TID"), 2);
			LocalDateTime from = timestamp(in.getString("START_TIMESTAMP"));
			LocalDateTime to = timestamp(in.getString("END_TIMESTAMP"));
			for (Entry entry : auditLog) {
				if (entry.time().isBefore(from) || entry.time().isAfter(to))
					continue;
				String risk = String.valueOf(entry.risk());
				row(tables.getTable("MSG_LINE_DATA"), "MSCDATE", entry.time().toLocalDate().toString(), "MSCTIME",
						entry.time().format(TIME), "VALUEORIG", risk, "VALUEFLTRD", risk, "MANDT", entry.client(), "USERID", entry.user());
				row(tables.getTable("XMI_MSG_EXT"), "MSG", entry.text());
			}
		}
	}
}
