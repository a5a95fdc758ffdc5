package com.welremex.ispe.ui.views.superuser;

import static com.github.mvysny.kaributesting.v10.LocatorJ.*;
import static org.junit.jupiter.api.Assertions.*;

import com.github.mvysny.kaributesting.v10.MockVaadin;
import com.github.mvysny.kaributesting.v10.NotificationsKt;
import com.github.mvysny.kaributesting.v10.Routes;
import com.github.mvysny.kaributesting.v10.spring.MockSpringServlet;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.textfield.TextArea;
import com.vaadin.flow.component.textfield.TextField;
import com.welremex.ispe.db.entity.License;
import com.welremex.ispe.db.entity.SapSystem;
import com.welremex.ispe.db.repository.SapSystemRepository;
import com.welremex.ispe.db.repository.SuperUserRequestRepository;
import com.welremex.ispe.service.LicenseService;

import java.util.List;
import java.util.stream.Collectors;

import org.activiti.engine.HistoryService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.security.test.context.support.WithMockUser;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.transaction.annotation.Transactional;

/**
 * In the "test" profile there is no license server, so no license can become valid.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.MOCK)
@ActiveProfiles("test")
class SuperUserRequestLicenseTest {

    @Autowired
    private ApplicationContext ctx;
    @Autowired
    private SapSystemRepository sapSystems;
    @Autowired
    private SuperUserRequestRepository requests;
    @Autowired
    private HistoryService historyService;
    @Autowired
    private LicenseService licenseService;

    @AfterEach
    void tearDown() {
        MockVaadin.tearDown();
    }

    /**
     * Counts the history of superUserProcess, so a started process shows up even after it ends.
     */
    private long processes() {
        return historyService.createHistoricProcessInstanceQuery().processDefinitionKey("superUserProcess").count();
    }

    private static List<String> errors() {
        return NotificationsKt.getNotifications().stream()
                .filter(n -> n.getElement().getThemeList().contains("error"))
                .map(n -> n.getChildren().map(c -> c.getElement().getTextRecursively()).collect(Collectors.joining()))
                .collect(Collectors.toList());
    }

    /**
     * The saved system rolls back afterwards; the request is made as a mock "user" with role USER.
     */
    @Test
    @Transactional
    @WithMockUser(username = "user", roles = "USER")
    @SuppressWarnings("unchecked")
    void requestWithoutValidLicenseIsRefusedAndCreatesNothing() {
        SapSystem system = new SapSystem();
        system.setDestination("L" + System.nanoTime());
        system.setActive(true);
        sapSystems.save(system);
        long requestsBefore = requests.count();
        long processesBefore = processes();
        MockVaadin.setup(UI::new, new MockSpringServlet(new Routes(), ctx, UI::new));
        // createBean gives a fresh, injected view that is not held by the context.
        UI.getCurrent().add(ctx.getAutowireCapableBeanFactory().createBean(SuperUserRequestView.class));

        _setValue(_get(TextArea.class, s -> s.withCaption("Reason")), "repair a posting");
        _setValue(_get(ComboBox.class, s -> s.withCaption("System")), system);
        Button request = _get(Button.class, s -> s.withCaption("Request Super User"));
        // With no ticket reference, validation stops the request before the license check, with no
        // notification at all.
        _click(request);
        TextField ticket = _get(TextField.class, s -> s.withCaption("Reference to ticketsystem"));
        assertTrue(ticket.isInvalid());
        assertEquals(List.of(), NotificationsKt.getNotifications());

        _setValue(ticket, "TCK-1");
        _click(request);
        // The newline and space belong to the message.
        assertEquals(List.of("Valid license not available.\n The system must have valid license to request super user"),
                errors());
        assertEquals(requestsBefore, requests.count());
        assertEquals(processesBefore, processes());
    }

    @Test
    void withoutLicenseServerEveryActivationIsRefused() {
        // Even an empty License is refused here, and nothing is stored.
        Exception e = assertThrows(LicenseService.LicenseActivationException.class,
                () -> licenseService.saveLicense(new License()));
        assertEquals("License not activated: there is no license server in this profile", e.getMessage());
        assertTrue(licenseService.getValidLicense().isEmpty());
    }
}
