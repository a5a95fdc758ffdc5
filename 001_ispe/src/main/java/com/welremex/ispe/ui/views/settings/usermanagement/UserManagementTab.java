/*
 * Builds a settings tab for managing users, with a row of action buttons above a grid of people.
 * The grid's selection drives the toolbar. Update, reset-password and delete start disabled, a
 * selection listener enables them only while the grid reports a selected person, and each acts on
 * that person. Adding and editing navigate to other routes. Deleting and resetting every password
 * first ask for confirmation in a dialog.
 */
package com.welremex.ispe.ui.views.settings.usermanagement;

import com.welremex.ispe.service.PersonService;
import com.welremex.ispe.ui.common.ConfirmationDialog;
import com.welremex.ispe.ui.common.NotificationUtils;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes the container build a new tab each time one is requested instead of
 * sharing one component instance.
 */
@Component
@Scope("prototype")
public class UserManagementTab extends VerticalLayout {

	@Autowired
	private PersonGrid personGrid;
	
	@Autowired
	private PersonService personService;
	
	public UserManagementTab() {
		setSizeFull();
	}
	
	/**
	 * Runs after injection, so personGrid and personService are set here; in the constructor they
	 * are still null.
	 */
	@PostConstruct
	private void init() {
		Button addUserButton = new Button("Add", new Icon(VaadinIcon.PLUS));
		addUserButton.addClickListener(click -> {
			getUI().ifPresent(ui -> {
				ui.navigate("user-add");
			});
		});
		
		Button updateMenuBtn = new Button("Update", new Icon(VaadinIcon.PENCIL));
		updateMenuBtn.addClickListener(click -> {
			getUI().ifPresent(ui -> {
				// The selected person is stored on the UI under the same key as the route, so it
				// can be read back from the UI after navigation.
				ComponentUtil.setData(ui, "user-edit", personGrid.getSelected());
				ui.navigate("user-edit");
			});
		});
		updateMenuBtn.setEnabled(false);
		
		Button resetPwdMenuBtn = new Button("Reset password", new Icon(VaadinIcon.REFRESH));
		resetPwdMenuBtn.addClickListener(click -> {
			personService.resetPassword(personGrid.getSelected());
			NotificationUtils.showSuccess("Newly generated password was sent to user via email.");
		});
		resetPwdMenuBtn.setEnabled(false);

		Button deleteMenuBtn = new Button("Delete", new Icon(VaadinIcon.TRASH));
		deleteMenuBtn.addClickListener(click -> {
			String msg = "This action will " +
					"permanently delete the user. Are you sure you want to do it?";
			ConfirmationDialog confirmationDialog = new ConfirmationDialog(msg);
			confirmationDialog.onConfirmed(e -> {
				try {
					// The service call runs before the grid removal, so if the service throws,
					// including for the current user, the person stays in the grid.
					personService.delete(personGrid.getSelected());
					personGrid.deleteSelected();
				} catch (PersonService.DeleteYourselfException ex) {
					NotificationUtils.showError("You cannot delete yourself.");
				} catch (Exception ex) {
					NotificationUtils.showError("You cannot delete this user.");
					ex.printStackTrace();
				}
			});
			confirmationDialog.open();
		});
		deleteMenuBtn.setEnabled(false);

		// This button is never disabled and is not tied to the selection listener, so it works
		// with nothing selected.
		Button resetAllPwdsMenuBtn = new Button("Reset all password", new Icon(VaadinIcon.WARNING));
		resetAllPwdsMenuBtn.addClickListener(click -> {
			resetAllPasswords();
		});

		add(new HorizontalLayout(addUserButton, updateMenuBtn, resetPwdMenuBtn, deleteMenuBtn, resetAllPwdsMenuBtn));
		
		// Actions on a single user are only available while a user is selected
		personGrid.addSelectionListener(selectionEvent -> {
			boolean hasSelection = personGrid.getSelected() != null;
			updateMenuBtn.setEnabled(hasSelection);
			resetPwdMenuBtn.setEnabled(hasSelection);
			deleteMenuBtn.setEnabled(hasSelection);
		});
		
		add(personGrid);
	}

	private void resetAllPasswords() {
		String msg = "This action will " +
				"generate new passwords for all users (including you). Are you sure you want to do it?";
		ConfirmationDialog confirmationDialog = new ConfirmationDialog(msg);
		confirmationDialog.onConfirmed(e -> {
			personService.resetAllPasswords();
		});
		confirmationDialog.open();
	}
}
