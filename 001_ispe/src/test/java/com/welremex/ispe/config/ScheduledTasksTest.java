package com.welremex.ispe.config;

import static com.welremex.ispe.model.superuser.SuperUserRequestState.*;
import static com.welremex.ispe.service.SuperUserWorkflowTest.ids;
import static com.welremex.ispe.service.SuperUserWorkflowTest.request;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.verify;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.welremex.ispe.db.entity.Parameters;
import com.welremex.ispe.db.entity.Person;
import com.welremex.ispe.db.entity.SuperUserRequest;
import com.welremex.ispe.db.entity.enumeration.Role;
import com.welremex.ispe.db.repository.PersonRepository;
import com.welremex.ispe.db.repository.SuperUserRequestRepository;
import com.welremex.ispe.service.ParametersService;
import com.welremex.ispe.service.SapService;
import com.welremex.ispe.service.SuperUserService;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.test.context.ActiveProfiles;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.MOCK)
@ActiveProfiles("test")
class ScheduledTasksTest {
    @RegisterExtension
    static GreenMailExtension mail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort());

    @SpyBean
    private SapService sapService;
    @Autowired
    private ApplicationContext ctx;
    @Autowired
    private ScheduledTasks scheduledTasks;
    @Autowired
    private SuperUserService service;
    @Autowired
    private SuperUserRequestRepository requestRepository;
    @Autowired
    private PersonRepository personRepository;

    /**
     * Moves creation two minutes back so that the scheduled task treats the request as old enough.
     * A request created just now, like fresh, is left NEW.
     */
    private SuperUserRequest createdTwoMinutesAgo() {
        SuperUserRequest r = request(ctx, false);
        r.getCredentials().setCreated(new Date(System.currentTimeMillis() - 120_000));
        return requestRepository.save(r);
    }

    @Test
    void usedSuperUserIsDeletedAndSupervisorsMailedLoggedInOrFreshStaysNew() throws Exception {
        // the run at the context's start goes first
        ctx.getBean(ThreadPoolTaskScheduler.class).submit(() -> { }).get();
        // Points mail at GreenMail's dynamic SMTP port and clears the username, so the task's
        // mails land in this test's inbox.
        ParametersService parameters = ctx.getBean(ParametersService.class);
        Parameters p = parameters.getParameters();
        p.setMailHost("localhost");
        p.setMailPort(mail.getSmtp().getPort());
        p.setMailUsername(null);
        parameters.update(p);
        // Guarded because the database outlives a single test; a second save of the same login is
        // avoided.
        if (personRepository.findByLoginName("wf-sv") == null) {
            Person s = new Person();
            s.setLoginName("wf-sv");
            s.setEmail("wf-sv@ispe.test");
            s.setEmailsCc("wf-cc1@ispe.test, wf-cc2@ispe.test");
            s.setRoles(Set.of(Role.SUPERVISOR));
            personRepository.save(s);
        }
        SuperUserRequest used = createdTwoMinutesAgo();
        SuperUserRequest loggedIn = createdTwoMinutesAgo();
        SuperUserRequest fresh = request(ctx, false);
        // Only the loggedIn request reports an open SAP session. The spy calls the real SapService
        // for every other request.
        doReturn(true).when(sapService).isSuperUserLoggedIn(argThat(r -> r.getId().equals(loggedIn.getId())));

        scheduledTasks.deleteUsedSuperUsers();

        // Only the request with no open session is deleted on SAP. It turns USED with its SAP logs
        // stored, while the other two stay NEW.
        verify(sapService).deleteSuperUserFromSap(argThat(r -> r.getId().equals(used.getId())));
        assertTrue(ids(service.findByStatus(USED)).contains(used.getId()));
        assertFalse(requestRepository.findById(used.getId()).get().getSapLogs().isEmpty());
        assertTrue(ids(service.findByStatus(NEW)).containsAll(List.of(loggedIn.getId(), fresh.getId())));

        // The admin, the supervisor and both CC addresses must each have received at least one
        // mail. The address is the failure message.
        Set.of("admin@admin.com", "wf-sv@ispe.test", "wf-cc1@ispe.test", "wf-cc2@ispe.test")
                .forEach(to -> assertTrue(mail.getReceivedMessagesForDomain(to).length > 0, to));
    }
}
