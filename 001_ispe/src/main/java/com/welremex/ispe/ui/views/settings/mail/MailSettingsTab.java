/*
 * Spring-managed settings view for the outgoing mail server, created anew on each lookup because
 * of prototype scope. Layout, loading and buttons are set up in init after injection, since the
 * services are not yet set in the constructor. Test copies the fields into an unsaved Parameters
 * and opens TestEmailDialog. Save writes them into the stored Parameters through
 * ParametersService, and Cancel reloads the stored values. fillParams is the shared step that
 * turns the fields into Parameters and marks the server type as SMTP.
 */
package com.welremex.ispe.ui.views.settings.mail;

import com.welremex.ispe.db.entity.Parameters;
import com.welremex.ispe.db.entity.enumeration.MailServerType;
import com.welremex.ispe.service.EmailService;
import com.welremex.ispe.service.ParametersService;
import com.welremex.ispe.ui.common.NotificationUtils;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.details.Details;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.PasswordField;
import com.vaadin.flow.component.textfield.TextField;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class MailSettingsTab extends VerticalLayout
{
    @Autowired
    private ParametersService parametersService;

    @Autowired
    private EmailService emailService;

    private final VerticalLayout layout = new VerticalLayout();
    private final TextField hostField = new TextField("SMTP host");
    private final TextField portField = new TextField("SMTP port");
    private final TextField usernameField = new TextField("Username");
    private final PasswordField passwordField = new PasswordField("Password");

    public MailSettingsTab()
    {
        super();
        setSizeFull();
    }

    @PostConstruct
    private void init()
    {
        layout.setWidth("450px");
        add(layout);
        setAlignItems(FlexComponent.Alignment.CENTER);

        Details details = new Details("Welremex e2022 email changes",
                new Span("Since Welremex e2022 server type 'EXCHANGE' was removed.\n" +
                    "Please migrate to SMTP settings, which is supported by MS Exchange servers."));
        details.setOpened(false);

        hostField.setWidthFull();
        hostField.getElement().setAttribute("title", "Enter SMTP server URL.\n" +
                "For example URL for Office 365 is 'smtp.office365.com'");

        portField.setWidthFull();
        // Digits only: the pattern plus invalid-input blocking rejects other keystrokes, and five
        // characters fit any port up to 65535. The field can still be left empty, which fillParams
        // rejects.
        portField.setPattern("\\d+");
        portField.setPreventInvalidInput(true);
        portField.setMaxLength(5);
        portField.getElement().setAttribute("title", "Must be a number - usually 25, 465, 587 or 2525");

        usernameField.setWidthFull();

        passwordField.setWidthFull();

        layout.add(details);
        layout.add(hostField);
        layout.add(portField);
        layout.add(usernameField);
        layout.add(passwordField);

        // Values are loaded before the buttons are added, and the buttons go last so they sit
        // below the fields.
        loadData();
        initButtons();
    }

    private void initButtons()
    {
        HorizontalLayout buttonsLayout = new HorizontalLayout();

        Button testButton = new Button("Test");
        testButton.addClickListener(e ->
        {
            // A fresh Parameters object, so testing never touches the stored settings; only the
            // fields that fillParams sets are filled.
            Parameters params = new Parameters();
            if(fillParams(params))
            {
                TestEmailDialog dialog = new TestEmailDialog(emailService, params);
                dialog.open();
            }
        });

        buttonsLayout.add(testButton);
        buttonsLayout.setSpacing(true);

        Button saveButton = new Button("Save");
        saveButton.setClassName("primary-btn");
        saveButton.addClickListener(e -> saveData());
        buttonsLayout.add(saveButton);

        Button cancelButton = new Button("Cancel");
        cancelButton.addClickListener(e -> loadData());
        buttonsLayout.add(cancelButton);

        layout.add(buttonsLayout);
    }

    /**
     * The port is parsed first. An empty or unparsable value shows an error and returns false
     * before any setter runs, so a stored Parameters passed in by saveData stays unchanged. The
     * server type is always set to SMTP, so saving replaces an older EXCHANGE setting.
     */
    private boolean fillParams(Parameters parameters)
    {
        try
        {
            parameters.setMailPort(Integer.parseInt(portField.getValue()));
        }
        catch(Exception e)
        {
            NotificationUtils.showError("SMTP port must be a number.");
            return false;
        }

        parameters.setMailServerType(MailServerType.SMTP);
        parameters.setMailHost(hostField.getValue());
        parameters.setMailUsername(usernameField.getValue());
        parameters.setMailPaassword(passwordField.getValue());

        return true;
    }

    private void saveData()
    {
        // Loads the stored settings and overwrites only the mail fields before update, leaving the
        // other parameters as they were.
        Parameters parameters = parametersService.getParameters();
        if(!fillParams(parameters))
            return;
        parametersService.update(parameters);

        NotificationUtils.showSuccess("Mail Server configuration was saved successfully.");
    }

    private void loadData()
    {
        Parameters parameters = parametersService.getParameters();

        MailServerType mailServerType = parameters.getMailServerType();
        // No server type means mail was never set up, so the fields are blanked rather than
        // keeping earlier input; Cancel relies on this too.
        if(mailServerType == null)
        {
            clearFields();
            return;
        }

        // Null values become empty strings, e.g. a null port shows as an empty field while 587
        // shows as "587".
        hostField.setValue(Objects.toString(parameters.getMailHost(), ""));
        portField.setValue(Optional.ofNullable(parameters.getMailPort())
                .map(Object::toString)
                .orElse(""));
        usernameField.setValue(Objects.toString(parameters.getMailUsername(), ""));
        passwordField.setValue(Objects.toString(parameters.getMailPaassword(), ""));

        // Old EXCHANGE settings are still loaded into the fields. The notice asks the user to
        // re-save, which switches the type to SMTP through fillParams.
        if(mailServerType == MailServerType.EXCHANGE)
        {
            NotificationUtils.showInfo("Please reconfigure your Email connection to SMTP.\nExchange type might not work properly.", true);

        }
    }

    private void clearFields()
    {
        hostField.setValue("");
        portField.setValue("");
        usernameField.setValue("");
        passwordField.setValue("");
    }
}
