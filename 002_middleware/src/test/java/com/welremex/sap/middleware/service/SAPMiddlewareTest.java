package com.welremex.sap.middleware.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welremex.sap.middleware.domain.AuditLog;
import com.welremex.sap.middleware.domain.ConnectionDetail;
import com.welremex.sap.middleware.domain.UserDetail;
import com.welremex.sap.middleware.exception.ExecuteResultException;
import com.welremex.sap.middleware.exception.GetDestinationException;
import com.welremex.sap.middleware.exception.GetRepositoryException;
import com.welremex.sap.middleware.exception.TestConnectionException;
import com.welremex.sap.middleware.util.AuditLogDateTimeComparator;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Destinations and users get random names, so tests share no state and reruns do not collide with
 * users left behind.
 */
class SAPMiddlewareTest {

	private final SAPMiddleware app = new SAPMiddleware();

	private static String unique(String prefix) {
		// The prefix is followed by 8 uppercase hex characters.
		return prefix + UUID.randomUUID().toString().substring(0, 8).toUpperCase();
	}

	// Registers a destination to system T01 by message server and returns its id
	private static String destination(String user, String password) {
		String id = unique("D");
		SAPDestination.getInstance().registerSAPDestination(new ConnectionDetail(id, "T01", "SPACE", "", "t01ms", "00",
				"100", user, password, "en", ""));
		return id;
	}

	private String createUser(String user, String password) {
		String admin = destination("admin", "any");
		app.createUser(admin, user, "Ann", "Lee", password);
		return admin;
	}

	/**
	 * The result is 14 digits with no zone conversion, so the time passed in must already be UTC.
	 */
	private static String utc(LocalDateTime time) {
		return time.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
	}

	@Test
	void testConnection() {
		assertTrue(app.testConnection(destination("admin", "any")));
	}

	@Test
	void loginStatus() {
		String user = unique("U");
		String admin = createUser(user, "secret1");
		assertFalse(app.CheckUserLoginStatus(admin, user));
		// The logon uses the lowercase name, yet it must count as the same user.
		SAPFunctionService session = new SAPFunctionService(destination(user.toLowerCase(), "secret1"));
		session.beginContext();
		assertTrue(app.CheckUserLoginStatus(admin, user));
		session.endContext();
		assertFalse(app.CheckUserLoginStatus(admin, user));
	}

	@Test
	void createUser() {
		String user = unique("U");
		String admin = createUser(user, "secret1");
		ExecuteResultException e = assertThrows(ExecuteResultException.class,
				() -> app.createUser(admin, user, "Bob", "Roe", "other"));
		// The message must match exactly, including the upper-case name.
		assertEquals("User " + user + " already exists", e.getMessage());
	}

	@Test
	void userDetail() {
		String user = unique("U");
		UserDetail detail = app.getUserDetail(createUser(user, "secret1"), user);
		assertEquals("Ann", detail.getFname());
		assertEquals("Lee", detail.getLname());
	}

	@Test
	void deleteUser() {
		String user = unique("U");
		String admin = createUser(user, "secret1");
		assertTrue(app.deleteUser(admin, user));
		assertThrows(ExecuteResultException.class, () -> app.getUserDetail(admin, user));
		// Once the user is deleted, both a lookup and a second delete throw instead of returning
		// false.
		assertThrows(ExecuteResultException.class, () -> app.deleteUser(admin, user));
	}

	@Test
	void auditReport() {
		LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
		String user = unique("U");
		String admin = createUser(user, "secret1");
		assertTrue(app.testConnection(destination(user, "secret1")));
		assertThrows(TestConnectionException.class, () -> app.testConnection(destination(user, "wrong")));

		// A window of one minute either side of the start covers both logons made just before.
		List<AuditLog> report = app.getAuditReport(admin, "1", "SecAuditUser", utc(now.minusMinutes(1)),
				utc(now.plusMinutes(1)), user);
		// Entries come in time order, so the successful logon precedes the failed one.
		assertEquals(List.of("Logon successful", "Logon failed (wrong password)"),
				report.stream().map(AuditLog::getTask).collect(Collectors.toList()));
		for (int i = 1; i < report.size(); i++)
			assertTrue(new AuditLogDateTimeComparator().compare(report.get(i - 1), report.get(i)) <= 0);
		assertEquals(user, report.get(0).getUser());
		assertEquals("100", report.get(0).getClient());
		// A window ending a day ago must be empty because the user was only just created.
		assertTrue(app.getAuditReport(admin, "1", "SecAuditUser", utc(now.minusDays(2)), utc(now.minusDays(1)), user)
				.isEmpty());
	}

	@Test
	void systemTimeZone() {
		assertEquals("UTC", app.getSAPSystemTimeZone(destination("admin", "any")));
	}

	@Test
	void destinationThatCannotConnect() {
		String id = unique("D");
		// This is the same as destination() except that the third and fifth fields are blank.
		SAPDestination.getInstance().registerSAPDestination(new ConnectionDetail(id, "T01", "", "", "", "00", "100",
				"admin", "any", "en", ""));
		assertThrows(GetRepositoryException.class, () -> app.testConnection(id));
		// An id that was never registered fails earlier, at the destination lookup.
		assertThrows(GetDestinationException.class, () -> app.testConnection(unique("NONE")));
	}

	@Test
	void failedLogon() {
		String user = unique("U");
		createUser(user, "secret1");
		// A wrong password throws rather than returning false.
		assertThrows(TestConnectionException.class, () -> app.testConnection(destination(user, "wrong")));
	}
}
