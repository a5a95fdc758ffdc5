package com.welremex.ispe.service;

import static com.github.mvysny.kaributesting.v10.LocatorJ.*;
import static org.junit.jupiter.api.Assertions.*;

import com.github.mvysny.kaributesting.v10.NotificationsKt;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.tabs.Tabs;
import com.vaadin.flow.component.textfield.PasswordField;
import com.welremex.ispe.config.ScheduledTasks;
import com.welremex.ispe.db.entity.*;
import com.welremex.ispe.db.repository.SapSystemRepository;
import com.welremex.ispe.db.repository.SuperUserRequestRepository;
import com.welremex.ispe.model.superuser.SuperUserRequestState;
import com.welremex.ispe.ui.UiTestBase;
import com.welremex.ispe.ui.views.settings.sapsystem.AddSapSystemView;
import com.welremex.ispe.ui.views.settings.sapsystem.SapSystemGrid;
import com.welremex.sap.middleware.domain.ConnectionDetail;
import com.welremex.sap.middleware.domain.UserDetail;
import com.welremex.sap.middleware.exception.ExecuteResultException;
import com.welremex.sap.middleware.service.SAPDestination;
import com.welremex.sap.middleware.service.SAPFunctionService;
import com.welremex.sap.middleware.service.SAPMiddleware;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.stream.Collectors;

import org.activiti.engine.RuntimeService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ActiveProfiles;

/** The e2022 wiring: SapServiceProduction through the middleware against the SAP stand-in. */
@ActiveProfiles(value = "e2022", inheritProfiles = false)
class SapServiceProductionTest extends UiTestBase {

    @Autowired
    private SapService sapService;
    @Autowired
    private ParametersService parametersService;
    @Autowired
    private SapSystemRepository systems;
    @Autowired
    private SuperUserRequestRepository requests;
    @Autowired
    private RuntimeService runtimeService;
    @Autowired
    private ScheduledTasks scheduledTasks;
    @Autowired
    private SuperUserService superUserService;

    /**
     * A direct middleware client, used to inspect the SAP side without going through SapService.
     */
    private final SAPMiddleware sap = new SAPMiddleware();

    /** Adds a system of the stand-in's E22 with the Add SAP System view. */
    private SapSystem add(String connectionType, String... captionsAndValues) {
        // nanoTime keeps the destination unique across tests and runs that share the same SAP
        // system.
        String destination = "D" + System.nanoTime();
        UI.getCurrent().navigate(AddSapSystemView.class);
        _get(ComboBox.class, s -> s.withCaption("Connection type")).setValue(connectionType);
        // Caption and value pairs; extra pairs from the caller are appended, and the loop steps by
        // two.
        List<String> fields = new ArrayList<>(List.of("Destination", destination, "System Id", "E22",
                "Username", "tech", "Client", "100", "Language", "EN"));
        fields.addAll(List.of(captionsAndValues));
        for (int i = 0; i < fields.size(); i += 2) {
            _setValue(field(fields.get(i)), fields.get(i + 1));
        }
        _setValue(_get(PasswordField.class, s -> s.withCaption("Password")), "secret");
        click("Save");
        // Null when Save did not store the system.
        return systems.findOneByDestination(destination);
    }

    private SapSystem addDirect() {
        return add("Direct connection", "Application Server", "e22host", "System Number", "00");
    }

    private static void selectOnSapSystemsTab(SapSystem system) {
        openSettings();
        // Index 1 is the SAP systems tab.
        _get(Tabs.class).setSelectedIndex(1);
        select(SapSystemGrid.class, s -> s.getId().equals(system.getId()));
    }

    private SuperUserRequest request(SapSystem system) {
        SuperUserRequest request = new SuperUserRequest();
        request.setPerson(persons.findByLoginName("admin"));
        request.setSapSystem(system);
        request.setReason("Month-end closing");
        request.setTicketReference("T-" + System.nanoTime());
        return requests.save(request);
    }

    /** The audit-log texts of one user on the stand-in, of the last minute */
    private List<String> auditOf(String destination, String user) {
        // The audit query runs from one minute before to one minute after now, in UTC.
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        return sap.getAuditReport(destination, "1", "SecAuditUser", now.minusMinutes(1).format(format),
                now.plusMinutes(1).format(format), user).stream().map(l -> l.getTask()).collect(Collectors.toList());
    }

    @Test
    void testAndDeleteOnSapSystemsTab() {
        signIn("admin");
        SapSystem good = addDirect();
        // Added without an application server, so the connection test must fail.
        SapSystem noServer = add("Direct connection");
        NotificationsKt.clearNotifications();

        selectOnSapSystemsTab(good);
        click("Test");
        assertEquals(List.of("Connection: OK"), notifications());
        NotificationsKt.clearNotifications();

        selectOnSapSystemsTab(noServer);
        click("Test");
        // Both notifications are expected, in this order.
        assertEquals(List.of("Cannot connect to SAP: Can't get SAP Repository", "Not able to connect"), notifications());

        selectOnSapSystemsTab(good);
        click("Delete");
        assertNull(systems.findOneByDestination(good.getDestination()));
    }

