/*
 * Grid of log entries that, once filled through init, shows each entry's log date, user name and
 * task in three columns.
 */
package com.welremex.ispe.ui.views.superuser;

import com.welremex.ispe.db.entity.SapLog;
import com.welremex.ispe.ui.common.WelremexGrid;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class SapLogGrid extends WelremexGrid<SapLog> {

	@Override
	public void init(List<SapLog> list) {
		// The base init gets the list first, and the columns are added after it.
		super.init(list);
		addColumn(SapLog::getLogDate).setHeader("Log date");
		addColumn(SapLog::getUserName).setHeader("Username");
		addColumn(SapLog::getTask).setHeader("Task");
	}
}
