/*
 * Starts the Spring Boot application with scheduled tasks switched on, and declares two npm
 * packages for the Vaadin front-end build. Extending SpringBootServletInitializer lets the same
 * class also boot it when deployed as a WAR in a servlet container.
 */
package com.welremex.ispe;

import com.vaadin.flow.component.dependency.NpmPackage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
@NpmPackage.Container(value = {
        @NpmPackage(
                value = "lumo-css-framework",
                version = "^4.0.10"
        ),

        @NpmPackage(
                value = "line-awesome",
                version = "1.3.0"
        )
})
public class IspeApplication extends SpringBootServletInitializer {

    private static final Logger log = LoggerFactory.getLogger(IspeApplication.class);

    public static void main(String[] args) {
        SpringApplication.run(IspeApplication.class, args);
        // Runs only after run returns with a started context; the version text is a fixed literal,
        // not read from build data.
        log.info("Running ispe app, version: e2022");
    }
}
