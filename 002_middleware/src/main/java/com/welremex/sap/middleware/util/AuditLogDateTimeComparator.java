package com.welremex.sap.middleware.util;

import com.welremex.sap.middleware.domain.AuditLog;

import java.util.Comparator;

/**
 * Orders audit log entries by their date, then by their time.
 */
public class AuditLogDateTimeComparator implements Comparator<AuditLog> {

	@Override
	public int compare(AuditLog first, AuditLog second) {
		int byDate = first.getDate().compareTo(second.getDate());
		if (byDate != 0)
			return byDate;
		return first.getTime().compareTo(second.getTime());
	}
}
