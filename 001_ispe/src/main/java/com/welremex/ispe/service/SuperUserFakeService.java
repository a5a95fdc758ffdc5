/*
 * Seeds demo data when the presentation profile is active: it creates super-user requests for one
 * system and person, starts an Activiti superUserProcess for each, attaches random SAP logs from
 * SapService and moves each process past its first task. createFakeSUrequests then drives a random
 * share of them through approve, reject or clarification on SuperUserService. Finally it has the
 * repository spread process start dates over daysBack. Class-level @Transactional puts each public
 * call in one transaction.
 */
package com.welremex.ispe.service;

import com.welremex.ispe.db.entity.Person;
import com.welremex.ispe.db.entity.SapLog;
import com.welremex.ispe.db.entity.SapSystem;
import com.welremex.ispe.db.entity.SuperUserCredentials;
import com.welremex.ispe.db.entity.SuperUserRequest;
import com.welremex.ispe.db.repository.FakeSuperUserRequestRepository;
import com.welremex.ispe.db.repository.SapLogRepository;
import com.welremex.ispe.db.repository.SuperUserRequestRepository;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.transaction.Transactional;

import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.task.Task;
import org.activiti.engine.task.TaskQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Profile("presentation")
@Transactional
@Service
public class SuperUserFakeService {

    private static Logger log = LoggerFactory.getLogger(SuperUserFakeService.class);

    private static final String ACTIVITI_SUPER_USER_PROCESS = "superUserProcess";
    private static final String ACTIVITI_SUPER_USER_REQUEST_ID = "superUserRequestID";

    @Autowired
    private SuperUserRequestRepository requestRepository;
    @Autowired
    private SapLogRepository sapLogRepository;

    @Autowired
    RuntimeService runtimeService;
    @Autowired
    TaskService taskService;
    @Autowired
    SuperUserService superUserService;
    @Autowired
    FakeSuperUserRequestRepository fakeSuperUserRequestRepository;
    @Autowired
    SapService sapService;

    /**
     * Both bounds are inclusive: random(1, 12) returns 1 to 12, hence max + 1 for nextInt's
     * exclusive upper bound.
     */
    private int random(int min, int max) {
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }

    public void createFakeSUrequests(SapSystem system, Person person, int number, int daysBack) {
        log.info("Creation of fake SUs started.");
        for (int i = 0; i < number; i++) {
            SuperUserRequest request = createFakeSUrequest(system, person);
            // createFakeSUrequest has already saved the request, so this date is only stored by
            // the extra save that follows.
            request.setCreated(new Date());
            requestRepository.save(request);

            // Values 10 to 12, about 25%, trigger no action and leave the request waiting at the
            // task reached in createFakeSUrequest.
            int chance = random(1, 12);
            if (chance <= 6) {          // ~ 50%
                superUserService.approve(request);
            } else if (chance <= 7) {   // ~ 8%
                superUserService.reject(request);
            } else if (chance <= 9) {   // ~ 17%
                superUserService.askForClarification(request, "Fake clarification request comment");
            }
        }

        log.info("Fake SUs created.");
        // Runs once after the loop, when every request and its process already exist.
        randomizeStartDates(daysBack);
    }

    private void randomizeStartDates(int daysBack) {
        log.info("Randomizing SU processes start dates");
        fakeSuperUserRequestRepository.changeRandomlyProcessStartDays(daysBack);
        log.info("SU processes start dates randomization finished");
    }

    public SuperUserRequest createFakeSUrequest(SapSystem system, Person person) {
        SuperUserRequest request = new SuperUserRequest();
        request.setTicketReference("#456456456");
        request.setReason("Reason fro request");
        request.setSapSystem(system);
        request.setPerson(person);

        SuperUserCredentials credentials = new SuperUserCredentials();
        credentials.setPassword("foo");
        credentials.setLoginName("bar");
        request.setCredentials(credentials);

        // Saved first so that the generated id exists; that id is the process variable the later
        // task queries match on.
        request = requestRepository.save(request);

        // start SU process
        Map<String, Object> variables = new HashMap<>();
        variables.put(ACTIVITI_SUPER_USER_REQUEST_ID, request.getId());
        runtimeService.startProcessInstanceByKey(
                ACTIVITI_SUPER_USER_PROCESS,
                variables);

        List<SapLog> logs = sapService.getSapLogs(request);
        // The lambda needs an effectively final copy because request is reassigned above.
        SuperUserRequest logsRequest = request;
        logs.forEach(l -> l.setSuperUserRequest(logsRequest));

        sapLogRepository.saveAll(logs);
        request.setSapLogs(logs);
        requestRepository.save(request);

        // singleResult expects exactly one open task in this process definition for this request
        // id, which ties the query to the instance started above.
        Task task = taskService.createTaskQuery()
                .processDefinitionKey(ACTIVITI_SUPER_USER_PROCESS)
                .processVariableValueEquals(ACTIVITI_SUPER_USER_REQUEST_ID, request.getId())
                .singleResult();
        request.setCurrentTaskId(task.getId());

        // Completes the first task and looks up the next one, so the returned request points at
        // the task the process now waits on.
        taskService.complete(request.getCurrentTaskId());
        task = taskService.createTaskQuery()
                .processDefinitionKey(ACTIVITI_SUPER_USER_PROCESS)
                .processVariableValueEquals(ACTIVITI_SUPER_USER_REQUEST_ID, request.getId())
                .singleResult();
        request.setCurrentTaskId(task.getId());

        return request;
    }
}
