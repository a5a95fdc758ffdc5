/*
 * Chooses the SapService and LicenseService implementations by active Spring profile: prod or
 * e2022 gets the production classes, and presentation, local or test gets the mock classes. With
 * none of these profiles active, no bean of either type exists, so required injection of that
 * interface fails at startup. With a profile from each group active, two beans of each type exist.
 */
package com.welremex.ispe.config;

import com.welremex.ispe.service.LicenseService;
import com.welremex.ispe.service.LicenseServiceMock;
import com.welremex.ispe.service.LicenseServiceProduction;
import com.welremex.ispe.service.SapService;
import com.welremex.ispe.service.SapServiceMock;
import com.welremex.ispe.service.SapServiceProduction;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
public class ServiceBeansConfiguration {

    @Bean
    @Profile({"prod", "e2022"})
    public SapService productionSapService() {
        return new SapServiceProduction();
    }

    @Bean
    @Profile({"presentation", "local", "test"})
    public SapService presentationSapService() {
        return new SapServiceMock();
    }


    @Bean
    @Profile({"prod", "e2022"})
    public LicenseService productionLicenseService() {
        return new LicenseServiceProduction();
    }

    @Bean
    @Profile({"presentation", "local", "test"})
    public LicenseService presentationLicenseService() {
        return new LicenseServiceMock();
    }
}
