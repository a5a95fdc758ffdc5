/*
 * Modal dialog that sends a test message using mail settings handed in by the caller;
 * MailSettingsTab builds these from its unsaved fields. The user enters a recipient address, and
 * Send passes the settings and that address to EmailService.sendTestMail.
 */
package com.welremex.ispe.ui.views.settings.mail;

import com.welremex.ispe.db.entity.Parameters;
import com.welremex.ispe.service.EmailService;
import com.welremex.ispe.ui.common.NotificationUtils;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.html.H1;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.textfield.TextField;

public class TestEmailDialog extends Dialog
{
    private final EmailService emailService;
    /**
     * Settings under test, used as given; the dialog never saves them.
     */
    private final Parameters params;

    private final FormLayout layout = new FormLayout();

    protected final TextField email = new TextField("Your email");


    public TestEmailDialog(EmailService emailService, Parameters params)
    {
        this.emailService = emailService;
        this.params = params;

        add(layout);
        setWidth("650px");
        setModal(true);
        setResizable(false);

        layout.add(new H1("Test email server"));

        initForm();
        initButtons();
    }

    private void initForm()
    {
        Label instruction = new Label("Insert an email where the test message should be sent.");
        instruction.setWidth("100%");
        layout.add(instruction);

        email.setWidth("100%");
        layout.add(email);

    }

    private void initButtons()
    {
        HorizontalLayout buttonsLayout = new HorizontalLayout();
        buttonsLayout.setSpacing(true);

        Button send = new Button("Send test email message");
        send.setClassName("primary-btn");
        send.addClickListener(e -> this.onSendClick());
        buttonsLayout.add(send);

        Button cancel = new Button("Cancel");
        cancel.addClickListener(e -> close());
        buttonsLayout.add(cancel);

        layout.add(buttonsLayout);
    }

    private void onSendClick()
    {
        // The send runs inside the click handler and waits on the mail server, so the notice is
        // posted first.
        NotificationUtils.showInfo("Sending test email. This might take up to a minute.");

        try
        {
            // The recipient is passed as typed, with no check in this dialog; an empty value goes
            // to the service unchanged.
            emailService.sendTestMail(params, email.getValue());
            NotificationUtils.showSuccess("Test message sent, check your email.");
            close();
        }
        catch (Exception e)
        {
            NotificationUtils.showError("Unable to send test email. Error from server: " + e.getMessage(), true);
        }
    }
}
