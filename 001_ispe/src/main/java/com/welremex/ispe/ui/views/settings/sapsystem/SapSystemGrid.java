/*
 * Lists every stored SAP system in a grid with one column per entity property, including the two
 * booleans shown as values. Rows are loaded from the repository once, when the bean is created.
 * Single rows can later be reloaded after the database changes.
 */
package com.welremex.ispe.ui.views.settings.sapsystem;

import com.welremex.ispe.db.entity.SapSystem;
import com.welremex.ispe.db.repository.SapSystemRepository;
import com.welremex.ispe.ui.common.WelremexGrid;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injecting component its own grid instance.
 */
@Scope("prototype")
@Component
public class SapSystemGrid extends WelremexGrid<SapSystem> {

	@Autowired
	private SapSystemRepository sapSystemRepository;

	/**
	 * This runs after the repository has been injected, so findAll can run here. Rows added later
	 * are not shown until a new grid is created.
	 */
	@PostConstruct
	public void init() {

		super.init(sapSystemRepository.findAll());

		addColumn(SapSystem::getDestination).setHeader("Destination");
		addColumn(SapSystem::getDescription).setHeader("Description");
		addColumn(SapSystem::isDirectConnection).setHeader("Direct connection");
		addColumn(SapSystem::getApplicationServer).setHeader("Application server");
		addColumn(SapSystem::getSystemNumber).setHeader("System number");
		addColumn(SapSystem::getSystem).setHeader("System");
		addColumn(SapSystem::getMessageServer).setHeader("Message server");
		addColumn(SapSystem::getServerGroup).setHeader("Server group");
		addColumn(SapSystem::getSapRouter).setHeader("Sap router");
		addColumn(SapSystem::getUsername).setHeader("Username");
		addColumn(SapSystem::getClient).setHeader("Client");
		addColumn(SapSystem::getLanguage).setHeader("Language");
		addColumn(SapSystem::isActive).setHeader("Active");
	}

	/**
	 * Re-reads the selected row from the repository by its id and replaces it in the grid, so
	 * changes made in the database, such as deactivation, become visible.
	 */
	public void updateSelected(){
		SapSystem s = sapSystemRepository.findById(getSelectedItemId()).get();
		super.updateSelected(s);
	}
}
