/*
 * Lets an administrator enter a new SAP system connection and save it. The constructor marks four
 * fields as required. On Save, those fields are checked first, and only when all four pass is a
 * new entity filled from the inherited form fields and handed to the shared save routine.
 */
package com.welremex.ispe.ui.views.settings.sapsystem;

import com.welremex.ispe.db.entity.SapSystem;
import com.welremex.ispe.db.entity.enumeration.Role;
import com.welremex.ispe.ui.common.WelremexView;
import com.welremex.ispe.ui.views.MainLayout;
import com.vaadin.flow.router.Route;

@SuppressWarnings("serial")
@Route(value = AddSapSystemView.VIEW_URL_FRAGMENT, layout = MainLayout.class)
public class AddSapSystemView extends SapSystemForm implements WelremexView {

	public static final String VIEW_NAME = "Add SAP System";
	public static final String VIEW_URL_FRAGMENT = "sap-system-add";
	/**
	 * Only ADMIN may open this view. The role list is exposed through getAllowedRoles.
	 */
	public static final Role[] VIEW_ALLOWED_ROLES = new Role[] { Role.ADMIN };

	public AddSapSystemView() {
		super(VIEW_NAME);
		
		// Destination, username, password and system id must be filled in before onSaveClick will
		// build an entity. Every other field may stay empty.
		destination.setRequired(true);
		destination.setErrorMessage("Destination must be filled in.");
		
		username.setRequired(true);
		username.setErrorMessage("Username must be filled in.");
		
		password.setRequired(true);
		password.setErrorMessage("Password must be filled in.");
		
		systemId.setRequired(true);
		systemId.setErrorMessage("System Id must be filled in.");
	}

	@Override
	protected void onSaveClick() {
		
		// All four checks run before any test, so each empty field shows its own error message in
		// the same click.
		checkRequiredFieldValidity(destination);
		checkRequiredFieldValidity(username);
		checkRequiredFieldValidity(systemId);
		checkRequiredFieldValidity(password);

		// If any required field is still invalid, nothing is saved and the form stays open with
		// its input.
		if (!destination.isInvalid() && !username.isInvalid() && !password.isInvalid() && !systemId.isInvalid()) {

			SapSystem sapSystem = new SapSystem();
			sapSystem.setActive(true);
			// The connection type is stored as a flag. "Direct connection" gives true, while
			// "Message server" or a cleared combo (null) gives false.
			sapSystem.setDirectConnection(SapSystemForm.DIRECT_CONNECTION.equals(connectionType.getValue()));
			sapSystem.setDestination(destination.getValue());
			sapSystem.setApplicationServer(applicationServer.getValue());
			sapSystem.setClient(client.getValue());
			sapSystem.setDescription(description.getValue());
			sapSystem.setMessageServer(messageServer.getValue());
			sapSystem.setSystem(systemId.getValue());
			sapSystem.setPassword(password.getValue());
			sapSystem.setSapRouter(sapRouter.getValue());
			sapSystem.setServerGroup(serverGroup.getValue());
			sapSystem.setSystemNumber(systemNumber.getValue());
			sapSystem.setUsername(username.getValue());
			sapSystem.setActive(active.getValue());
			sapSystem.setLanguage(language.getValue());

			// On success this navigates back to settings. On failure an error notification is
			// shown and the view stays.
			saveSapSystem(sapSystem);
		}
	}
	
	@Override
	public String getViewName() {
		return AddSapSystemView.VIEW_NAME;
	}

	@Override
	public String getURLFragment() {
		return AddSapSystemView.VIEW_URL_FRAGMENT;
	}

	@Override
	public Role[] getAllowedRoles() {
		return AddSapSystemView.VIEW_ALLOWED_ROLES;
	}
}
