/*
 * Modal dialog that collects a license username and key, writes them into the stored License (or a
 * new one when none exists) and asks LicenseService to save it. The Activate button first checks
 * both fields, then calls activateLicense. A LicenseActivationException shows its message and
 * keeps the dialog open. Success shows a notice, refreshes the owning LicenseTab and closes the
 * dialog.
 */
package com.welremex.ispe.ui.views.settings.license;

import com.welremex.ispe.db.entity.License;
import com.welremex.ispe.service.LicenseService;
import com.welremex.ispe.ui.common.NotificationUtils;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.html.H1;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.textfield.TextField;

public class ActivateLicenseDialog extends Dialog
{
    /**
     * Owning tab, refreshed after a successful save so it shows the new license.
     */
    private final LicenseTab licenseTab;
    private final LicenseService licenseService;

    private final FormLayout layout = new FormLayout();

    protected final TextField userName = new TextField("License username");
    protected final TextField licenseKey = new TextField("License Key");


    public ActivateLicenseDialog(LicenseTab licenseTab, LicenseService licenseService)
    {
        this.licenseTab = licenseTab;
        this.licenseService = licenseService;

        add(layout);
        setWidth("650px");
        setModal(true);
        setResizable(false);

        layout.add(new H1("Activate license"));

        initForm();
        initButtons();
    }

    private void initForm()
    {

        userName.setWidth("100%");
        userName.setRequired(true);
        layout.add(userName);

        licenseKey.setWidth("100%");
        licenseKey.setRequired(true);
        layout.add(licenseKey);

    }

    private void initButtons()
    {
        HorizontalLayout buttonsLayout = new HorizontalLayout();
        buttonsLayout.setSpacing(true);

        Button save = new Button("Activate");
        save.setClassName("primary-btn");
        save.addClickListener(e -> this.onActivateClick());
        buttonsLayout.add(save);

        Button cancel = new Button("Cancel");
        cancel.addClickListener(e -> close());
        buttonsLayout.add(cancel);

        layout.add(buttonsLayout);
    }

    private void onActivateClick()
    {
        // Both fields are checked before any return, so each invalid field gets its own message in
        // one click. The check reads the fields' invalid state rather than testing the values.
        if(userName.isInvalid())
        {
            userName.setErrorMessage("License username must be filled in!");
        }
        if(licenseKey.isInvalid())
        {
            licenseKey.setErrorMessage("License Key must be filled in!");
        }

        if(userName.isInvalid() || licenseKey.isInvalid())
            return;

        // Edits the stored license when one exists, so only its username and key change; otherwise
        // a fresh License is filled.
        var license = licenseService.getLicense().orElse(new License());
        license.setUserName(userName.getValue());
        license.setLicenseKey(licenseKey.getValue());
        activateLicense(license);
    }

    private void activateLicense(License license)
    {
        try
        {
            licenseService.saveLicense(license);
        }
        catch (LicenseService.LicenseActivationException e)
        {
            NotificationUtils.showError(e.getMessage());
            return;
        }

        NotificationUtils.showSuccess("License was activated");

        licenseTab.refresh();

        close();
    }

}