    @Test
    void createSuperUserOncePerRequest() throws Exception {
        signIn("admin");
        Parameters rules = parametersService.getParameters();
        rules.setSuperUserPwdMinLength(16);
        rules.setSuperUserPwdMinDigits(4);
        rules.setSuperUserPwdMinUpperCase(3);
        rules.setSuperUserPwdMinSpecial(3);
        parametersService.update(rules);
        SuperUserRequest request = request(add("Message server", "Message Server", "e22ms", "Server Group", "SPACE"));

        SuperUserCredentials credentials = sapService.createSuperUser(request);
        String login = credentials.getLoginName();
        // The SAP login is "emergency" followed by the request id, e.g. emergency7 for id 7.
        assertEquals("emergency" + request.getId(), login);
        PasswordServiceTest.assertMeets(credentials.getPassword(), rules);
        String destination = request.getSapSystem().getDestination();
        UserDetail detail = sap.getUserDetail(destination, login);
        // First and last name on SAP, joined by one space, must equal the person's full name.
        assertEquals(request.getPerson().getFullname(), detail.getFname() + " " + detail.getLname());
        // The profile assignment is audited under the technical user "tech", with the login in
        // upper case.
        assertTrue(auditOf(destination, "tech").contains("Profile SAP_ALL assigned to user " + login.toUpperCase()));

        // A second creation for the same request must throw, not create another user.
        assertThrows(SapService.SapUserExistsException.class, () -> sapService.createSuperUser(request));
    }

    @Test
    void deleteUsesTheSystemsCurrentSettings() throws Exception {
        signIn("admin");
        SuperUserRequest request = request(addDirect());
        request.setCredentials(sapService.createSuperUser(request));
        SapSystem system = request.getSapSystem();
        // The destination is changed after creation, on the same object the request holds.
        // Deletion must therefore use the current destination, and the user must be gone there.
        system.setDestination("D" + System.nanoTime());
        systems.save(system);
        sapService.deleteSuperUserFromSap(request);
        String login = request.getCredentials().getLoginName();
        assertThrows(ExecuteResultException.class, () -> sap.getUserDetail(system.getDestination(), login));
    }

    @Test
    void scheduledTaskDeletesUserAfterItsSessionAndKeepsItsLogs() throws Exception {
        signIn("admin");
        SuperUserRequest request = request(addDirect());
        request.setCredentials(sapService.createSuperUser(request));
        request = requests.save(request);
        // Starts the process so that the scheduled task finds the request.
        runtimeService.startProcessInstanceByKey("superUserProcess", Map.of("superUserRequestID", request.getId()));
        SuperUserCredentials credentials = request.getCredentials();

        // One second of slack before the logon, so the log time can be checked against a window.
        long before = System.currentTimeMillis() - 1000;
        String own = "D" + System.nanoTime();
        // A destination with the super user's own credentials, so that a real session of that user
        // can be opened.
        SAPDestination.getInstance().registerSAPDestination(new ConnectionDetail(own, "E22", "", "", "", "00", "100",
                credentials.getLoginName(), credentials.getPassword(), "EN", "e22host"));
        SAPFunctionService session = new SAPFunctionService(own);
        session.beginContext();
        // The user counts as logged in only while the context is open.
        assertTrue(sapService.isSuperUserLoggedIn(request));
        session.endContext();
        assertFalse(sapService.isSuperUserLoggedIn(request));
        long after = System.currentTimeMillis();

        // Two minutes before the end of the session, so the task treats the request as old enough
        // to delete.
        credentials.setCreated(new Date(after - 120_000));
        requests.save(request);
        scheduledTasks.deleteUsedSuperUsers();

        String destination = request.getSapSystem().getDestination();
        assertThrows(ExecuteResultException.class, () -> sap.getUserDetail(destination, credentials.getLoginName()));
        List<SapLog> logs = requests.findById(request.getId()).get().getSapLogs();
        // Only the logon entry is kept, under the super user's login.
        assertEquals(List.of("Logon successful"), logs.stream().map(SapLog::getTask).collect(Collectors.toList()));
        assertEquals(credentials.getLoginName(), logs.get(0).getUserName());
        long at = logs.get(0).getLogDate().getTime();
        // The log time must fall between before and after in local time, not shifted by a zone
        // offset.
        assertTrue(before <= at && at <= after, new Date(at) + " not local time of the logon");
        assertTrue(SuperUserWorkflowTest.ids(superUserService.findByStatus(SuperUserRequestState.USED))
                .contains(request.getId()));
    }
}
