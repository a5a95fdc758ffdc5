/*
 * Handles any unmatched route by forwarding to the default view while still reporting HTTP 404 as
 * the response status.
 */
package com.welremex.ispe.ui;

import com.vaadin.flow.router.BeforeEnterEvent;
import com.vaadin.flow.router.ErrorParameter;
import com.vaadin.flow.router.NotFoundException;
import com.vaadin.flow.router.RouteNotFoundError;

import javax.servlet.http.HttpServletResponse;

public class CustomNotFoundTarget extends RouteNotFoundError {

    @Override
    public int setErrorParameter(BeforeEnterEvent event, ErrorParameter<NotFoundException> parameter) {
        // The default view then picks the real destination from the user's roles.
        event.forwardTo(DefaultView.VIEW_URL_FRAGMENT);
        return HttpServletResponse.SC_NOT_FOUND;
    }

}
