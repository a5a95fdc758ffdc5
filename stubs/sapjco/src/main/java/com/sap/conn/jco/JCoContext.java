/* Stand-in for SAP's JCo, written from the middleware's calls: keeps one session per destination open, in this thread, from begin to end. */
package com.sap.conn.jco;

import com.sap.conn.jco.stub.StandInSystem;

import java.util.HashMap;
import java.util.Map;

public final class JCoContext {

	private static final ThreadLocal<Map<String, StandInSystem.Session>> CONTEXTS = ThreadLocal.withInitial(HashMap::new);

	private JCoContext() {
	}

	// Logs on now; after a failed logon (kept in the audit log) the next call tries again
	public static void begin(JCoDestination destination) {
		Map<String, StandInSystem.Session> contexts = CONTEXTS.get();
		if (contexts.containsKey(destination.name))
			return;
		contexts.put(destination.name, null);
		try {
			contexts.put(destination.name, StandInSystem.logon(destination.name));
		} catch (JCoException e) {
			// the session stays closed
		}
	}

	// Logs off; does nothing without begin
	public static void end(JCoDestination destination) throws JCoException {
		StandInSystem.Session session = CONTEXTS.get().remove(destination.name);
		if (session != null)
			session.logoff();
	}

	// The context's session, logged on if need be; null outside a context
	static StandInSystem.Session session(JCoDestination destination) throws JCoException {
		Map<String, StandInSystem.Session> contexts = CONTEXTS.get();
		if (!contexts.containsKey(destination.name))
			return null;
		if (contexts.get(destination.name) == null)
			contexts.put(destination.name, StandInSystem.logon(destination.name));
		return contexts.get(destination.name);
	}
}
