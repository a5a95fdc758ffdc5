/*
 * Seeds the database at startup when no person exists: it creates an admin holding the ADMIN and
 * SUPERVISOR roles and a user holding only USER. Both accounts are created through
 * PersonService.create with the same configured password.
 */
package com.welremex.ispe.db;

import com.welremex.ispe.db.entity.Person;
import com.welremex.ispe.db.entity.enumeration.Role;
import com.welremex.ispe.db.repository.PersonRepository;
import com.welremex.ispe.service.PersonService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Component;

/**
 * As a CommandLineRunner component, Spring Boot calls run once after the application context
 * starts; the command-line arguments are ignored.
 */
@Component
public class DatabaseInitializer implements CommandLineRunner {

    private static Logger log = LoggerFactory.getLogger(DatabaseInitializer.class);

    @Autowired
    private PersonRepository personRepository;

    @Autowired
    private PersonService personService;

    /**
     * The placeholder has no default, so startup fails if ispe.default-users.password is not set.
     */
    @Value("${ispe.default-users.password}")
    private String defaultPassword;

    @Override
    public void run(String... args) {

        // Seeding is skipped as soon as any person exists, so deleting a default account does not
        // bring it back on restart.
        if (personRepository.count() == 0) {
            log.info("No users found in database. Creating two default users (admin; user).");

            final Person admin = new Person();
            admin.setFirstName("Admin");
            admin.setLastName("Default");
            admin.setEmail("admin@admin.com");
            admin.setLoginName("admin");
            admin.setActive(true);
            admin.setRoles(new HashSet<>(Arrays.asList(Role.ADMIN, Role.SUPERVISOR)));
            admin.setEmailsCc("");
            personService.create(admin, defaultPassword, false);

            final Person user = new Person();
            user.setFirstName("User");
            user.setLastName("Default");
            user.setEmail("user@user.com");
            user.setLoginName("user");
            user.setActive(true);
            user.setRoles(new HashSet<>(List.of(Role.USER)));
            user.setEmailsCc("");
            personService.create(user, defaultPassword, false);
        }
    }
}
