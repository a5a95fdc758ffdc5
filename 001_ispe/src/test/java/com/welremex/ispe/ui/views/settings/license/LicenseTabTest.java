package com.welremex.ispe.ui.views.settings.license;

import static com.github.mvysny.kaributesting.v10.LocatorJ.*;
import static org.junit.jupiter.api.Assertions.*;

import com.github.mvysny.kaributesting.v10.MockVaadin;
import com.github.mvysny.kaributesting.v10.NotificationsKt;
import com.github.mvysny.kaributesting.v10.Routes;
import com.github.mvysny.kaributesting.v10.spring.MockSpringServlet;
import com.sun.net.httpserver.HttpServer;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.textfield.TextField;
import com.welremex.ispe.db.entity.License;
import com.welremex.ispe.db.repository.LicenseRepository;
import com.welremex.ispe.service.LicenseService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.transaction.annotation.Transactional;

/**
 * Unlike the "test" profile, e2022 talks to a license server, here the local one below.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.MOCK)
@ActiveProfiles("e2022")
class LicenseTabTest {

    /** refuses every activation, as the license server does for an unknown key */
    private static final HttpServer server = refusingServer();
    /**
     * Static initialisers run in order, so the server is already bound when its port is read.
     */
    private static final String URL = "http://localhost:" + server.getAddress().getPort() + "/license/activate";

    @Autowired
    private ApplicationContext ctx;
    @Autowired
    private LicenseService licenseService;
    @Autowired
    private LicenseRepository licenses;

    /**
     * Port 0 lets the OS pick. Every path gets 403 with the body "unknown key", which should
     * reappear in the refusal notification.
     */
    private static HttpServer refusingServer() {
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            s.createContext("/", exchange -> {
                byte[] body = "unknown key".getBytes();
                exchange.sendResponseHeaders(403, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            s.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Set before the context starts, so the license service calls the local server.
     */
    @DynamicPropertySource
    static void licenseServer(DynamicPropertyRegistry registry) {
        registry.add("ispe.license.server-url", () -> URL);
    }

    /**
     * Only error-themed notifications count; others are ignored.
     */
    private static List<String> errors() {
        return NotificationsKt.getNotifications().stream()
                .filter(n -> n.getElement().getThemeList().contains("error"))
                .map(n -> n.getChildren().map(c -> c.getElement().getTextRecursively()).collect(Collectors.joining()))
                .collect(Collectors.toList());
    }

    @AfterEach
    void tearDown() {
        MockVaadin.tearDown();
    }

    /**
     * One test for both cases, because the stopped static server stays down for the rest of the
     * class: refusal first, then unreachable.
     */
    @Test
    void refusedAndUnreachableActivationShowErrorsAndTabStays() {
        MockVaadin.setup(UI::new, new MockSpringServlet(new Routes(), ctx, UI::new));
        LicenseTab tab = ctx.getBean(LicenseTab.class);
        UI.getCurrent().add(tab);
        Label availability = _get(tab, Label.class);
        assertEquals("No valid license available.", availability.getText());

        _click(_get(tab, Button.class, s -> s.withCaption("Activate new license")));
        _setValue(_get(TextField.class, s -> s.withCaption("License username")), "acme");
        _setValue(_get(TextField.class, s -> s.withCaption("License Key")), "ACME-1");
        Button activate = _get(Button.class, s -> s.withCaption("Activate"));
        _click(activate);
        assertEquals(List.of("License refused: unknown key"), errors());

        // Stops at once; the next activation finds no server.
        server.stop(0);
        // Cleared so errors() holds only the second message.
        NotificationsKt.clearNotifications();
        _click(activate);
        assertEquals(List.of("License server " + URL + " cannot be reached"), errors());

        // After both failures the dialog stays open and nothing is stored.
        assertTrue(_get(ActivateLicenseDialog.class).isOpened());
        assertEquals("No valid license available.", availability.getText());
        assertTrue(licenseService.getValidLicense().isEmpty());
    }

    /**
     * The deleteAll and saved license roll back after the test.
     */
    @Test
    @Transactional
    void licenseIsValidUntilTheEndOfItsValidToDay() {
        licenses.deleteAll();
        License license = new License();
        // Yesterday is invalid and today is valid, so validTo counts as a valid day.
        license.setValidTo(LocalDate.now().minusDays(1));
        licenses.save(license);
        assertThrows(LicenseService.LicenseNotValidException.class, licenseService::throwExceptionIfLicenseNotValid);

        license.setValidTo(LocalDate.now());
        licenses.save(license);
        assertDoesNotThrow(licenseService::throwExceptionIfLicenseNotValid);
    }
}
