/*
 * Dashboard route shown inside the main layout for supervisors and admins. It holds an injected
 * chart and a counter of waiting requests. Its role list feeds the shared WelremexView check,
 * which forwards other signed-in users to the default view before entry.
 */
package com.welremex.ispe.ui;

import com.welremex.ispe.db.entity.enumeration.Role;
import com.welremex.ispe.ui.common.WelremexView;
import com.welremex.ispe.ui.views.MainLayout;
import com.welremex.ispe.ui.views.superuser.WaitingRequestsCounter;
import com.welremex.ispe.ui.views.superuser.graph.SuperUserChart;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.router.PageTitle;
import com.vaadin.flow.router.Route;

import org.springframework.beans.factory.annotation.Autowired;

@PageTitle("WELREMEX E | Dashboard")
@Route(value = DashboardView.VIEW_URL_FRAGMENT, layout = MainLayout.class)
public class DashboardView extends VerticalLayout implements WelremexView {
    public static final String VIEW_NAME = "Dashboard";
    public static final String VIEW_URL_FRAGMENT = "dashboard";
    /**
     * Because this list is non-empty, beforeEnter forwards users with neither role to the default
     * view.
     */
    public static final Role[] VIEW_ALLOWED_ROLES = {Role.SUPERVISOR, Role.ADMIN};

    @Autowired
    SuperUserChart superUserChart;

    @Autowired
    WaitingRequestsCounter waitingRequestsCounter;

    /**
     * The components are added on attach rather than in the constructor because Spring fills the
     * injected fields only after construction, so they are still null while the constructor runs.
     */
    @Override
    public void onAttach(AttachEvent attachEvent) {
        add(superUserChart);
        add(waitingRequestsCounter);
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
