/*
 * Spring-managed Vaadin tab that shows whether a valid license exists and lets the user activate
 * another. After injection, init builds a centred 600px column holding a status label and a
 * button. The button opens an ActivateLicenseDialog, passing it this tab and the LicenseService.
 * refresh asks the service for a valid license and rewrites the label's text and style class.
 */
package com.welremex.ispe.ui.views.settings.license;

import com.welremex.ispe.db.entity.License;
import com.welremex.ispe.service.LicenseService;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;

import java.time.format.DateTimeFormatter;
import java.util.Optional;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class LicenseTab extends VerticalLayout
{
    @Autowired
    private LicenseService licenseService;

    private final Label licenseAvailability = new Label();


    public LicenseTab()
    {
        super();


        setSizeFull();
    }

    /**
     * Runs after field injection, so licenseService is already set when refresh is called at the
     * end.
     */
    @PostConstruct
    private void init()
    {
        VerticalLayout layout = new VerticalLayout();
        layout.setWidth("600px");
        add(layout);
        setAlignItems(FlexComponent.Alignment.CENTER);

        licenseAvailability.setWidthFull();
        layout.add(licenseAvailability);

        Button button = new Button("Activate new license");
        button.addClickListener( e ->
        {
            ActivateLicenseDialog dialog = new ActivateLicenseDialog(this, licenseService);
            dialog.open();
        });
        layout.add(button);

        refresh();
    }


    public void refresh()
    {
        Optional<License> license = licenseService.getValidLicense();
        if(license.isPresent())
        {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy");
            String validToDate = license.get().getValidTo().format(formatter);

            licenseAvailability.setText("Current license is valid until " + validToDate);
            // The opposite class is removed before adding, so repeated calls never leave both
            // success and failure on the label.
            licenseAvailability.removeClassName("failure");
            licenseAvailability.addClassName("success");
        }
        else
        {
            licenseAvailability.setText("No valid license available.");
            licenseAvailability.removeClassName("success");
            licenseAvailability.addClassName("failure");
        }
    }
}
