/*
 * Manages application user accounts. It creates accounts with an encoded password and an optional
 * credentials email, updates and deletes them under guards tied to the signed-in user, resets
 * passwords and emails supervisors. The signed-in user is looked up each time by matching the
 * Spring Security authentication name against login names. When no person is found, audit log
 * lines name SYSTEM_PROCESS as the actor. Guard failures are thrown as the nested unchecked
 * exceptions before any save or delete takes place.
 */
package com.welremex.ispe.service;

import com.welremex.ispe.db.entity.Person;
import com.welremex.ispe.db.entity.enumeration.Role;
import com.welremex.ispe.db.repository.PersonRepository;

import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

@Service
public class PersonService {
    private static final Logger log = LoggerFactory.getLogger(PersonService.class);

    /**
     * Actor name written into audit log lines when getCurrentlyLoggedPerson yields no person, for
     * example when no authentication is present.
     */
    public static final String SYSTEM_PROCESS = "SYSTEM_PROCESS";

    @Autowired
    private PersonRepository personRepository;
    @Autowired
    private PasswordEncoder passwordEncoder;
    @Autowired
    private PasswordService passwordService;
    @Autowired
    private EmailService emailService;

    /**
     * Thrown by create when a stored person already has the requested login name.
     */
    public static class LoginAlreadyTakenException extends RuntimeException {
    }

    /**
     * Thrown by delete when the target has the same id as the signed-in person.
     */
    public static class DeleteYourselfException extends RuntimeException {
    }

    /**
     * Thrown by update when the incoming login name differs from the stored one, so update can
     * never rename a login.
     */
    public static class LoginChangedException extends RuntimeException {
    }

    /**
     * Thrown by update when the signed-in person saves their own record without the ADMIN role, so
     * an admin cannot demote themselves.
     */
    public static class AdminRoleRemovedException extends RuntimeException {
    }

    /**
     * Uses a generated password, so the only way the new user learns it is the credentials email,
     * which this overload always sends.
     */
    public Person create(Person person) {
        CharSequence password = passwordService.generatePassword();
        return create(person, password, true);
    }

    /**
     * Only the encoded hash is set on the entity. The plain password leaves this method only
     * through the email, and only when sendEmail is true.
     */
    public Person create(Person person, CharSequence password, boolean sendEmail) {
        if (personRepository.findByLoginName(person.getLoginName()) != null) {
            throw new LoginAlreadyTakenException();
        }

        person.setPasswordHash(passwordEncoder.encode(password));

        String creator = getCurrentlyLoggedPerson()
                .map(Person::getLoginName)
                .orElse(SYSTEM_PROCESS);
        log.info("Admin '{}' created user '{}'", creator, person.getLoginName());

        if (sendEmail) {
            emailService.sendCredentials(person, password);
        }

        return personRepository.save(person);
    }

    public Person update(Person person) {
        // load old person before actually updating
        Person oldPerson = personRepository.findById(person.getId()).get();
        Optional<Person> loggedPerson = getCurrentlyLoggedPerson();

        if (!person.getLoginName().equals(oldPerson.getLoginName())) {
            throw new LoginChangedException();
        }

        // Compared by id through Objects.equals, so a null id on either side simply fails the
        // match instead of throwing.
        if ((loggedPerson.isPresent()) && (Objects.equals(person.getId(), loggedPerson.get().getId()))) {
            // editing the currently logged in user
            if (!person.getRoles().contains(Role.ADMIN)) {
                throw new AdminRoleRemovedException();
            }
        }

        String creator = getCurrentlyLoggedPerson()
                .map(Person::getLoginName)
                .orElse(SYSTEM_PROCESS);
        log.info("Admin '{}' updated user '{}'", creator, person.getLoginName());

        return personRepository.save(person);
    }

    public void delete(Person person) {
        Optional<Person> loggedPerson = getCurrentlyLoggedPerson();

        if ((loggedPerson.isPresent()) && (Objects.equals(person.getId(), loggedPerson.get().getId()))) {
            // deleting the currently logged in user
            throw new DeleteYourselfException();
        }

        // The audit line is written only after the repository delete returns, so a failing delete
        // leaves no log entry.
        personRepository.delete(person);

        String creator = getCurrentlyLoggedPerson()
                .map(Person::getLoginName)
                .orElse(SYSTEM_PROCESS);
        log.info("Admin '{}' deleted user '{}'", creator, person.getLoginName());
    }

    /**
     * Returns empty both when the security context holds no authentication and when no person has
     * the authentication name as login name.
     */
    public Optional<Person> getCurrentlyLoggedPerson() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication == null) return Optional.empty();
        return Optional.ofNullable(personRepository.findByLoginName(authentication.getName()));
    }

    public void resetPassword(Person person) {
        CharSequence newPassword = passwordService.generatePassword();
        person.setPasswordHash(passwordEncoder.encode(newPassword));

        String creator = getCurrentlyLoggedPerson()
                .map(Person::getLoginName)
                .orElse(SYSTEM_PROCESS);
        log.info("Admin '{}' rested password for user '{}'", creator, person.getLoginName());

        emailService.sendResetedCredentials(person, newPassword);
        personRepository.save(person);
    }

    public void resetAllPasswords() {
        String creator = getCurrentlyLoggedPerson()
                .map(Person::getLoginName)
                .orElse(SYSTEM_PROCESS);
        log.info("Admin '{}' is reseting passwords for all users", creator);

        // Calls resetPassword on every stored person, including the signed-in admin, so each one
        // gets a new password and an email.
        personRepository.findAll().forEach(this::resetPassword);
    }

    public void notifySupervisorsAboutNewSuperUser() {
        // Supervisors are matched by the enum constant's name string. Each one gets the notice
        // first, then any cc addresses.
        Iterable<Person> supervisors = personRepository.findAllByRole(Role.SUPERVISOR.name());
        for (Person s: supervisors) {
            emailService.sendNewSuperUserUsageEmail(s);

            // Skipping a blank list matters because splitting an empty string yields one empty
            // entry, which would otherwise be sent as an address.
            if (s.getEmailsCc().trim().isEmpty()) {
                continue;
            }

            // Entries are trimmed, so a list such as "first, second" yields two cc emails.
            for (String ccEmail: s.getEmailsCc().split(",")) {
                emailService.sendNewSuperUserUsageCcEmail(ccEmail.trim());
            }
        }
    }
}
