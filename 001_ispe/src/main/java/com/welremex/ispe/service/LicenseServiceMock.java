package com.welremex.ispe.service;

import com.welremex.ispe.db.entity.License;

import java.util.Optional;

public class LicenseServiceMock implements LicenseService {

    @Override
    public Optional<License> getLicense() {
        return Optional.empty();
    }

    @Override
    public void saveLicense(License license) throws LicenseService.LicenseActivationException {
        throw new LicenseService.LicenseActivationException(
                "License not activated: there is no license server in this profile");
    }
}
