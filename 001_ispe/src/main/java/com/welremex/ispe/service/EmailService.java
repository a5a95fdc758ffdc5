package com.welremex.ispe.service;

import com.welremex.ispe.db.entity.Parameters;
import com.welremex.ispe.db.entity.Person;
import com.welremex.ispe.db.entity.SuperUserCredentials;
import com.welremex.ispe.db.entity.SuperUserRequest;
import com.welremex.ispe.shared.WelremexException;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.MailException;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.stereotype.Service;

/**
 * Sends plain-text emails through the SMTP server stored in Parameters
 */
@Service
public class EmailService {
    private static final Logger log = LoggerFactory.getLogger(EmailService.class);

    private static final String TIMEOUT_MILLIS = "30000";

    @Autowired
    private ParametersService parametersService;

    public void sendCredentials(Person person, CharSequence password) {
        send(parametersService.getParameters(), person.getEmail(), "ISPE: your new account",
                credentialsText(person, password, "an ISPE account was created for you."));
    }

    public void sendResetedCredentials(Person person, CharSequence password) {
        send(parametersService.getParameters(), person.getEmail(), "ISPE: your password was reset",
                credentialsText(person, password, "your ISPE password was reset."));
    }

    public void sendNewSuperUserUsageEmail(Person person) {
        send(parametersService.getParameters(), person.getEmail(), "ISPE: super user usage waits for approval",
                "Hello " + person.getFullname() + ",\n\n" + newSuperUserUsageText());
    }

    public void sendNewSuperUserUsageCcEmail(String email) {
        send(parametersService.getParameters(), email, "ISPE: super user usage waits for approval",
                "Hello,\n\n" + newSuperUserUsageText());
    }

    public void sendCredentials(SuperUserRequest request) {
        Person person = request.getPerson();
        SuperUserCredentials credentials = request.getCredentials();
        send(parametersService.getParameters(), person.getEmail(), "ISPE: your super user",
                "Hello " + person.getFullname() + ",\n\n"
                        + "your super user was created.\n\n"
                        + "SAP system: " + request.getSapSystem().getDestination() + "\n"
                        + "Login name: " + credentials.getLoginName() + "\n"
                        + "Password: " + credentials.getPassword() + "\n");
    }

    public void sendTestMail(Parameters parameters, String email) {
        send(parameters, email, "ISPE: test message",
                "This is a test message from ISPE. The email server settings work.\n");
    }

    private String credentialsText(Person person, CharSequence password, String what) {
        return "Hello " + person.getFullname() + ",\n\n" + what + "\n\n"
                + "Login name: " + person.getLoginName() + "\n"
                + "Password: " + password + "\n";
    }

    private String newSuperUserUsageText() {
        return "a super user was used and its usage waits for your approval in ISPE.\n";
    }

    private void send(Parameters parameters, String to, String subject, String text) {
        JavaMailSenderImpl sender = new JavaMailSenderImpl();
        sender.setHost(parameters.getMailHost());
        if (parameters.getMailPort() != null) {
            sender.setPort(parameters.getMailPort());
        }

        Properties properties = sender.getJavaMailProperties();
        properties.setProperty("mail.smtp.connectiontimeout", TIMEOUT_MILLIS);
        properties.setProperty("mail.smtp.timeout", TIMEOUT_MILLIS);
        properties.setProperty("mail.smtp.writetimeout", TIMEOUT_MILLIS);

        String username = parameters.getMailUsername();
        boolean authenticate = username != null && !username.isEmpty();
        if (authenticate) {
            sender.setUsername(username);
            sender.setPassword(parameters.getMailPaassword());
            properties.setProperty("mail.smtp.auth", "true");
            properties.setProperty("mail.smtp.starttls.enable", "true");
        }

        SimpleMailMessage message = new SimpleMailMessage();
        message.setFrom(authenticate && username.contains("@") ? username : "ispe@localhost");
        message.setTo(to);
        message.setSubject(subject);
        message.setText(text);

        try {
            sender.send(message);
            log.info("Email '{}' sent to '{}'", subject, to);
        } catch (MailException e) {
            throw new WelremexException("Email to '" + to + "' could not be sent through '"
                    + parameters.getMailHost() + ":" + sender.getPort() + "': " + e.getMessage(), e);
        }
    }
}
