package com.welremex.ispe.ui;

import static com.github.mvysny.kaributesting.v10.LocatorJ.*;

import com.github.mvysny.kaributesting.v10.*;
import com.github.mvysny.kaributesting.v10.spring.MockSpringServlet;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.textfield.TextField;
import com.welremex.ispe.db.entity.Parameters;
import com.welremex.ispe.db.entity.Person;
import com.welremex.ispe.db.entity.enumeration.MailServerType;
import com.welremex.ispe.db.entity.enumeration.Role;
import com.welremex.ispe.db.repository.PersonRepository;
import com.welremex.ispe.service.ParametersService;
import com.welremex.ispe.ui.views.settings.SettingsView;

import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.*;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.test.context.ActiveProfiles;

/** Drives the real views with Karibu-Testing as a signed-in user; mail goes to GreenMail. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.MOCK)
@ActiveProfiles("test")
public abstract class UiTestBase {

    /**
     * The package scan runs once, when the class loads, and every signIn reuses this route table.
     */
    private static final Routes ROUTES = new Routes().autoDiscoverViews("com.welremex.ispe");

    /**
     * Static, so one GreenMail server on a free port serves every test of a class; mailToGreenMail
     * reads that port back.
     */
    @RegisterExtension
    protected static GreenMailExtension mail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort());

    @Autowired
    private ApplicationContext ctx;
    @Autowired
    private UserDetailsService userDetailsService;
    @Autowired
    private ParametersService parametersService;
    @Autowired
    protected PersonRepository persons;
    @Autowired
    protected PasswordEncoder passwordEncoder;

    /** logins the test creates, removed afterwards */
    protected final List<String> created = new ArrayList<>();

    /**
     * Points the stored mail settings at GreenMail before each test, so any mail a view sends is
     * captured and can be asserted on.
     */
    @BeforeEach
    void mailToGreenMail() {
        Parameters parameters = parametersService.getParameters();
        parameters.setMailHost("localhost");
        parameters.setMailPort(mail.getSmtp().getPort());
        parameters.setMailServerType(MailServerType.SMTP);
        parameters.setMailUsername("");
        parameters.setMailPaassword("");
        parametersService.update(parameters);
    }

    /**
     * Mock UI and security context go first; a login whose person is already gone returns null and
     * is skipped.
     */
    @AfterEach
    void signOutAndCleanUp() {
        MockVaadin.tearDown();
        SecurityContextHolder.clearContext();
        created.forEach(login -> Optional.ofNullable(persons.findByLoginName(login)).ifPresent(persons::delete));
    }

    /**
     * The token has the user's real authorities but no credentials. Vaadin is set up only after
     * authentication, so the views built by navigate("") see the signed-in user.
     */
    protected void signIn(String loginName) {
        UserDetails user = userDetailsService.loadUserByUsername(loginName);
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(user.getUsername(), null, user.getAuthorities()));
        MockVaadin.setup(UI::new, new MockSpringServlet(ROUTES, ctx, UI::new));
        UI.getCurrent().navigate("");
    }

    /**
     * The login is recorded before anything is saved, so a person created through the UI is
     * removed too.
     */
    protected String uniqueLogin() {
        String login = "t" + System.nanoTime();
        created.add(login);
        return login;
    }

    protected Person newPerson(Role... roles) {
        Person person = new Person();
        String login = uniqueLogin();
        person.setLoginName(login);
        person.setFirstName("Test");
        person.setLastName(login);
        person.setEmail(login + "@example.com");
        person.setEmailsCc("");
        person.setActive(true);
        person.setRoles(new HashSet<>(List.of(roles)));
        person.setPasswordHash(passwordEncoder.encode("pwd"));
        return persons.save(person);
    }

    protected static void openSettings() {
        UI.getCurrent().navigate(SettingsView.class);
    }

    protected static void click(String caption) {
        _click(_get(Button.class, s -> s.withCaption(caption)));
    }

    protected static TextField field(String caption) {
        return _get(TextField.class, s -> s.withCaption(caption));
    }

    protected static <T> void select(Class<? extends Grid<T>> gridClass, Predicate<T> row) {
        Grid<T> grid = _get(gridClass);
        // get() throws if no row matches, which fails the test.
        grid.select(GridKt._findAll(grid).stream().filter(row).findFirst().get());
    }

    /** texts of the open notifications */
    protected static List<String> notifications() {
        // Each notification becomes one string: its children's texts joined with no separator.
        return NotificationsKt.getNotifications().stream()
                .map(n -> n.getChildren().map(c -> c.getElement().getTextRecursively()).collect(Collectors.joining()))
                .collect(Collectors.toList());
    }
}
