/*
 * Route for creating a user. It reuses the UserForm fields, checks them on Save and passes a new
 * Person to PersonService.create. It returns to the settings page only when creation succeeds.
 */
package com.welremex.ispe.ui.views.settings.usermanagement;

import com.welremex.ispe.db.entity.Person;
import com.welremex.ispe.db.entity.enumeration.Role;
import com.welremex.ispe.service.PersonService;
import com.welremex.ispe.ui.common.CustomFieldUtils;
import com.welremex.ispe.ui.common.WelremexView;
import com.welremex.ispe.ui.common.NotificationUtils;
import com.welremex.ispe.ui.views.MainLayout;
import com.vaadin.flow.router.Route;

import org.springframework.beans.factory.annotation.Autowired;

@Route(value = AddUserView.VIEW_URL_FRAGMENT, layout = MainLayout.class)
public class AddUserView extends UserForm implements WelremexView {
    public static final String VIEW_NAME = "Add user";
    public static final String VIEW_URL_FRAGMENT = "user-add";
    public static final Role[] VIEW_ALLOWED_ROLES = new Role[] {
            Role.ADMIN
    };

    @Autowired
    private PersonService personService;

    /**
     * Login name is marked required. For email, the constructor only shows the required indicator;
     * its required check runs in onSaveClick.
     */
    public AddUserView() {
        super("Add user");

        loginName.setRequired(true);
        loginName.setErrorMessage("Login name must be filled in.");

        email.setErrorMessage("The email address isn't valid.");
        email.setRequiredIndicatorVisible(true);
    }

    @Override
    protected void onSaveClick() {
        checkRequiredFieldValidity(loginName);
        checkRequiredFieldValidity(email);

        // Any failed check returns with no message beyond the fields' own errors. The CC list must
        // also pass CustomFieldUtils.isValidEmailsCc.
        if (loginName.isInvalid() || email.isInvalid() || !CustomFieldUtils.isValidEmailsCc(emailsCc)) return;

        Person person = new Person();
        person.setFirstName(firstName.getValue());
        person.setLastName(lastName.getValue());
        person.setEmail(email.getValue());
        person.setEmailsCc(emailsCc.getValue());
        person.setLoginName(loginName.getValue());
        person.setActive(active.getValue());
        person.setRoles(roles.getValue());

        // close runs only after create returns, so a taken login keeps the form open with the
        // entered values for correction.
        try {
            personService.create(person);
            close();
            NotificationUtils.showSuccess("User with login '" + loginName.getValue() + "' created");
        } catch (PersonService.LoginAlreadyTakenException e) {
            NotificationUtils.showError("Login name is already taken.");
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
