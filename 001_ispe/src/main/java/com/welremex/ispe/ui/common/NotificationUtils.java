/*
 * Opens Lumo-themed notifications that show a single text and returns each one already opened, so
 * callers can keep it and close it themselves. Every public method goes through showNotification,
 * choosing a theme variant and a display time in milliseconds. A time of zero keeps the
 * notification open until it is closed, and in that case a close button with an icon is added.
 */
package com.welremex.ispe.ui.common;

import com.vaadin.flow.component.Text;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.notification.NotificationVariant;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;

/**
 * Utility class for easy notifications
 */
public final class NotificationUtils {

    private NotificationUtils() {
    }

    public static Notification showError(String text) {
        return showError(text, false);
    }

    public static Notification showError(String text, boolean closable) {
        // Errors stay 5000 ms, longer than the 3000 ms used for info, success and plain messages;
        // showError("x", true) passes 0, so the notification stays open and gets a close button.
        return showNotification(text, NotificationVariant.LUMO_ERROR, closable ? 0 : 5000);
    }

    public static Notification showInfo(String text) {
        return showNotification(text, NotificationVariant.LUMO_PRIMARY, 3000);
    }

    public static Notification showInfo(String text, boolean closable) {
        return showNotification(text, NotificationVariant.LUMO_PRIMARY, closable ? 0 : 3000);
    }


    public static Notification showSuccess(String text) {
        return showNotification(text, NotificationVariant.LUMO_SUCCESS, 3000);
    }

    public static Notification showPlain(String text) {
        return showNotification(text, NotificationVariant.LUMO_CONTRAST, 3000);
    }

    private static Notification showNotification(String text, NotificationVariant style, int duration) {
        Notification notification = new Notification();
        notification.addThemeVariants(style);
        notification.setDuration(duration);

        HorizontalLayout layout = new HorizontalLayout(new Text(text));
        layout.setAlignItems(FlexComponent.Alignment.CENTER);

        // Only a duration of 0, as passed by the closable variants, reaches this branch, and such
        // a notification never closes by itself, so this button lets the user dismiss it.
        if (duration < 1) {
            Button closeButton = new Button(new Icon(VaadinIcon.CLOSE));
            // The button shows only an icon, so the aria-label gives assistive tools a name for
            // it.
            closeButton.getElement().setAttribute("aria-label", "Close");
            closeButton.addClickListener(event -> notification.close());

            layout.add(closeButton);
        }
        notification.add(layout);
        notification.open();

        return notification;
    }
}
