package com.welremex.ispe.ui.common;

import com.welremex.ispe.db.entity.Person;
import com.welremex.ispe.db.entity.enumeration.Role;
import com.vaadin.flow.component.textfield.EmailField;
import com.vaadin.flow.component.textfield.PasswordField;
import com.vaadin.flow.component.textfield.TextArea;
import com.vaadin.flow.component.textfield.TextField;

import org.apache.commons.lang3.ArrayUtils;

public interface WelremexView {
    String LAST_TAB = "last-tab";

    String getViewName();

    String getURLFragment();

    Role[] getAllowedRoles();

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

    default void checkRequiredFieldValidity(TextField field) {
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
