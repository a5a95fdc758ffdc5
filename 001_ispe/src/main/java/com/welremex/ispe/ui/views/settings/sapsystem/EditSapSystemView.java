/*
 * Edits an existing SAP system that the management tab hands over through UI-scoped component
 * data. On attach, the view checks the role, reads the handed-over entity and copies each of its
 * values into the inherited form fields. On Save, it checks the same four required fields as the
 * add view, then writes the field values back onto that same entity instance and saves it. The
 * view only works when reached from the tab's Update button.
 */
package com.welremex.ispe.ui.views.settings.sapsystem;

import com.welremex.ispe.db.entity.SapSystem;
import com.welremex.ispe.db.entity.enumeration.Role;
import com.welremex.ispe.ui.common.WelremexView;
import com.welremex.ispe.ui.views.MainLayout;
import com.welremex.ispe.util.SecurityUtils;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.router.Route;

@SuppressWarnings("serial")
@Route(value = EditSapSystemView.VIEW_URL_FRAGMENT, layout = MainLayout.class)
public class EditSapSystemView extends SapSystemForm implements WelremexView {

	public static final String VIEW_NAME = "Edit Sap System";
	public static final String VIEW_URL_FRAGMENT = "sap-system-edit";
	public static final Role[] VIEW_ALLOWED_ROLES = new Role[] { Role.ADMIN };

	/**
	 * This is the key under which the selected entity is stored on the UI. SapSystemManagementTab
	 * sets it right before navigating here, and onAttach reads it.
	 */
	public static final String SAP_SYSTEM_PARAM_KEY = "sap-system-edit";

	/**
	 * This stays null until onAttach finds data under the key. onSaveClick writes into this object
	 * and saves it, so Save relies on onAttach having filled it.
	 */
	private SapSystem editedSystem;
	
	public EditSapSystemView() {
		super(VIEW_NAME);
		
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
	public void onAttach(AttachEvent attachEvent) {

		// While the view is being attached it belongs to a UI, so the Optional is read directly.
		UI ui = getUI().get();

		// Users without the ADMIN role are redirected and no form values are loaded.
		if (!SecurityUtils.hasAnyRole(EditSapSystemView.VIEW_ALLOWED_ROLES)) {
			ui.navigate("default-view");
			return;
		}

		Object sapSystemEditData = ComponentUtil.getData(ui, SAP_SYSTEM_PARAM_KEY);

		// Opening the URL directly leaves no data stored under the key, so the user is sent back
		// to settings instead of seeing an empty form.
		if (sapSystemEditData == null) {
			ui.navigate("settings");
			return;
		}

		editedSystem = (SapSystem) sapSystemEditData;
		// Setting the combo fires the form's value-change listener. That enables the field pair
		// for this connection type before those fields are filled below.
		connectionType.setValue(editedSystem.isDirectConnection() ? SapSystemForm.DIRECT_CONNECTION : SapSystemForm.MESSAGE_SERVER);
		destination.setValue(editedSystem.getDestination());
		systemId.setValue(editedSystem.getSystem());
		description.setValue(editedSystem.getDescription());
		applicationServer.setValue(editedSystem.getApplicationServer());
		sapRouter.setValue(editedSystem.getSapRouter());
		messageServer.setValue(editedSystem.getMessageServer());
		serverGroup.setValue(editedSystem.getServerGroup());
		systemNumber.setValue(editedSystem.getSystemNumber());
		client.setValue(editedSystem.getClient());
		username.setValue(editedSystem.getUsername());
		password.setValue(editedSystem.getPassword());
		language.setValue(editedSystem.getLanguage());
		active.setValue(editedSystem.isActive());
	}

	@Override
	protected void onSaveClick() {
		
		checkRequiredFieldValidity(destination);
		checkRequiredFieldValidity(username);
		checkRequiredFieldValidity(systemId);
		checkRequiredFieldValidity(password);

		if (!destination.isInvalid() && !username.isInvalid() && !password.isInvalid() && !systemId.isInvalid()) {

			// The loaded entity itself is changed and saved, not a copy, so its identity is kept
			// for the save call.
			editedSystem.setActive(true);
			editedSystem.setDirectConnection(SapSystemForm.DIRECT_CONNECTION.equals(connectionType.getValue()));
			editedSystem.setDestination(destination.getValue());
			editedSystem.setApplicationServer(applicationServer.getValue());
			editedSystem.setClient(client.getValue());
			editedSystem.setDescription(description.getValue());
			editedSystem.setMessageServer(messageServer.getValue());
			editedSystem.setSystem(systemId.getValue());
			editedSystem.setPassword(password.getValue());
			editedSystem.setSapRouter(sapRouter.getValue());
			editedSystem.setServerGroup(serverGroup.getValue());
			editedSystem.setSystemNumber(systemNumber.getValue());
			editedSystem.setUsername(username.getValue());
			editedSystem.setLanguage(language.getValue());
			editedSystem.setActive(active.getValue());

			saveSapSystem(editedSystem);
		}
	}

	@Override
	public String getViewName() {
		return EditSapSystemView.VIEW_NAME;
	}

	@Override
	public String getURLFragment() {
		return EditSapSystemView.VIEW_URL_FRAGMENT;
	}
	
	@Override
	public Role[] getAllowedRoles() {
		return EditSapSystemView.VIEW_ALLOWED_ROLES;
	}
}
