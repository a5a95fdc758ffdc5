package com.welremex.ispe.ui.views.settings;

import static com.github.mvysny.kaributesting.v10.LocatorJ.*;
import static org.junit.jupiter.api.Assertions.*;

import com.github.mvysny.kaributesting.v10.MockVaadin;
import com.github.mvysny.kaributesting.v10.NotificationsKt;
import com.github.mvysny.kaributesting.v10.Routes;
import com.github.mvysny.kaributesting.v10.spring.MockSpringServlet;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.Text;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.textfield.TextField;
import com.welremex.ispe.db.entity.Parameters;
import com.welremex.ispe.db.entity.Person;
import com.welremex.ispe.db.entity.enumeration.MailServerType;
import com.welremex.ispe.db.repository.PersonRepository;
import com.welremex.ispe.service.*;
import com.welremex.ispe.shared.WelremexException;
import com.welremex.ispe.ui.common.ConfirmationDialog;
import com.welremex.ispe.ui.views.settings.mail.*;
import com.welremex.ispe.ui.views.settings.superuser.PasswordSettingsTab;
import com.welremex.ispe.util.Utils;

import java.net.ServerSocket;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * Not a UiTestBase: nobody signs in, and the tabs are taken as beans and added to a bare UI with
 * no routes.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.MOCK)
