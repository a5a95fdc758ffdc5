/*
 * Shared form for the add and edit user views. It builds the protected fields in a fixed-width
 * FormLayout with Save and Cancel buttons, and leaves saving to subclasses through onSaveClick.
 * Subclass constructors run after this one, so they can change the fields it has already built.
 */
package com.welremex.ispe.ui.views.settings.usermanagement;

import com.welremex.ispe.db.entity.enumeration.Role;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.checkbox.Checkbox;
import com.vaadin.flow.component.checkbox.CheckboxGroup;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.html.H1;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.EmailField;
import com.vaadin.flow.component.textfield.TextField;

public abstract class UserForm extends VerticalLayout {

    private final FormLayout layout = new FormLayout();

    protected final TextField loginName = new TextField("Login Name");
    protected final TextField firstName = new TextField("First Name");
    protected final TextField lastName = new TextField("Last Name");
    protected final EmailField email = new EmailField("Email");
    // Comma separated list of email addresses
    protected final TextField emailsCc = new TextField("Emails CC");
    protected final Checkbox active = new Checkbox("Active");
    /**
     * Offers every Role value as a checkbox. Its value is the set of checked roles, which
     * subclasses pass straight to Person.setRoles.
     */
    protected final CheckboxGroup<Role> roles = new CheckboxGroup<>();

    /**
     * Field initialisers run before this body, so every field exists by the time it is added to
     * the layout here.
     */
    protected UserForm(String title) {
        setWidthFull();
        setAlignItems(Alignment.CENTER);
        setJustifyContentMode(JustifyContentMode.CENTER);

        layout.setWidth("600px");
        layout.getStyle().set("align-self", "center");

        H1 h1 = new H1(title);
        h1.setWidthFull();
        layout.add(h1);

        setAlignItems(Alignment.CENTER);

        loginName.setWidthFull();
        layout.add(loginName);

        firstName.setWidthFull();
        layout.add(firstName);

        lastName.setWidthFull();
        layout.add(lastName);

        email.setWidthFull();
        layout.add(email);

        emailsCc.setWidthFull();
        emailsCc.setPlaceholder("Comma separated list of email addresses");
        layout.add(emailsCc);

        active.setWidthFull();
        layout.add(active);

        roles.setLabel("Roles");
        roles.setWidthFull();
        roles.setItems(Role.values());
        roles.setItemLabelGenerator(Object::toString);
        layout.add(roles);

        add(layout);
        setAlignItems(Alignment.CENTER);

        initButtons();
    }

    /**
     * The buttons go into the same FormLayout after the fields, so they appear below the roles.
     */
    private void initButtons() {
        HorizontalLayout buttonsLayout = new HorizontalLayout();
        buttonsLayout.setSpacing(true);

        Button saveBtn = new Button("Save");
        saveBtn.setClassName("primary-btn");
        saveBtn.addClickListener(e -> onSaveClick());
        buttonsLayout.add(saveBtn);

        Button cancel = new Button("Cancel");
        cancel.addClickListener(e -> close());
        buttonsLayout.add(cancel);

        layout.add(buttonsLayout);
    }

    /**
     * Does nothing by default; both shown subclasses override it to check and save.
     */
    protected void onSaveClick() {
        // Implemented in the child class
    }

    /**
     * Returns to the settings route. If the view is no longer attached to a UI, nothing happens.
     */
    protected void close() {
        getUI().ifPresent(ui -> ui.navigate("settings"));
    }

}
