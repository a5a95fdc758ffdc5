package com.welremex.ispe.ui.views.settings.sapsystem;

import static com.github.mvysny.kaributesting.v10.GridKt._findAll;
import static com.github.mvysny.kaributesting.v10.LocatorJ.*;
import static org.junit.jupiter.api.Assertions.*;

import com.vaadin.flow.component.tabs.*;
import com.vaadin.flow.component.textfield.PasswordField;
import com.welremex.ispe.db.entity.*;
import com.welremex.ispe.db.repository.*;
import com.welremex.ispe.ui.UiTestBase;
import com.welremex.ispe.ui.views.settings.SettingsView;

import java.util.*;

import org.junit.jupiter.api.*;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ActiveProfiles;

/** e2022 runs the production SAP service, which keeps destinations unique */
@ActiveProfiles(value = "e2022", inheritProfiles = false)
class SapSystemManagementTest extends UiTestBase {

    /**
     * With inheritProfiles false, e2022 replaces the "test" profile of UiTestBase.
     */
    @Autowired
    private SapSystemRepository systems;
    @Autowired
    private SuperUserRequestRepository requests;

    private final List<String> destinations = new ArrayList<>();
    private SuperUserRequest request;

    @BeforeEach
    void signInAsAdmin() {
        signIn("admin");
    }

    /**
     * The request is removed first, since it refers to one of the systems. Only systems this test
     * created are deleted.
     */
    @AfterEach
    void removeSystems() {
        if (request != null) {
            requests.delete(request);
        }
        systems.findAll().forEach(s -> {
            if (destinations.contains(s.getDestination())) {
                systems.delete(s);
            }
        });
    }

    /**
     * Settings opens on another tab, so the SAP tab is chosen by its id.
     */
    private static void openTab() {
        openSettings();
        _get(Tabs.class).setSelectedTab(_get(Tab.class, s -> s.withId(SettingsView.SAP_SYSTEM_MNG_TAB_ID)));
    }

    /**
     * Password is a PasswordField, so field(), which looks for TextField, would not find it.
     */
    private static PasswordField password() {
        return _get(PasswordField.class, s -> s.withCaption("Password"));
    }

    private String uniqueDestination() {
        String destination = "D" + System.nanoTime();
        destinations.add(destination);
        return destination;
    }

    /**
     * Null if the save failed.
     */
    private SapSystem newSystem() {
        String destination = uniqueDestination();
        openTab();
        add(destination);
        return systems.findOneByDestination(destination);
    }

    private static void select(SapSystem system) {
        // Matched by id; the grid holds different instances than the one loaded here.
        select(SapSystemGrid.class, s -> s.getId().equals(system.getId()));
    }

    private void add(String destination) {
        click("Add");
        _setValue(field("Destination"), destination);
        _setValue(field("Username"), "rfc");
        _setValue(password(), "secret");
        _setValue(field("System Id"), "T01");
        click("Save");
    }

    @Test
    void addSavesAndListsTheSystem() {
        SapSystem system = newSystem();
        assertEquals("T01", system.getSystem());
        assertTrue(system.isDirectConnection());
        _assertOne(SettingsView.class);
        assertTrue(_findAll(_get(SapSystemGrid.class)).stream().anyMatch(s -> s.getId().equals(system.getId())));
    }

    @Test
    void addNeedsDestinationUsernamePasswordAndSystemId() {
        long count = systems.count();
        openTab();
        click("Add");
        click("Save");
        for (String caption : List.of("Destination", "Username", "System Id")) {
            assertTrue(field(caption).isInvalid(), caption);
        }
        assertTrue(password().isInvalid());
        assertEquals(count, systems.count());
    }

    @Test
    void addRefusesATakenDestination() {
        // The second add runs on the still-open tab.
        SapSystem system = newSystem();
        add(system.getDestination());
        assertEquals(List.of("Destination must be unique!"), notifications());
        // a second system would make this lookup fail
        assertEquals(system.getId(), systems.findOneByDestination(system.getDestination()).getId());
    }

    @Test
    void updateSavesTheChanges() {
        SapSystem system = newSystem();
        select(system);
        click("Update");
        assertEquals(system.getDestination(), field("Destination").getValue());
        _setValue(field("Description"), "changed");
        click("Save");
        assertEquals("changed", systems.findById(system.getId()).get().getDescription());
    }

    @Test
    void deleteRemovesASystemWithoutRequests() {
        SapSystem system = newSystem();
        select(system);
        click("Delete");
        assertFalse(systems.findById(system.getId()).isPresent());
        assertEquals(List.of("SAP System was deleted"), notifications());
    }

    @Test
    void deleteOnlyDeactivatesASystemWithRequests() {
        SapSystem system = newSystem();
        // A request that refers to the system turns Delete into a deactivation. It is kept in a
        // field so cleanup can remove it.
        request = new SuperUserRequest();
        request.setSapSystem(system);
        request = requests.save(request);
        select(system);
        click("Delete");
        assertFalse(systems.findById(system.getId()).get().isActive());
        assertTrue(notifications().get(0).endsWith("It was just deactivated"));
    }
}
