/*
 * Route for editing an existing user. On attach it checks the viewer's role, takes the Person
 * stored on the UI under USER_PARAM_KEY and copies it into the inherited UserForm fields. Save
 * writes the editable fields back onto that same Person object and passes it to
 * PersonService.update. The view stays open when the service rejects the change.
 */
package com.welremex.ispe.ui.views.settings.usermanagement;

import com.welremex.ispe.db.entity.Person;
import com.welremex.ispe.db.entity.enumeration.Role;
import com.welremex.ispe.service.PersonService;
import com.welremex.ispe.ui.common.CustomFieldUtils;
import com.welremex.ispe.ui.common.WelremexView;
import com.welremex.ispe.ui.common.NotificationUtils;
import com.welremex.ispe.ui.views.MainLayout;
import com.welremex.ispe.util.SecurityUtils;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.router.Route;

import org.springframework.beans.factory.annotation.Autowired;

@Route(value = EditUserView.VIEW_URL_FRAGMENT, layout = MainLayout.class)
public class EditUserView extends UserForm implements WelremexView {

    public static final String VIEW_NAME = "Edit user";
    public static final String VIEW_URL_FRAGMENT = "user-edit";
    public static final Role[] VIEW_ALLOWED_ROLES = new Role[] {
            Role.ADMIN
    };
    /**
     * Key under which the Person to edit must be stored on the UI through ComponentUtil before
     * navigating here. It has the same text as the URL fragment.
     */
    public static final String USER_PARAM_KEY = "user-edit";

    @Autowired
    private PersonService personService;

    private Person editedPerson;

    public EditUserView() {
        super("Edit User");

        // Login name is shown but disabled, and onSaveClick never copies it back, so update
        // receives the login the Person already had.
        loginName.setEnabled(false);

        email.setErrorMessage("The email address isn't valid.");
        email.setRequiredIndicatorVisible(true);
    }

    @Override
    protected void onAttach(AttachEvent attachEvent) {
        UI ui = getUI().get();

        // Users without the ADMIN role are sent to the default view before any person data is
        // read.
        if (!SecurityUtils.hasAnyRole(VIEW_ALLOWED_ROLES)) {
            ui.navigate("default-view");
            return;
        }

        // Reaching the route with no Person stored, for example by typing the URL, sends the user
        // back to settings instead of showing an empty form.
        Object data = ComponentUtil.getData(ui, USER_PARAM_KEY);
        if (data == null) {
            ui.navigate("settings");
            return;
        }

        editedPerson = (Person) data;

        loginName.setValue(editedPerson.getLoginName());
        firstName.setValue(editedPerson.getFirstName());
        lastName.setValue(editedPerson.getLastName());
        email.setValue(editedPerson.getEmail());
        emailsCc.setValue(editedPerson.getEmailsCc());
        active.setValue(editedPerson.isActive());
        roles.setValue(editedPerson.getRoles());
    }

    @Override
    protected void onSaveClick() {
        checkRequiredFieldValidity(email);

        if (email.isInvalid() || !CustomFieldUtils.isValidEmailsCc(emailsCc)) return;

        editedPerson.setFirstName(firstName.getValue());
        editedPerson.setLastName(lastName.getValue());
        editedPerson.setEmail(email.getValue());
        editedPerson.setEmailsCc(emailsCc.getValue());
        editedPerson.setActive(active.getValue());
        editedPerson.setRoles(roles.getValue());

        // Either rejected update shows an error and leaves the view open; only a successful update
        // closes it.
        try {
            personService.update(editedPerson);
            close();
        } catch (PersonService.LoginChangedException e) {
            NotificationUtils.showError("Login name cannot be changed.");
        } catch (PersonService.AdminRoleRemovedException e) {
            NotificationUtils.showError("You cannot remove ADMIN role from yourself.");
        }
    }

    @Override
    public String getViewName() {
        return VIEW_NAME;
    }

    @Override
    public String getURLFragment() {
        return VIEW_URL_FRAGMENT;
    }

    @Override
    public Role[] getAllowedRoles() {
        return VIEW_ALLOWED_ROLES;
    }
}
