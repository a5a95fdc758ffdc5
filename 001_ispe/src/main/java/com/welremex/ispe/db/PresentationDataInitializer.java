package com.welremex.ispe.db;

import com.welremex.ispe.db.entity.SapSystem;
import com.welremex.ispe.db.repository.PersonRepository;
import com.welremex.ispe.db.repository.SapSystemRepository;
import com.welremex.ispe.db.repository.SuperUserRequestRepository;
import com.welremex.ispe.service.SuperUserFakeService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.context.annotation.Profile;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.stereotype.Component;

@Profile("presentation")
@Component
public class PresentationDataInitializer implements CommandLineRunner {

    private static Logger log = LoggerFactory.getLogger(PresentationDataInitializer.class);

    private static final int REQUESTS = 40;
    private static final int DAYS_BACK = 5; // all in the dashboard's default view: today and the 5 days before

    @Autowired
    private DatabaseInitializer databaseInitializer;

    @Autowired
    private SuperUserRequestRepository requestRepository;

    @Autowired
    private SapSystemRepository sapSystemRepository;

    @Autowired
    private PersonRepository personRepository;

    @Autowired
    private UserDetailsService userDetailsService;

    @Autowired
    private SuperUserFakeService superUserFakeService;

    @Override
    public void run(String... args) {
        // the default users must exist, whichever runner starts first
        databaseInitializer.run(args);

        if (requestRepository.count() > 0) {
            return;
        }
        log.info("No super user requests found in database. Creating {} demo requests of the default user.", REQUESTS);

        SapSystem system = new SapSystem();
        system.setDestination("DEMO");
        system.setDescription("Demo SAP system");
        system.setDirectConnection(true);
        system.setApplicationServer("demo-sap");
        system.setSystemNumber("00");
        system.setMessageServer("");
        system.setServerGroup("");
        system.setSystem("DEM");
        system.setSapRouter("");
        system.setUsername("demo");
        system.setPassword("demo");
        system.setClient("100");
        system.setLanguage("EN");
        system.setActive(true);
        system = sapSystemRepository.save(system);

        // comments asking for clarification are written by the signed-in supervisor
        UserDetails admin = userDetailsService.loadUserByUsername("admin");
        SecurityContext previous = SecurityContextHolder.getContext();
        SecurityContext context = SecurityContextHolder.createEmptyContext();
        context.setAuthentication(new UsernamePasswordAuthenticationToken(admin, null, admin.getAuthorities()));
        SecurityContextHolder.setContext(context);
        try {
            superUserFakeService.createFakeSUrequests(system, personRepository.findByLoginName("user"), REQUESTS, DAYS_BACK);
        } finally {
            SecurityContextHolder.setContext(previous);
        }
    }
}
