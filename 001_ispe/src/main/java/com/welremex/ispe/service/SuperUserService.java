/*
 * Manages temporary SAP superuser requests by pairing each stored request with an Activiti
 * "superUserProcess" instance whose "superUserRequestID" variable holds the request's repository
 * id. Creating a request makes SAP credentials and starts the process; approve, reject,
 * askForClarification and clarify set the process variables and complete the request's current
 * task. Open states are found through active tasks and finished outcomes through historic
 * instances filtered by the "approved" variable. The action methods need currentTaskId, which only
 * the task-based finders set. A cleanup routine deletes SAP superusers no longer logged in, and
 * statistics bucket process instances by day, week or month.
 */
package com.welremex.ispe.service;

import com.welremex.ispe.db.entity.Person;
import com.welremex.ispe.db.entity.SapLog;
import com.welremex.ispe.db.entity.SuperUserComment;
import com.welremex.ispe.db.entity.SuperUserCredentials;
import com.welremex.ispe.db.entity.SuperUserRequest;
import com.welremex.ispe.db.repository.SapLogRepository;
import com.welremex.ispe.db.repository.SuperUserRequestRepository;
import com.welremex.ispe.model.superuser.SuperUserRequestState;
import com.welremex.ispe.model.superuser.TimePeriod;
import com.welremex.ispe.util.Time;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjuster;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.transaction.Transactional;

import org.activiti.engine.HistoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.task.Task;
import org.activiti.engine.task.TaskQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Transactional
public class SuperUserService {

    private static final Logger log = LoggerFactory.getLogger(SuperUserService.class);
    /**
     * Each query and variable write below uses these strings, so they must match the process key
     * and variable names in the deployed process definition.
     */
    private static final String ACTIVITI_SUPER_USER_PROCESS = "superUserProcess";
    private static final String ACTIVITI_SUPER_USER_REQUEST_ID = "superUserRequestID";
    private static final String ACTIVITI_NEEDS_CLARIFICATION = "needsClarification";
    private static final String ACTIVITI_APPROVED = "approved";

    @Autowired private SapService sapService;

    @Autowired private EmailService emailService;

    @Autowired private SuperUserRequestRepository requestRepository;

    @Autowired private SapLogRepository sapLogRepository;

    @Autowired private RuntimeService runtimeService;

    @Autowired private TaskService taskService;

    @Autowired private HistoryService historyService;

    @Autowired private PersonService personService;

    @Autowired private LicenseService licenseService;

