/*
 * Lets an administrator view and change six minimum-count password rules that are stored on the
 * shared Parameters record. Spring creates the tab and injects the two services, then init builds
 * the form, fills it from ParametersService and adds the buttons. Save stops if any field is
 * invalid; otherwise it asks for confirmation and then writes the six values back and resets all
 * passwords through PersonService. Cancel reloads the stored values.
 */
package com.welremex.ispe.ui.views.settings.superuser;

import com.welremex.ispe.db.entity.Parameters;
import com.welremex.ispe.service.ParametersService;
import com.welremex.ispe.service.PersonService;
import com.welremex.ispe.ui.common.ConfirmationDialog;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextField;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection point its own tab instance, with its own field values and
 * listeners.
 */
@Component
@Scope("prototype")
public class PasswordSettingsTab extends VerticalLayout {

    /**
     * Pattern set on every field: it matches one or more digits and nothing else. "0" and "12"
     * match, but "-1", "1.5" and " 3" do not. That is why getInt can parse the text with no sign
     * or decimal handling.
     */
    private static final String PWD_SETTINGS_FIELD_REGEX = "^\\d+$";
    private static final String PWD_SETTING_ERROR_MSG = "Input must be a positive integer or zero.";

    @Autowired private ParametersService parametersService;
    @Autowired private PersonService personService;

    private final VerticalLayout layout = new VerticalLayout();
    private final TextField pwdMinDigitsField = new TextField("Minimal number of digits");
    private final TextField pwdMinLettersField = new TextField("Minimal number of letters");
    private final TextField pwdMinLengthField = new TextField("Minimal length");
    private final TextField pwdMinLowerCaseField = new TextField("Minimal number of lower-case characters");
    private final TextField pwdMinUpperCaseField = new TextField("Minimal number of upper-case characters");
    private final TextField pwdMinSpecialCharsField = new TextField("Minimal number of special characters");

    public PasswordSettingsTab() {
        setSizeFull();
    }

    /**
     * Runs after Spring has injected the services. The constructor cannot load data because the
     * autowired fields are still null there.
     */
    @PostConstruct
    private void init() {
        layout.setWidth("450px");

        add(layout);
        setAlignItems(Alignment.CENTER);

        preparePasswordSettingField(pwdMinDigitsField);
        layout.add(pwdMinDigitsField);

        preparePasswordSettingField(pwdMinLettersField);
        layout.add(pwdMinLettersField);

        preparePasswordSettingField(pwdMinLengthField);
        layout.add(pwdMinLengthField);

        preparePasswordSettingField(pwdMinLowerCaseField);
        layout.add(pwdMinLowerCaseField);

        preparePasswordSettingField(pwdMinUpperCaseField);
        layout.add(pwdMinUpperCaseField);

        preparePasswordSettingField(pwdMinSpecialCharsField);
        layout.add(pwdMinSpecialCharsField);

        layout.add(new Label("Password strength for normal users and also for super users created in remote SAP system"));

        loadData();

        initButtons();
    }

    /**
     * Gives one field the shared pattern and error message; the field's resulting invalid flag is
     * what isInvalid reads.
     */
    private void preparePasswordSettingField(TextField field) {
        field.setPattern(PWD_SETTINGS_FIELD_REGEX);
        field.setErrorMessage(PWD_SETTING_ERROR_MSG);
        field.setWidthFull();
    }

    private void initButtons() {
        HorizontalLayout buttonsLayout = new HorizontalLayout();
        buttonsLayout.setSpacing(true);

        Button saveButton = new Button("Save");
        saveButton.setClassName("primary-btn");
        saveButton.addClickListener(e -> saveData());
        buttonsLayout.add(saveButton);

        Button cancelButton = new Button("Cancel");
        // Cancel only re-reads Parameters into the fields, overwriting unsaved edits; nothing is
        // written back.
        cancelButton.addClickListener(e -> loadData());
        buttonsLayout.add(cancelButton);

        layout.add(buttonsLayout);
    }

    /**
     * True if any of the six fields is flagged invalid. It is the only check saveData makes before
     * opening the dialog.
     */
    private boolean isInvalid() {
        return pwdMinDigitsField.isInvalid() || pwdMinLettersField.isInvalid() ||
                pwdMinLengthField.isInvalid() || pwdMinLowerCaseField.isInvalid() ||
                pwdMinUpperCaseField.isInvalid() || pwdMinSpecialCharsField.isInvalid();
    }

    /**
     * Writes only these six setters, so other settings on the record keep the values the service
     * returned.
     */
    private void fillParams(Parameters parameters) {
        parameters.setSuperUserPwdMinDigits(getInt(pwdMinDigitsField));
        parameters.setSuperUserPwdMinLetters(getInt(pwdMinLettersField));
        parameters.setSuperUserPwdMinLength(getInt(pwdMinLengthField));
        parameters.setSuperUserPwdMinLowerCase(getInt(pwdMinLowerCaseField));
        parameters.setSuperUserPwdMinUpperCase(getInt(pwdMinUpperCaseField));
        parameters.setSuperUserPwdMinSpecial(getInt(pwdMinSpecialCharsField));
    }

    /**
     * Parses the text as a decimal int after the pattern has matched; for example, "08" gives 8.
     */
    private int getInt(TextField textField) {
        return Integer.parseInt(textField.getValue());
    }

    private void saveData() {
        // Invalid input returns silently, and the fields' error messages are the only feedback.
        if (isInvalid()) return;

        String msg = "This action will generate new passwords for all users (including you). Are you sure you want to continue?";
        ConfirmationDialog confirmationDialog = new ConfirmationDialog(msg);
        // All storing happens inside this callback, so it runs only when the dialog reports
        // confirmation.
        confirmationDialog.onConfirmed(e -> {
            // Parameters are fetched again at confirm time rather than reused from loadData. They
            // are updated before resetAllPasswords, so the reset runs only after the new values
            // are stored.
            Parameters parameters = parametersService.getParameters();
            fillParams(parameters);
            parametersService.update(parameters);
            personService.resetAllPasswords();
            Notification.show("Configuration was saved successfully.");
        });
        confirmationDialog.open();
    }

    /**
     * Shows each stored rule as its decimal string. It is called from init and again by Cancel.
     */
    private void loadData() {
        Parameters parameters = parametersService.getParameters();
        pwdMinDigitsField.setValue(Integer.toString(parameters.getSuperUserPwdMinDigits()));
        pwdMinLettersField.setValue(Integer.toString(parameters.getSuperUserPwdMinLetters()));
        pwdMinLengthField.setValue(Integer.toString(parameters.getSuperUserPwdMinLength()));
        pwdMinLowerCaseField.setValue(Integer.toString(parameters.getSuperUserPwdMinLowerCase()));
        pwdMinUpperCaseField.setValue(Integer.toString(parameters.getSuperUserPwdMinUpperCase()));
        pwdMinSpecialCharsField.setValue(Integer.toString(parameters.getSuperUserPwdMinSpecial()));
    }

}
