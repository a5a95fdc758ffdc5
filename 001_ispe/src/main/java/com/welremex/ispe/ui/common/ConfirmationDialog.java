/*
 * Shows a modal dialog that cannot be resized or dragged, with a text, a confirm button and a
 * Cancel button. Both buttons close the dialog when clicked. Callers attach their own reactions
 * through onConfirmed and onCanceled, and these listeners run in addition to the close listener
 * set up in the constructor.
 */
package com.welremex.ispe.ui.common;

import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;

public class ConfirmationDialog extends Dialog {
    private final Button confirmButton;
    private final Button cancelButton;


    public ConfirmationDialog(String dialogText) {
        this(dialogText, "Yes");
    }

    public ConfirmationDialog(String dialogText, String confirmButtonText) {
        setModal(true);
        setResizable(false);
        setDraggable(false);

        VerticalLayout mainLayout = new VerticalLayout();
        add(mainLayout);

        VerticalLayout verticalLayout = new VerticalLayout();
        Label label = new Label(dialogText);
        verticalLayout.add(label);

        HorizontalLayout horizontalLayout = new HorizontalLayout();
        horizontalLayout.setSpacing(true);

        confirmButton = new Button(confirmButtonText);
        // This close listener is always registered, so the dialog closes on confirm whatever
        // listeners are added later through onConfirmed.
        confirmButton.addClickListener(e -> close());
        confirmButton.setClassName("primary-btn");

        cancelButton = new Button("Cancel");
        cancelButton.addClickListener(e -> close());
        cancelButton.focus();

        HorizontalLayout buttonsWrapper = new HorizontalLayout(confirmButton, cancelButton);

        horizontalLayout.add(buttonsWrapper);

        horizontalLayout.setWidth("100%");
        horizontalLayout.setHeight("50px");
        horizontalLayout.setAlignItems(FlexComponent.Alignment.CENTER);

        mainLayout.add(verticalLayout, horizontalLayout);
    }


    /**
     * Adds a listener alongside the built-in close listener instead of replacing it; calling this
     * twice registers both listeners.
     */
    public void onConfirmed(ComponentEventListener<ClickEvent<Button>> listener) {
        confirmButton.addClickListener(listener);
    }

    /**
     * Works like onConfirmed but for the Cancel button, which also always closes the dialog.
     */
    public void onCanceled(ComponentEventListener<ClickEvent<Button>> listener) {
        cancelButton.addClickListener(listener);
    }

}
