package com.welremex.ispe.service;

import com.welremex.ispe.db.entity.License;
import com.welremex.ispe.db.repository.LicenseRepository;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Iterator;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * Activates licenses at Welremex's license server: a form POST of userName and licenseKey.
 * The server accepts with status 200 and the validTo date (yyyy-MM-dd) as body; any other answer is a refusal
 * whose body is the reason.
 */
public class LicenseServiceProduction implements LicenseService {

    /**
     * The logger carries the interface's name, so log settings for LicenseService also cover this
     * class.
     */
    private static final Logger log = LoggerFactory.getLogger(LicenseService.class);

    @Autowired
    private LicenseRepository licenseRepository;

    @Value("${ispe.license.server-url:http://localhost:8090/license/activate}")
    private String licenseServerUrl;

    @Override
    public Optional<License> getLicense() {
        // Only the first stored license counts; with none stored the result is empty.
        Iterator<License> licenses = licenseRepository.findAll().iterator();
        return licenses.hasNext() ? Optional.of(licenses.next()) : Optional.empty();
    }

    @Override
    public void saveLicense(License license) throws LicenseService.LicenseActivationException {
        // Activation runs before saving, so a refused or unreachable activation throws and nothing
        // is stored. The validTo saved is always the server's date.
        license.setValidTo(activate(license));
        licenseRepository.save(license);
        log.info("License of '{}' activated, valid until {}", license.getUserName(), license.getValidTo());
    }

    private LocalDate activate(License license) throws LicenseService.LicenseActivationException {
        // Both values are percent-encoded as UTF-8, so an '&' or '=' in a name or key cannot split
        // the form into extra fields.
        String form = "userName=" + URLEncoder.encode(license.getUserName(), StandardCharsets.UTF_8)
                + "&licenseKey=" + URLEncoder.encode(license.getLicenseKey(), StandardCharsets.UTF_8);
        HttpRequest request = HttpRequest.newBuilder(URI.create(licenseServerUrl))
                .timeout(Duration.ofSeconds(30))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form))
                .build();
        HttpResponse<String> response;
        try {
            response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        } catch (IOException | InterruptedException e) {
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // before the exception is wrapped.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            log.warn("License server {} not reachable", licenseServerUrl, e);
            throw new LicenseService.LicenseActivationException(
                    "License server " + licenseServerUrl + " cannot be reached", e);
        }
        // Any status other than 200 counts as a refusal, and the body is shown as the reason.
        if (response.statusCode() != 200) {
            throw new LicenseService.LicenseActivationException("License refused: " + response.body());
        }
        try {
            // The body is trimmed so that a trailing newline or space does not fail ISO yyyy-MM-dd
            // parsing.
            return LocalDate.parse(response.body().trim());
        } catch (DateTimeParseException e) {
            throw new LicenseService.LicenseActivationException("License server answered without a validity date", e);
        }
    }
}