    /**
     * Uses a cutoff of one minute ago and checks each request still waiting in the NEW task.
     * Catching per request means one failing SAP call is logged and the rest of the loop still
     * runs.
     */
    public void deleteUsedSuperUsers() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, -1);
        Date limit = calendar.getTime();
        for (SuperUserRequest request : findByStatus(SuperUserRequestState.NEW)) {
            try {
                deleteSapSuperUserIfNotLoggedIn(request, limit);
            } catch (Exception e) {
                log.error("Error during scheduled task (delete used super users)", e);
            }
        }
    }

    /**
     * Credentials created after the cutoff are less than a minute old and are left alone, as are
     * users still logged in. Otherwise the SAP user is deleted, the SAP logs are stored against
     * the request, and the current task is completed, which the log records as the move to USED.
     * currentTaskId is set because callers obtain the request through findByStatus.
     */
    private void deleteSapSuperUserIfNotLoggedIn(SuperUserRequest request, Date limit) {
        if (request.getCredentials().getCreated().after(limit)) {
            return;
        }
        if (sapService.isSuperUserLoggedIn(request)) {
            return;
        }

        sapService.deleteSuperUserFromSap(request);
        List<SapLog> logs = sapService.getSapLogs(request);
        // Each log gets its owning request before saveAll, so the stored rows point at this
        // request and are not saved unlinked.
        logs.forEach(l -> l.setSuperUserRequest(request));
        sapLogRepository.saveAll(logs);
        request.setSapLogs(logs);
        requestRepository.save(request);
        taskService.complete(request.getCurrentTaskId());
        log.info("SuperUserRequest's (id:'{}') status changed to USED", request.getId());
        personService.notifySupervisorsAboutNewSuperUser();
    }

    /**
     * Fails early if the license is invalid. The first save gives the request its id before SAP
     * credentials are created. The second save stores the credentials, and its returned entity is
     * the one whose id goes into the process variable. If createSuperUser throws, no process is
     * started and no email is sent.
     */
    public SuperUserCredentials requestSuperUser(SuperUserRequest request) throws SapService.SapUserExistsException {
        licenseService.throwExceptionIfLicenseNotValid();
        request = requestRepository.save(request);
        SuperUserCredentials credentials = sapService.createSuperUser(request);
        request.setCredentials(credentials);
        request = requestRepository.save(request);

        Map<String, Object> variables = new HashMap<String, Object>();
        variables.put(ACTIVITI_SUPER_USER_REQUEST_ID, request.getId());
        runtimeService.startProcessInstanceByKey(ACTIVITI_SUPER_USER_PROCESS, variables);
        emailService.sendCredentials(request);
        return credentials;
    }

    /**
     * Writes both flags on the task's execution before completing it, so a needsClarification
     * value left at true by an earlier clarification round cannot steer the process. The request
     * must carry a currentTaskId that still names an open task.
     */
    public void approve(SuperUserRequest request) {
        Task task = taskService.createTaskQuery().taskId(request.getCurrentTaskId()).singleResult();
        runtimeService.setVariable(task.getExecutionId(), ACTIVITI_APPROVED, true);
        runtimeService.setVariable(task.getExecutionId(), ACTIVITI_NEEDS_CLARIFICATION, false);
        taskService.complete(request.getCurrentTaskId());
        requestRepository.save(request);
    }

    /**
     * Same steps as approve but with approved set to false, so the finished process is later
     * counted and listed as USAGE_REJECTED.
     */
    public void reject(SuperUserRequest request) {
        Task task = taskService.createTaskQuery().taskId(request.getCurrentTaskId()).singleResult();
        runtimeService.setVariable(task.getExecutionId(), ACTIVITI_APPROVED, false);
        runtimeService.setVariable(task.getExecutionId(), ACTIVITI_NEEDS_CLARIFICATION, false);
        taskService.complete(request.getCurrentTaskId());
        requestRepository.save(request);
    }

    /**
     * The comment is stored before the task is completed, and no further save happens afterwards.
     * The flags approved=false and needsClarification=true are what the process sees when this
     * task ends.
     */
    public void askForClarification(SuperUserRequest request, String comment) {
        addComment(request, comment);
        Task task = taskService.createTaskQuery().taskId(request.getCurrentTaskId()).singleResult();
        runtimeService.setVariable(task.getExecutionId(), ACTIVITI_APPROVED, false);
        runtimeService.setVariable(task.getExecutionId(), ACTIVITI_NEEDS_CLARIFICATION, true);
        taskService.complete(request.getCurrentTaskId());
    }

    /**
     * Completes the task without touching any variable, so the flags remain as the last action set
     * them.
     */
    public void clarify(SuperUserRequest request, String comment) {
        addComment(request, comment);
        taskService.complete(request.getCurrentTaskId());
    }

    /**
     * The author is the logged-in person. The Optional is opened with get, so this throws when
     * nobody is logged in. The request is saved right away so the comment persists even before the
     * task is completed.
     */
    private void addComment(SuperUserRequest request, String commentText) {
        SuperUserComment comment = new SuperUserComment();
        comment.setComment(commentText);
        comment.setPerson(personService.getCurrentlyLoggedPerson().get());
        request.addComment(comment);
        requestRepository.save(request);
    }

    public Iterable<SuperUserRequest> findByStatusAndCurrentUser(SuperUserRequestState status) {
        return findByStatusAndPerson(status, personService.getCurrentlyLoggedPerson().get());
    }

    /**
     * Loads every request in the state and filters in memory by comparing person ids with equals,
     * not by entity identity.
     */
    public Iterable<SuperUserRequest> findByStatusAndPerson(SuperUserRequestState status, Person person) {
        ArrayList<SuperUserRequest> requests = new ArrayList<>();
        for (SuperUserRequest r : findByStatus(status)) {
            if (r.getPerson().getId().equals(person.getId())) {
                requests.add(r);
            }
        }
        return requests;
    }

    /**
     * USAGE_APPROVED and USAGE_REJECTED are outcomes of finished processes, found by the approved
     * variable. Every other state is looked up as an active task whose key comes from the state.
     * Only the task-based results carry a currentTaskId.
     */
    public Iterable<SuperUserRequest> findByStatus(SuperUserRequestState status) {
        switch (status) {
            case USAGE_APPROVED:
                return findByActivitiVariable(true);
            case USAGE_REJECTED:
                return findByActivitiVariable(false);
            default:
                return findByActivitiTask(status);
        }
    }

    /**
     * includeProcessVariables is required because toSuperUserRequests reads the request id from
     * each instance's variables.
     */
    private Iterable<SuperUserRequest> findByActivitiVariable(boolean approved) {
        List<HistoricProcessInstance> processes = historyService.createHistoricProcessInstanceQuery()
                .processDefinitionKey(ACTIVITI_SUPER_USER_PROCESS)
                .variableValueEquals(ACTIVITI_APPROVED, approved)
                .finished()
                .includeProcessVariables()
                .list();
        return toSuperUserRequests(processes);

    }

    /**
     * Reads the request id from the execution's runtime variable and records the task id on the
     * entity, so that approve or reject can complete exactly this task. A missing entity makes
     * findById().get() throw.
     */
    private Iterable<SuperUserRequest> findByActivitiTask(SuperUserRequestState status) {
        List<Task> tasks = taskService.createTaskQuery()
                .processDefinitionKey(ACTIVITI_SUPER_USER_PROCESS)
                .taskDefinitionKey(status.getActivitiTaskKey())
                .list();
        ArrayList<SuperUserRequest> requests = new ArrayList<SuperUserRequest>();
        for (Task task : tasks) {
            Long id = (Long) runtimeService.getVariable(task.getExecutionId(), ACTIVITI_SUPER_USER_REQUEST_ID);
            SuperUserRequest request = requestRepository.findById(id).get();
            request.setCurrentTaskId(task.getId());
            requests.add(request);
        }
        return requests;
    }


    /**
     * Per-state tally for one time bucket, with from and to filled in by getStatsGroupedBy. A
     * state never added reads as 0.
     */
    public static class ProcessCounts {

        private final Map<SuperUserRequestState, Integer> counts = new HashMap<>();
        public LocalDateTime from;
        public LocalDateTime to;

        public Integer get(SuperUserRequestState state) {
            return counts.getOrDefault(state, 0);
        }

        /**
         * Adds to the existing count rather than replacing it, so repeated calls for one state
         * accumulate.
         */
        public void add(SuperUserRequestState status, Integer number) {
            Integer current = counts.getOrDefault(status, 0);
            counts.put(status, current + number);
        }
    }

    /**
     * Starts periodsBack periods before the end of the current period and walks forward, each
     * bucket's to becoming the next bucket's from. Example: DAY with 3 gives (D-3 end, D-2 end],
     * (D-2 end, D-1 end], (D-1 end, D end], where D is today. A value of 0 gives an empty list.
     */
    public List<ProcessCounts> getStatsGroupedBy(TimePeriod period, int periodsBack) {
        ArrayList<ProcessCounts> counts = new ArrayList<>();
        LocalDateTime from = getFromLocalDateTime(period, periodsBack);
        LocalDateTime to = addTimePeriod(from, period);

        for (int i = 0; i < periodsBack; i++) {
            ProcessCounts processCounts = getProcessCounts(from, to);
            processCounts.from = from;
            processCounts.to = to;
            counts.add(processCounts);
            from = to;
            to = addTimePeriod(from, period);
        }

        return counts;
    }

    /**
     * Bucket edges sit at the last instant of a day. WEEK first moves to the coming Sunday, or to
     * today if it is Sunday. For MONTH, the lastDayOfMonth adjustment is applied again after
     * minusMonths: for example, April 30 minus one month is March 30, which is moved to March 31.
     */
    private LocalDateTime getFromLocalDateTime(TimePeriod period, int periodsBack) {
        LocalDateTime endOfToday = LocalDate.now().atTime(LocalTime.MAX);
        switch (period) {
            case DAY:
                return endOfToday.minusDays(periodsBack);
            case WEEK:
                TemporalAdjuster lastDayOfWeek = TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY);
                LocalDateTime endOfWeek = endOfToday.with(lastDayOfWeek);
                return endOfWeek.minusWeeks(periodsBack);
            case MONTH:
                LocalDateTime endOfMonth = endOfToday.with(TemporalAdjusters.lastDayOfMonth());
                return endOfMonth.minusMonths(periodsBack).with(TemporalAdjusters.lastDayOfMonth());
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * For MONTH, plusMonths keeps the day number, so the result is pushed to the month's end. For
     * example, February 28 plus one month is March 28, which becomes March 31.
     */
    private LocalDateTime addTimePeriod(LocalDateTime date, TimePeriod period) {
        switch (period) {
            case DAY:
                return date.plusDays(1);
            case WEEK:
                return date.plusWeeks(1);
            case MONTH:
                return date.plusMonths(1).with(TemporalAdjusters.lastDayOfMonth());
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Converts the bucket bounds using the JVM's default zone, so the buckets follow the server's
     * local midnight.
     */
    private ProcessCounts getProcessCounts(LocalDateTime from, LocalDateTime to) {
        Date dateFrom = Date.from(from.atZone(ZoneId.systemDefault()).toInstant());
        Date dateTo = Date.from(to.atZone(ZoneId.systemDefault()).toInstant());
        return getProcessCounts(dateFrom, dateTo);
    }

    /**
     * Unfinished instances are counted by the state mapped from their single active task, and
     * finished ones are split by the approved flag. The long counts are cast to int before being
     * added.
     */
    private ProcessCounts getProcessCounts(Date from, Date to) {
        ProcessCounts counts = new ProcessCounts();

        List<HistoricProcessInstance> unfinished = historyService.createHistoricProcessInstanceQuery()
                .processDefinitionKey(ACTIVITI_SUPER_USER_PROCESS)
                .startedAfter(from)
                .startedBefore(to)
                .unfinished()
                .list();
        for (HistoricProcessInstance i : unfinished) {
            Task task = taskService.createTaskQuery().active().processInstanceId(i.getId()).singleResult();
            SuperUserRequestState status = SuperUserRequestState.getForTaskKey(task.getTaskDefinitionKey());
            counts.add(status, 1);
        }

        long approvedCount = historyService.createHistoricProcessInstanceQuery()
                .processDefinitionKey(ACTIVITI_SUPER_USER_PROCESS)
                .startedAfter(from)
                .startedBefore(to)
                .finished()
                .variableValueEquals(ACTIVITI_APPROVED, true)
                .count();
        counts.add(SuperUserRequestState.USAGE_APPROVED, (int) approvedCount);

        long rejectedCount = historyService.createHistoricProcessInstanceQuery()
                .processDefinitionKey(ACTIVITI_SUPER_USER_PROCESS)
                .startedAfter(from)
                .startedBefore(to)
                .finished()
                .variableValueEquals(ACTIVITI_APPROVED, false)
                .count();
        counts.add(SuperUserRequestState.USAGE_REJECTED, (int) rejectedCount);
        return counts;
    }

    /**
     * Same split as findByStatus, but limited to process instances started within the given range.
     */
    public List<SuperUserRequest> findByDateRangeAndState(LocalDateTime from, LocalDateTime to, SuperUserRequestState state) {
        switch (state) {
            case USAGE_APPROVED:
                return findByDateRangeAndActivitiVariable(from, to, true);
            case USAGE_REJECTED:
                return findByDateRangeAndActivitiVariable(from, to, false);
            default:
                return findByActivitiTask(from, to, state);
        }
    }

    /**
     * Loads every unfinished instance in the range and keeps only those whose active task maps to
     * the requested state. The request id comes from the historic variables, which is why
     * includeProcessVariables is set, and currentTaskId is recorded for later actions.
     */
    private List<SuperUserRequest> findByActivitiTask(LocalDateTime from, LocalDateTime to, SuperUserRequestState state) {
        List<HistoricProcessInstance> processes = historyService.createHistoricProcessInstanceQuery()
                .processDefinitionKey(ACTIVITI_SUPER_USER_PROCESS)
                .startedAfter(Time.toDate(from))
                .startedBefore(Time.toDate(to))
                .unfinished()
                .includeProcessVariables()
                .list();
        ArrayList<SuperUserRequest> requests = new ArrayList<>();
        for (HistoricProcessInstance i : processes) {
            Task task = taskService.createTaskQuery().active().processInstanceId(i.getId()).singleResult();
            if (state == SuperUserRequestState.getForTaskKey(task.getTaskDefinitionKey())) {
                Long id = (Long) i.getProcessVariables().get(ACTIVITI_SUPER_USER_REQUEST_ID);
                SuperUserRequest request = requestRepository.findById(id).get();
                request.setCurrentTaskId(task.getId());
                requests.add(request);
            }
        }
        return requests;
    }

    /**
     * Finished instances in the range whose approved flag matches, with variables included for the
     * id lookup.
     */
    private List<SuperUserRequest> findByDateRangeAndActivitiVariable(LocalDateTime from, LocalDateTime to, boolean approved) {
        List<HistoricProcessInstance> processes = historyService.createHistoricProcessInstanceQuery()
                .processDefinitionKey(ACTIVITI_SUPER_USER_PROCESS)
                .startedAfter(Time.toDate(from))
                .startedBefore(Time.toDate(to))
                .variableValueEquals(ACTIVITI_APPROVED, approved)
                .finished()
                .includeProcessVariables()
                .list();
        return toSuperUserRequests(processes);
    }

    /**
     * Resolves each instance's stored request id to its entity. No currentTaskId is set, because
     * these processes are finished and have no active task.
     */
    private ArrayList<SuperUserRequest> toSuperUserRequests(List<HistoricProcessInstance> processes) {
        ArrayList<SuperUserRequest> requests = new ArrayList<>();
        for (HistoricProcessInstance i : processes) {
            Long id = (Long) i.getProcessVariables().get(ACTIVITI_SUPER_USER_REQUEST_ID);
            SuperUserRequest request = requestRepository.findById(id).get();
            requests.add(request);
        }
        return requests;
    }

    /**
     * Mirrors findByStatus, but counts through the engine queries without loading any request
     * entities.
     */
    public long countByStatus(SuperUserRequestState status) {
        switch (status) {
            case USAGE_APPROVED:
                return countByActivitiVariable(true);
            case USAGE_REJECTED:
                return countByActivitiVariable(false);
            default:
                return countByActivitiTask(status);
        }
    }
    private long countByActivitiVariable(boolean approved) {
        return historyService.createHistoricProcessInstanceQuery()
                .processDefinitionKey(ACTIVITI_SUPER_USER_PROCESS)
                .variableValueEquals(ACTIVITI_APPROVED, approved)
                .finished()
                .count();

    }

    /**
     * Counts active tasks at the state's task key, which equals the number of open requests in
     * that state.
     */
    private long countByActivitiTask(SuperUserRequestState status) {
        return taskService.createTaskQuery()
                .processDefinitionKey(ACTIVITI_SUPER_USER_PROCESS)
                .taskDefinitionKey(status.getActivitiTaskKey())
                .count();
    }
}
