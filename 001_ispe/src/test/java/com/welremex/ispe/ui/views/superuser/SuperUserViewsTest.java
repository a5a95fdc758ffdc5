package com.welremex.ispe.ui.views.superuser;

import static com.github.mvysny.kaributesting.v10.GridKt._findAll;
import static com.github.mvysny.kaributesting.v10.GridKt._size;
import static com.github.mvysny.kaributesting.v10.LocatorJ.*;
import static com.welremex.ispe.model.superuser.SuperUserRequestState.*;
import static com.welremex.ispe.service.SuperUserWorkflowTest.ids;
import static com.welremex.ispe.service.SuperUserWorkflowTest.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welremex.ispe.db.entity.SuperUserRequest;
import com.welremex.ispe.model.superuser.TimePeriod;
import com.welremex.ispe.service.SuperUserService;
import com.welremex.ispe.ui.UiTestBase;
import com.welremex.ispe.ui.views.superuser.graph.TimePeriodComboBox;
import com.welremex.ispe.ui.views.superuser.graph.TimeSpanComboBox;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.charts.Chart;
import com.vaadin.flow.component.charts.events.PointClickEvent;
import com.vaadin.flow.component.charts.model.DataSeries;
import com.vaadin.flow.component.datepicker.DatePicker;
import com.vaadin.flow.component.grid.ItemClickEvent;
import com.vaadin.flow.component.html.H3;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.tabs.Tabs;
import com.vaadin.flow.component.textfield.TextArea;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * Each test signs in and drives the views on the server-side component tree through Karibu
 * locators. A _get that finds no match, or more than one, throws, so it also acts as an assertion.
 */
class SuperUserViewsTest extends UiTestBase {

    @Autowired
    private ApplicationContext ctx;
    @Autowired
    private SuperUserService service;

    /**
     * Gives the ids of the items the list's grid shows under its current tab and filter.
     */
    private static List<Long> rows(Component view) {
        return ids(_findAll(_get(view, SuperUserRequestGrid.class)));
    }

    private static void doubleClick(Component view, SuperUserRequest request) {
        SuperUserRequestGrid grid = _get(view, SuperUserRequestGrid.class);
        // get() throws when the request is not among the grid's items, so the current tab must
        // list it.
        SuperUserRequest item = _findAll(grid).stream().filter(r -> r.getId().equals(request.getId())).findFirst().get();
        String key = grid.getDataCommunicator().getKeyMapper().key(item);
        // Detail 2 is the click count, so the grid sees a double click from the client. The item
        // travels by its key-mapper key, as from a browser.
        ComponentUtil.fireEvent(grid, new ItemClickEvent<>(grid, true, key, null, 0, 0, 0, 0, 2, 0, false, false, false, false));
    }

    private static SuperUserDetailView openUsed(SuperUserRequest request) {
        UI.getCurrent().navigate(SuperUserListView.class);
        SuperUserListView list = _get(SuperUserListView.class);
        // Tab 0 is selected explicitly so that a tab chosen in an earlier step cannot hide the
        // request.
        _get(list, Tabs.class).setSelectedIndex(0);
        doubleClick(list, request);
        return _get(SuperUserDetailView.class);
    }

    private static void click(Component parent, String caption) {
        _click(_get(parent, Button.class, s -> s.withCaption(caption)));
    }

    private static void comment(Class<? extends AddCommentDialog> dialog, String text) {
        _setValue(_get(_get(dialog), TextArea.class), text);
        // This caption is looked up in the whole UI, so only one visible button may carry it.
        click("Add comment");
    }

    @Test
    void listFilterRefusesEmptyDatesAndDoubleClickOpensDetail() {
        SuperUserRequest used = request(ctx, true);
        signIn("admin");
        UI.getCurrent().navigate(SuperUserListView.class);
        SuperUserListView list = _get(SuperUserListView.class);
        Tabs tabs = _get(list, Tabs.class);
        // Tab 3 holds the From/To date filter and lists the request.
        tabs.setSelectedIndex(3);
        assertTrue(rows(list).contains(used.getId()));
        _get(list, DatePicker.class, s -> s.withCaption("From")).clear();
        click("Filter");
        assertEquals(List.of("Date fields are not filled!"), notifications());

        tabs.setSelectedIndex(0);
        doubleClick(list, used);
        assertEquals(used.getTicketReference(), field("Reference to ticketsystem").getValue());
        click("Back");
        // Back builds a new list view, so it is looked up again. It must come back on tab 0.
        assertEquals(0, _get(_get(SuperUserListView.class), Tabs.class).getSelectedIndex());
    }

