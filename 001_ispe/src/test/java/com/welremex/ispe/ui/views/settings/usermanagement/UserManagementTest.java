package com.welremex.ispe.ui.views.settings.usermanagement;

import static com.github.mvysny.kaributesting.v10.GridKt._findAll;
import static com.github.mvysny.kaributesting.v10.LocatorJ.*;
import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.checkbox.CheckboxGroup;
import com.vaadin.flow.component.textfield.EmailField;
import com.welremex.ispe.db.entity.Person;
import com.welremex.ispe.db.entity.enumeration.Role;
import com.welremex.ispe.service.PersonService;
import com.welremex.ispe.ui.UiTestBase;
import com.welremex.ispe.ui.common.ConfirmationDialog;
import com.welremex.ispe.ui.views.settings.SettingsView;

import java.util.*;
import java.util.regex.*;
import java.util.stream.Collectors;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.*;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

class UserManagementTest extends UiTestBase {

    @Autowired
    private PersonService personService;

    @BeforeEach
    void signInAsAdmin() {
        signIn("admin");
    }

    private static EmailField email() {
        return _get(EmailField.class, s -> s.withCaption("Email"));
    }

    /**
     * Replaces the whole selection; roles not listed are cleared.
     */
    private static void roles(Role... roles) {
        _get(CheckboxGroup.class, s -> s.withCaption("Roles")).setValue(Set.of(roles));
    }

    /**
     * Opens the add form and fills login and email; the caller saves.
     */
    private static void add(String login) {
        openSettings();
        click("Add");
        _setValue(field("Login Name"), login);
        _setValue(email(), login + "@example.com");
    }

    private static void select(String login) {
        select(PersonGrid.class, p -> p.getLoginName().equals(login));
    }

    private static void confirm() {
        // Looked up inside the confirmation dialog, so any other "Yes" on the page is ignored.
        _click(_get(_get(ConfirmationDialog.class), Button.class, s -> s.withCaption("Yes")));
    }

    /**
     * Takes the first received message, so nothing else may send mail earlier in the test. The
     * mailed password must match the stored hash.
     */
    private void assertMailedPassword(Person person) throws Exception {
        MimeMessage message = mail.getReceivedMessages()[0];
        assertEquals(person.getEmail(), message.getAllRecipients()[0].toString());
        Matcher password = Pattern.compile("Password: (\\S+)").matcher(GreenMailUtil.getBody(message));
        assertTrue(password.find());
        assertTrue(passwordEncoder.matches(password.group(1), persons.findByLoginName(person.getLoginName()).getPasswordHash()));
    }

    @Test
    void gridListsUsersByLogin() {
        newPerson(Role.USER);
        openSettings();
        List<String> logins = _findAll(_get(PersonGrid.class)).stream().map(Person::getLoginName).collect(Collectors.toList());
        // The grid must show every person, sorted by login.
        assertEquals(logins.stream().sorted().collect(Collectors.toList()), logins);
        assertEquals(persons.count(), logins.size());
    }

    @Test
    void addMailsTheGeneratedPassword() throws Exception {
        String login = uniqueLogin();
        add(login);
        _setValue(field("Emails CC"), "a@example.com, b@example.com");
        roles(Role.USER);
        click("Save");
        Person person = persons.findByLoginName(login);
        assertEquals(Set.of(Role.USER), person.getRoles());
        assertMailedPassword(person);
        assertEquals(List.of("User with login '" + login + "' created"), notifications());
        _assertOne(SettingsView.class);
    }

    @Test
    void addNeedsLoginAndEmail() {
        long count = persons.count();
        openSettings();
        click("Add");
        click("Save");
        assertTrue(field("Login Name").isInvalid());
        assertTrue(email().isInvalid());
        assertEquals(count, persons.count());
    }

    @Test
    void addChecksEachCcAddress() {
        String login = uniqueLogin();
        add(login);
        _setValue(field("Emails CC"), "a@example.com, bad");
        click("Save");
        assertTrue(field("Emails CC").isInvalid());
        // The message keeps the leading space, since only the comma separates the addresses.
        assertEquals("Invalid email ' bad' supplied.", field("Emails CC").getErrorMessage());
        assertNull(persons.findByLoginName(login));
    }

    @Test
    void addRefusesTakenLogin() {
        long count = persons.count();
        // "admin" exists in the default data and must stay unique.
        add("admin");
        click("Save");
        assertEquals(List.of("Login name is already taken."), notifications());
        assertEquals(count, persons.count());
    }

    @Test
    void updateSavesButKeepsTheLogin() {
        Person person = newPerson(Role.USER);
        openSettings();
        select(person.getLoginName());
        click("Update");
        // The login cannot be edited on update.
        assertFalse(field("Login Name").isEnabled());
        _setValue(field("First Name"), "Changed");
        click("Save");
        assertEquals("Changed", persons.findByLoginName(person.getLoginName()).getFirstName());
    }

    @Test
    void updateCannotTakeAdminFromYourself() {
        openSettings();
        select("admin");
        click("Update");
        // Admin is signed in, and SUPERVISOR alone would drop its own ADMIN role.
        roles(Role.SUPERVISOR);
        click("Save");
        assertEquals(List.of("You cannot remove ADMIN role from yourself."), notifications());
        assertTrue(persons.findByLoginName("admin").getRoles().contains(Role.ADMIN));
    }

    @Test
    void resetPasswordMailsTheNewOne() throws Exception {
        Person person = newPerson(Role.USER);
        openSettings();
        select(person.getLoginName());
        click("Reset password");
        assertMailedPassword(person);
    }

    @Test
    void deleteRemovesTheUser() {
        Person person = newPerson(Role.USER);
        openSettings();
        select(person.getLoginName());
        click("Delete");
        confirm();
        assertNull(persons.findByLoginName(person.getLoginName()));
    }

    @Test
    void signedInLoginWithoutPersonIsNoCurrentPerson() {
        // A signed-in login with no stored person yields an empty Optional rather than an error.
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken("deleted" + System.nanoTime(), null, List.of()));
        assertTrue(personService.getCurrentlyLoggedPerson().isEmpty());
    }

    @Test
    void deleteRefusesYourself() {
        openSettings();
        select("admin");
        click("Delete");
        confirm();
        assertEquals(List.of("You cannot delete yourself."), notifications());
        assertNotNull(persons.findByLoginName("admin"));
    }

    @Test
    void resetAllPasswordsMailsEveryone() {
        List<Person> all = new ArrayList<>();
        // Hashes by id, so the finally block can put every original password back.
        Map<Long, String> hashes = new HashMap<>();
        persons.findAll().forEach(p -> {
            all.add(p);
            hashes.put(p.getId(), p.getPasswordHash());
        });
        openSettings();
        try {
            click("Reset all password");
            confirm();
            assertEquals(all.size(), mail.getReceivedMessages().length);
            persons.findAll().forEach(p -> assertNotEquals(hashes.get(p.getId()), p.getPasswordHash()));
        } finally {
            // the default users keep their passwords for the other tests
            all.forEach(p -> p.setPasswordHash(hashes.get(p.getId())));
            persons.saveAll(all);
        }
    }
}
