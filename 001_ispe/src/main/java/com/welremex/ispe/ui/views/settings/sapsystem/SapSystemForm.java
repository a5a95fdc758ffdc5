/*
 * Provides the shared SAP system form behind the add and edit views. The constructor lays out a
 * fixed, centred column of labelled fields, then wires the connection-type combo and the Save and
 * Cancel buttons. Subclasses read and write the protected fields directly and override
 * onSaveClick. The shared saveSapSystem persists through the injected service, returns to settings
 * on success and shows a notification on failure.
 */
package com.welremex.ispe.ui.views.settings.sapsystem;

import com.welremex.ispe.db.entity.SapSystem;
import com.welremex.ispe.service.SapService;
import com.welremex.ispe.service.SapServiceProduction;
import com.welremex.ispe.ui.common.NotificationUtils;
import com.vaadin.flow.component.HtmlComponent;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.checkbox.Checkbox;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.html.H1;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.PasswordField;
import com.vaadin.flow.component.textfield.TextField;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class SapSystemForm extends VerticalLayout {

	/**
	 * These two labels are both the combo's items and the values compared when deciding which
	 * fields to enable and the direct-connection flag.
	 */
	protected static final String DIRECT_CONNECTION = "Direct connection";
	protected static final String MESSAGE_SERVER = "Message server";

	/**
	 * The service is field-injected, so it is not yet set while the constructor runs. It is used
	 * only later, from a save click.
	 */
	@Autowired
	protected SapService sapService;
	
	private final FormLayout layout = new FormLayout();

	protected final TextField destination = new TextField("Destination");
	protected final TextField description = new TextField("Description");
	protected final ComboBox<String> connectionType = new ComboBox<>("Connection type");
	protected final TextField applicationServer = new TextField("Application Server");
	protected final TextField systemNumber = new TextField("System Number");
	protected final TextField messageServer = new TextField("Message Server");
	protected final TextField serverGroup = new TextField("Server Group");
	protected final TextField systemId = new TextField("System Id");
	protected final TextField sapRouter = new TextField("Sap Router");
	protected final TextField username = new TextField("Username");
	protected final PasswordField password = new PasswordField("Password");
	protected final TextField client = new TextField("Client");
	protected final TextField language = new TextField("Language");
	protected final Checkbox active = new Checkbox("Active");

	/**
	 * The title becomes the H1 heading at the top of the form.
	 */
	protected SapSystemForm(String title) {
		
		setWidthFull();

		setAlignItems(FlexComponent.Alignment.CENTER);
		setJustifyContentMode(FlexComponent.JustifyContentMode.CENTER);

		// A fixed 600px column, centred inside the full-width vertical layout.
		layout.setWidth("600px");
		layout.getStyle().set("align-self", "center");
		
		H1 h1 = new H1(title);
		h1.setWidthFull();
		layout.add(h1);
		
		setAlignItems(FlexComponent.Alignment.CENTER);

		// Add form textfields
		destination.setWidthFull();
		layout.add(destination);
		
		description.setWidthFull();
		layout.add(description);
		
		// The line breaks split the fields into three groups: naming, connection endpoint, and
		// login and system settings.
		layout.add(new HtmlComponent("br"));
		
		connectionType.setWidthFull();
		layout.add(connectionType);
		
		applicationServer.setWidthFull();
		layout.add(applicationServer);
		
		systemNumber.setWidthFull();
		layout.add(systemNumber);
		
		messageServer.setWidthFull();
		layout.add(messageServer);
		
		serverGroup.setWidthFull();
		layout.add(serverGroup);
		
		layout.add(new HtmlComponent("br"));
		
		systemId.setWidthFull();
		layout.add(systemId);
		
		sapRouter.setWidthFull();
		layout.add(sapRouter);
		
		username.setWidthFull();
		layout.add(username);
		
		password.setWidthFull();
		layout.add(password);
		
		client.setWidthFull();
		layout.add(client);
		
		language.setWidthFull();
		layout.add(language);
		
		active.setWidthFull();
		layout.add(active);
		
		add(layout);
		
		// The fields must already be built and added before this runs, because the combo listener
		// enables and disables them. The buttons come last, so they sit below the active checkbox.
		initConnectionType();
		initButtons();
	}
	
	private void initButtons() {
		
		HorizontalLayout buttonsLayout = new HorizontalLayout();
		buttonsLayout.setSpacing(true);
		
		Button save = new Button("Save");
		save.setClassName("primary-btn");
		// Save calls onSaveClick on the concrete subclass. The default below does nothing.
		save.addClickListener(e -> onSaveClick());
		buttonsLayout.add(save);
		
		Button cancel = new Button("Cancel");
		cancel.addClickListener(e -> close());
		buttonsLayout.add(cancel);

		layout.add(buttonsLayout);
	}
	
	private void initConnectionType() {
		
		// Only these two choices are offered.
		connectionType.setItems(List.of(DIRECT_CONNECTION, MESSAGE_SERVER));
		connectionType.addValueChangeListener(e -> {
			// Direct connection enables application server and system number. The else branch
			// enables message server and server group, and it also runs when the combo is cleared
			// to null.
			if(DIRECT_CONNECTION.equals(connectionType.getValue())) {
				applicationServer.setEnabled(true);
				systemNumber.setEnabled(true);
				
				messageServer.setEnabled(false);
				serverGroup.setEnabled(false);
			} else {
				applicationServer.setEnabled(false);
				systemNumber.setEnabled(false);
				
				messageServer.setEnabled(true);
				serverGroup.setEnabled(true);
			}
		});
		// The default is set after the listener is registered. The listener therefore fires right
		// away, so a fresh form opens with the message-server fields disabled.
		connectionType.setValue(DIRECT_CONNECTION);
	}

	protected void onSaveClick() {
	};

	protected void close() {
		// Does nothing if the form is not attached to a UI.
		getUI().ifPresent(ui -> ui.navigate("settings"));
	}
	
	/**
	 * Navigation back to settings runs only after a successful save, so on any error the form
	 * keeps its input for correction.
	 */
	protected void saveSapSystem(SapSystem sapSystem) {
		try {
			sapService.save(sapSystem);
			close();
		} catch (SapServiceProduction.DestinationNotUniqueException e) {
			NotificationUtils.showError("Destination must be unique!");
		} catch (Exception e) {
			// Any other failure shows its message after a generic "Error" line.
			NotificationUtils.showError("Error\n" + e.getMessage());
		}
	}
}