    @Test
    void approvedAndRejectedGoToTheirTabsWithTheReasonShown() {
        SuperUserRequest approved = request(ctx, true);
        SuperUserRequest rejected = request(ctx, true);
        signIn("admin");
        SuperUserDetailView detail = openUsed(approved);
        // The button with the empty caption fills the SapLogGrid with one row per SAP log of the
        // request.
        click(detail, "");
        assertEquals(approved.getSapLogs().size(), _size(_get(detail, SapLogGrid.class)));
        click("Approve");
        SuperUserListView list = _get(SuperUserListView.class);
        _get(list, Tabs.class).setSelectedIndex(1);
        // Tab 1 lists approved requests only.
        assertTrue(rows(list).contains(approved.getId()) && !rows(list).contains(rejected.getId()));

        click(openUsed(rejected), "Reject");
        _setValue(_get(_get(RejectUsageDialog.class), TextArea.class), "Not needed");
        // The search is scoped to the dialog because the detail view also has a "Reject" button.
        click(_get(RejectUsageDialog.class), "Reject");
        list = _get(SuperUserListView.class);
        _get(list, Tabs.class).setSelectedIndex(2);
        doubleClick(list, rejected);
        // Tab 2 lists rejected requests, and their detail shows the reason typed in the dialog.
        assertEquals("Not needed", _get(TextArea.class, s -> s.withCaption("Reason for rejection")).getValue());
    }

    @Test
    void clarificationGoesToTheRequesterAndBackToUsed() {
        SuperUserRequest request = request(ctx, true);
        signIn("admin");
        click(openUsed(request), "Clarify");
        comment(SupervisorAddCommentDialog.class, "Which transaction?");
        assertTrue(ids(service.findByStatus(NEEDS_CLARIFICATION)).contains(request.getId()));

        signIn("user");
        SuperUserRequestView view = _get(SuperUserRequestView.class);
        _get(view, Tabs.class).setSelectedIndex(1);
        doubleClick(view, request);
        SuperUserDetailView detail = _get(SuperUserDetailView.class);
        // The requester sees a header that starts with the clarifying admin's full name and " - ".
        assertTrue(_get(detail, H3.class).getText().startsWith(persons.findByLoginName("admin").getFullname() + " - "));
        _get(detail, Label.class, s -> s.withText("Which transaction?"));
        click(detail, "Clarify");
        comment(UserAddCommentDialog.class, "SU01");
        // Answering must bring the user back to the request view, with the request back in USED.
        _get(SuperUserRequestView.class);
        assertTrue(ids(service.findByStatus(USED)).contains(request.getId()));
    }

    @Test
    void dashboardChartAndCounterLeadToTheLists() {
        SuperUserRequest used = request(ctx, true);
        signIn("admin");
        _get(_get(WaitingRequestsCounter.class), Label.class,
                s -> s.withText(service.countByStatus(USED) + " Super User Requests waiting for approval."));
        Chart chart = _get(Chart.class);
        // Series are indexed by status ordinal, so reordering the status enum moves the series.
        DataSeries pending = (DataSeries) chart.getConfiguration().getSeries().get(USED.ordinal());
        // By default the chart shows 6 days, and point 5 is the last of them.
        assertEquals(service.getStatsGroupedBy(TimePeriod.DAY, 6).get(5).get(USED), pending.get(5).getY());
        _setValue(_get(TimeSpanComboBox.class), 12);
        _setValue(_get(TimePeriodComboBox.class), TimePeriod.MONTH);
        // The same DataSeries object is read again, so changing the span must refill it in place:
        // 12 months give 12 points.
        assertEquals(12, pending.size());
        // Point 11 of the USED series is the last of the 12 months, the current one. Clicking it
        // opens tab 3 with From set to the first day of this month.
        ComponentUtil.fireEvent(chart, new PointClickEvent(chart, true, 0, 0, false, false, false, false, 0, 11, 1, USED.ordinal(), "", 11, ""));
        SuperUserListView list = _get(SuperUserListView.class);
        assertEquals(3, _get(list, Tabs.class).getSelectedIndex());
        assertEquals(LocalDate.now().withDayOfMonth(1), _get(list, DatePicker.class, s -> s.withCaption("From")).getValue());
        assertTrue(rows(list).contains(used.getId()));

        UI.getCurrent().navigate("dashboard");
        click("Show");
        // "Show" on the dashboard opens the list on tab 0.
        assertEquals(0, _get(_get(SuperUserListView.class), Tabs.class).getSelectedIndex());
    }
}