@ActiveProfiles("test")
class SettingsMailTest {
    @RegisterExtension
    static GreenMailExtension mail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort());

    @Autowired
    private ApplicationContext ctx;
    @Autowired
    private ParametersService parametersService;
    @Autowired
    private EmailService emailService;
    @Autowired
    private PersonRepository personRepository;

    /**
     * Only host, port and username are reset; server type and password keep whatever an earlier
     * test stored.
     */
    @BeforeEach
    void setUp() {
        Parameters p = parametersService.getParameters();
        p.setMailHost("localhost");
        p.setMailPort(mail.getSmtp().getPort());
        p.setMailUsername("");
        parametersService.update(p);
        MockVaadin.setup(UI::new, new MockSpringServlet(new Routes(), ctx, UI::new));
    }

    @AfterEach
    void tearDown() {
        MockVaadin.tearDown();
    }

    /**
     * The tab comes from the Spring context, so its services are the real ones. Adding it to the
     * current UI lets Karibu find its children.
     */
    private <T extends Component> T open(Class<T> tab) {
        T component = ctx.getBean(tab);
        UI.getCurrent().add(component);
        return component;
    }

    private TextField field(Component in, String caption) {
        return _get(in, TextField.class, s -> s.withCaption(caption));
    }

    private void click(Component in, String text) {
        _click(_get(in, Button.class, s -> s.withText(text)));
    }

    /**
     * Fills host and port without saving; the caller clicks Save or Test.
     */
    private MailSettingsTab mailTab(String host, String port) {
        MailSettingsTab tab = open(MailSettingsTab.class);
        _setValue(field(tab, "SMTP host"), host);
        _setValue(field(tab, "SMTP port"), port);
        return tab;
    }

    /**
     * Takes the first non-blank run after "Password: ". The cast needs a single-part text message.
     */
    private static String password(MimeMessage message) throws Exception {
        Matcher m = Pattern.compile("Password: (\\S+)").matcher((String) message.getContent());
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    void mailTabSavesAndReloads() {
        // A host unique to this run, so the reloaded value can only come from this save.
        String host = "smtp" + System.nanoTime() + ".test";
        click(mailTab(host, "2525"), "Save");
        MailSettingsTab reloaded = open(MailSettingsTab.class);
        assertEquals(host, field(reloaded, "SMTP host").getValue());
        assertEquals("2525", field(reloaded, "SMTP port").getValue());
    }

    @Test
    void mailTabLoadsServerWithoutCredentials() {
        Parameters p = parametersService.getParameters();
        p.setMailServerType(MailServerType.SMTP);
        // Null credentials in storage must show as an empty Username field.
        p.setMailUsername(null);
        p.setMailPaassword(null);
        parametersService.update(p);
        assertEquals("", field(open(MailSettingsTab.class), "Username").getValue());
    }

    @Test
    void mailTabRefusesNonNumericPort() {
        // Read before saving, so the last assertion shows the refused save wrote nothing.
        String host = parametersService.getParameters().getMailHost();
        click(mailTab("other.test", "25a"), "Save");
        // The notification is only listed after a client roundtrip.
        MockVaadin.clientRoundtrip();
        Notification n = NotificationsKt.getNotifications().get(0);
        assertEquals("SMTP port must be a number.", _get(n, Text.class).getText());
        assertEquals(host, parametersService.getParameters().getMailHost());
    }

    @Test
    void mailTabTestSendsMessage() {
        click(mailTab("localhost", "" + mail.getSmtp().getPort()), "Test");
        TestEmailDialog dialog = _get(TestEmailDialog.class);
        _setValue(field(dialog, "Your email"), "tester@ispe.test");
        click(dialog, "Send test email message");
        assertEquals(1, mail.getReceivedMessagesForDomain("tester@ispe.test").length);
    }

    @Test
    void passwordTabSavesRulesAndMailsEveryUser() throws Exception {
        // The length differs from run to run, so a value left by an earlier run cannot pass the
        // assertion.
        String length = "" + (20 + System.nanoTime() % 20);
        // Entered by position, so this order must follow the order of the tab's text fields.
        String[] rules = {"3", "8", length, "2", "3", "2"};
        PasswordSettingsTab tab = open(PasswordSettingsTab.class);
        List<TextField> fields = _find(tab, TextField.class);
        for (int i = 0; i < rules.length; i++) {
            _setValue(fields.get(i), rules[i]);
        }
        // Snapshot of every person and hash before the save, which mails everyone a new password.
        // It is restored in finally even if the save fails.
        List<Person> users = Utils.toList(personRepository.findAll());
        try {
            click(tab, "Save");
            click(_get(ConfirmationDialog.class), "Yes");
        } finally {
            personRepository.saveAll(users); // the other tests sign in with the old passwords
        }
        Parameters p = parametersService.getParameters();
        assertEquals(length, "" + p.getSuperUserPwdMinLength());
        MimeMessage[] messages = mail.getReceivedMessages();
        // One message for each person in the snapshot.
        assertEquals(users.size(), messages.length);
        for (MimeMessage message : messages) {
            PasswordServiceTest.assertMeets(password(message), p);
        }
    }

    @Test
    void passwordTabRefusesNegativeRule() {
        PasswordSettingsTab tab = open(PasswordSettingsTab.class);
        // Only the first rule is negative; the rest keep their loaded values.
        _setValue(_find(tab, TextField.class).get(0), "-1");
        click(tab, "Save");
        // No confirmation dialog means the save stopped before asking.
        _assertNone(ConfirmationDialog.class);
    }

    @Test
    void sendToUnreachableServerThrows() throws Exception {
        Parameters p = new Parameters();
        p.setMailHost("localhost");
        // Port 0 gets a free port. Closing the socket leaves that port with no listener, so the
        // send is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            p.setMailPort(closed.getLocalPort());
        }
        WelremexException e = assertThrows(WelremexException.class,
                () -> emailService.sendTestMail(p, "nobody@ispe.test"));
        // The error must name the recipient.
        assertTrue(e.getMessage().contains("nobody@ispe.test"), e.getMessage());
    }

    @Test
    void signsInToMailServerWhenUsernameIsSet() {
        // The same Parameters object is tried with a wrong and then the right password, so only
        // the password decides the outcome.
        mail.setUser("ispe@ispe.test", "secret");
        Parameters p = new Parameters();
        p.setMailHost("localhost");
        p.setMailPort(mail.getSmtp().getPort());
        p.setMailUsername("ispe@ispe.test");
        p.setMailPaassword("wrong");
        assertThrows(WelremexException.class, () -> emailService.sendTestMail(p, "to@ispe.test"));
        p.setMailPaassword("secret");
        emailService.sendTestMail(p, "to@ispe.test");
        assertEquals(1, mail.getReceivedMessagesForDomain("to@ispe.test").length);
    }
}
