package com.welremex.ispe.ui;

import static com.github.mvysny.kaributesting.v10.LocatorJ.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.github.mvysny.kaributesting.v10.NotificationsKt;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.router.RouteConfiguration;
import com.vaadin.flow.router.RouterLink;
import com.vaadin.flow.server.ErrorEvent;
import com.vaadin.flow.server.VaadinSession;
import com.welremex.ispe.db.entity.enumeration.Role;
import com.welremex.ispe.shared.WelremexException;
import com.welremex.ispe.ui.components.WelremexMenu;
import com.welremex.ispe.ui.views.settings.SettingsView;
import com.welremex.ispe.ui.views.superuser.SuperUserListView;
import com.welremex.ispe.ui.views.superuser.SuperUserRequestView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class MenuAndRoutingTest extends UiTestBase {

    /**
     * The menu's link targets, in display order.
     */
    private static List<String> menu() {
        return _find(_get(WelremexMenu.class), RouterLink.class).stream()
                .map(RouterLink::getHref).collect(Collectors.toList());
    }

    private static String url(Class<? extends Component> view) {
        // Taken from the route configuration, so the test follows route changes.
        return RouteConfiguration.forApplicationScope().getUrl(view);
    }

    @Test
    void adminGetsDashboardSettingsAndSuperUserList() {
        signIn("admin");
        _assertOne(DashboardView.class);
        // List equality, so the order of the menu entries is checked too.
        assertEquals(List.of(url(DashboardView.class), url(SettingsView.class), url(SuperUserListView.class)), menu());
    }

    @Test
    void supervisorGetsDashboardAndSuperUserList() {
        signIn(newPerson(Role.SUPERVISOR).getLoginName());
        _assertOne(DashboardView.class);
        assertEquals(List.of(url(DashboardView.class), url(SuperUserListView.class)), menu());
    }

    @Test
    void userGetsSuperUserRequest() {
        signIn("user");
        _assertOne(SuperUserRequestView.class);
        assertEquals(List.of(url(SuperUserRequestView.class)), menu());
    }

    @Test
    void userSentFromSettingsToSuperUserRequest() {
        signIn("user");
        // A user may not open settings and is sent to the request view instead.
        openSettings();
        _assertNone(SettingsView.class);
        _assertOne(SuperUserRequestView.class);
    }

    @Test
    void unknownUrlLandsOnDefaultView() {
        signIn("admin");
        openSettings();
        // An unknown route falls back to the dashboard.
        UI.getCurrent().navigate("no-such-page");
        _assertOne(DashboardView.class);
    }

    @Test
    void exceptionsShowAsErrorNotifications() {
        signIn("user");
        // WelremexException messages are shown as they are. Any other exception shows only a
        // generic text, so messages such as "database down" never reach the user.
        VaadinSession.getCurrent().getErrorHandler().error(new ErrorEvent(new WelremexException("Boom")));
        NotificationsKt.expectNotifications("Boom");
        VaadinSession.getCurrent().getErrorHandler().error(new ErrorEvent(new IllegalStateException("database down")));
        assertEquals(List.of("An unexpected error occurred."), notifications());
    }
}
