/*
 * Static helper that checks a comma-separated CC list held in a text field, using JavaMail address
 * parsing for each entry.
 */
package com.welremex.ispe.ui.common;

import com.vaadin.flow.component.textfield.TextField;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public final class CustomFieldUtils {

    private CustomFieldUtils() {}

    public static boolean isValidEmailsCc(TextField emailsCc) {
        String emailCcValue = emailsCc.getValue();
        if (emailCcValue.trim().isEmpty()) {
            return true;
        }
        String[] emails = emailCcValue.split(",");
        for (String email : emails) {
            if (!isEmailValid(email.trim())) {
                emailsCc.setErrorMessage("Invalid email '" + email + "' supplied.");
                emailsCc.setInvalid(true);
                return false;
            }
        }
        return true;
    }

    /**
     * Either the constructor or validate() can throw AddressException, and both cases map to
     * false.
     */
    private static boolean isEmailValid(String email) {
        try {
            InternetAddress emailAddress = new InternetAddress(email);
            emailAddress.validate();
            return true;
        } catch (AddressException ex) {
            return false;
        }
    }


}
