/*
 * As a Spring component implementing VaadinServiceInitListener, this class subscribes itself to
 * session creation when the Vaadin service starts. It then installs an error handler on each new
 * session. A WelremexException shows its own message in an error notification, while any other
 * throwable is shown only as a generic error text; both cases are logged.
 */
package com.welremex.ispe.ui.common;

import com.welremex.ispe.shared.WelremexException;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.notification.NotificationVariant;
import com.vaadin.flow.server.ServiceInitEvent;
import com.vaadin.flow.server.SessionInitEvent;
import com.vaadin.flow.server.SessionInitListener;
import com.vaadin.flow.server.VaadinServiceInitListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class WelremexErrorHandler implements VaadinServiceInitListener, SessionInitListener {
    private static final Logger log = LoggerFactory.getLogger(WelremexErrorHandler.class);

    @Override
    public void serviceInit(ServiceInitEvent initEvent) {
        initEvent.getSource().addSessionInitListener(this);
    }

    @Override
    public void sessionInit(SessionInitEvent event) {


        // sets an Vaadin Framework error handler
        event.getSession().setErrorHandler(errorEvent -> {

            Throwable t = errorEvent.getThrowable();
            // Subclasses of WelremexException also take this branch, because instanceof matches
            // them.
            if (t instanceof WelremexException) {
                // Unlike NotificationUtils, this notification keeps the constructor's default
                // duration and has no close button.
                Notification notification = new Notification(t.getMessage());
                notification.addThemeVariants(NotificationVariant.LUMO_ERROR);
                notification.open();

                // writes a log
                log.error("Expected Exception", t);
            } else {
                log.error("Unexpected Exception", t);
                NotificationUtils.showError("An unexpected error occurred.");
            }
        });
    }


}
