package com.welremex.ispe.service;

import com.welremex.ispe.db.entity.License;

import java.time.LocalDate;
import java.util.Optional;

public interface LicenseService {
    Optional<License> getLicense();

    void saveLicense(License license) throws LicenseService.LicenseActivationException;

    default Optional<License> getValidLicense() {
        return getLicense().filter(l -> l.getValidTo() != null && !l.getValidTo().isBefore(LocalDate.now()));
    }

    default void throwExceptionIfLicenseNotValid() {
        if (getValidLicense().isEmpty()) {
            throw new LicenseNotValidException();
        }
    }

    class LicenseActivationException extends Exception {
        public LicenseActivationException(String message) {
            super(message);
        }

        public LicenseActivationException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    class LicenseNotValidException extends RuntimeException {
        public LicenseNotValidException() {
            super("No valid license available");
        }
    }
}
