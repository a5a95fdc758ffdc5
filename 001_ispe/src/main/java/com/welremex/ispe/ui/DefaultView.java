/*
 * Landing route for both its own fragment and the empty path. It shows a centred logo and then
 * sends each visitor on by role: admins and supervisors go to the dashboard, and everyone else
 * goes to the super-user request page. The empty role list means the shared role check lets any
 * user in, so the not-found handler can forward here without the request being bounced again.
 */
package com.welremex.ispe.ui;

import com.welremex.ispe.db.entity.enumeration.Role;
import com.welremex.ispe.ui.common.WelremexView;
import com.welremex.ispe.ui.views.MainLayout;
import com.welremex.ispe.util.SecurityUtils;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.html.Image;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.router.PageTitle;
import com.vaadin.flow.router.Route;
import com.vaadin.flow.router.RouteAlias;

@PageTitle("WELREMEX E | Default View")
@Route(value = DefaultView.VIEW_URL_FRAGMENT, layout = MainLayout.class)
@RouteAlias(value = "", layout = MainLayout.class)
public class DefaultView extends VerticalLayout implements WelremexView {
    public static final String VIEW_NAME = "Default View";
    public static final String VIEW_URL_FRAGMENT = "default-view";
    /**
     * With an empty array, accessAllowed returns true and beforeEnter never forwards, so every
     * user may enter.
     */
    public static final Role[] VIEW_ALLOWED_ROLES = {};

    public DefaultView() {
        setSizeFull();
        add(new Image("images/center-logo.png", "center-logo"));
        setAlignItems(FlexComponent.Alignment.CENTER);
    }

    @Override
    public void onAttach(AttachEvent attachEvent) {
        // The redirect runs on every attach, so the logo view only serves as a waypoint.
        if (SecurityUtils.hasAnyRole(Role.ADMIN, Role.SUPERVISOR)) {
            getUI().ifPresent(ui -> ui.navigate(DashboardView.VIEW_URL_FRAGMENT));
        } else {
            // Any user without an admin or supervisor role ends up on this fixed route string.
            getUI().ifPresent(ui -> ui.navigate("super-user-request"));
        }
    }

    @Override
    public String getViewName() {
        return VIEW_NAME;
    }

    @Override
    public String getURLFragment() {
        return VIEW_URL_FRAGMENT;
    }

    @Override
    public Role[] getAllowedRoles() {
        return VIEW_ALLOWED_ROLES;
    }

}
