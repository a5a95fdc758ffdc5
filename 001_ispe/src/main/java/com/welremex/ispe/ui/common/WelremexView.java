/*
 * Contract for application views: each exposes a name, a URL fragment and its allowed roles, and
 * the default methods turn those roles into access checks. On navigation, beforeEnter forwards
 * users lacking every listed role to the default view. accessAllowed answers the same question for
 * a given Person. The checkRequiredFieldValidity overloads mark blank fields invalid.
 */
package com.welremex.ispe.ui.common;

import com.welremex.ispe.db.entity.Person;
import com.welremex.ispe.db.entity.enumeration.Role;
import com.welremex.ispe.ui.DefaultView;
import com.welremex.ispe.util.SecurityUtils;
import com.vaadin.flow.component.textfield.EmailField;
import com.vaadin.flow.component.textfield.PasswordField;
import com.vaadin.flow.component.textfield.TextArea;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.router.BeforeEnterEvent;
import com.vaadin.flow.router.BeforeEnterObserver;

import org.apache.commons.lang3.ArrayUtils;

public interface WelremexView extends BeforeEnterObserver {
    String LAST_TAB = "last-tab";

    String getViewName();

    String getURLFragment();

    Role[] getAllowedRoles();

    /**
     * An empty role list grants access. Otherwise one shared role is enough; for example, allowed
     * {SUPERVISOR, ADMIN} against a person holding only ADMIN returns true.
     */
    default boolean accessAllowed(Person person) {
        if (ArrayUtils.isEmpty(getAllowedRoles())) {
            return true;
        }
        for (Role role : getAllowedRoles()) {
            if (person.getRoles().contains(role)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A signed-in person without one of the view's allowed roles is sent to the default view.
     */
    @Override
    default void beforeEnter(BeforeEnterEvent event) {
        if (ArrayUtils.isNotEmpty(getAllowedRoles()) && !SecurityUtils.hasAnyRole(getAllowedRoles())) {
            event.forwardTo(DefaultView.VIEW_URL_FRAGMENT);
        }
    }

    default void checkRequiredFieldValidity(TextField field) {
        // Whitespace-only values count as blank, and an existing invalid state is kept, so an
        // earlier validator error is not cleared here.
        field.setInvalid(field.getValue() == null || field.getValue().isBlank() || field.isInvalid());
    }

    default void checkRequiredFieldValidity(TextArea field) {
        field.setInvalid(field.getValue() == null || field.getValue().isBlank() || field.isInvalid());
    }

    default void checkRequiredFieldValidity(PasswordField field) {
        field.setInvalid(field.getValue() == null || field.getValue().isBlank() || field.isInvalid());
    }

    default void checkRequiredFieldValidity(EmailField field) {
        field.setInvalid(field.getValue() == null || field.getValue().isBlank() || field.isInvalid());
    }
}
