package com.welremex.ispe.service;

import static com.welremex.ispe.model.superuser.SuperUserRequestState.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welremex.ispe.db.entity.SapLog;
import com.welremex.ispe.db.entity.SuperUserCredentials;
import com.welremex.ispe.db.entity.SuperUserRequest;
import com.welremex.ispe.db.repository.PersonRepository;
import com.welremex.ispe.db.repository.SapLogRepository;
import com.welremex.ispe.db.repository.SuperUserRequestRepository;
import com.welremex.ispe.model.superuser.SuperUserRequestState;
import com.welremex.ispe.model.superuser.TimePeriod;
import com.welremex.ispe.service.SuperUserService.ProcessCounts;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.security.test.context.support.WithMockUser;
import org.springframework.test.context.ActiveProfiles;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.MOCK)
@ActiveProfiles("test")
public class SuperUserWorkflowTest {

    @Autowired
    private ApplicationContext ctx;
    @Autowired
    private SuperUserService service;

    /** The default user's request, started as SuperUserFakeService does; USED ones have the mock's SAP logs. */
    public static SuperUserRequest request(ApplicationContext ctx, boolean used) {
        SuperUserRequest r = new SuperUserRequest();
        r.setTicketReference("T-" + System.nanoTime());
        r.setReason("Test");
        r.setPerson(ctx.getBean(PersonRepository.class).findByLoginName("user"));
        // Empty credentials, since no SAP user is created here.
        r.setCredentials(new SuperUserCredentials());
        SuperUserRequest saved = ctx.getBean(SuperUserRequestRepository.class).save(r);
        // The process variable is what links the Activiti process to the request.
        ctx.getBean(RuntimeService.class).startProcessInstanceByKey("superUserProcess", Map.of("superUserRequestID", saved.getId()));
        if (used) {
            List<SapLog> logs = ctx.getBean(SapService.class).getSapLogs(saved);
            logs.forEach(l -> l.setSuperUserRequest(saved));
            saved.setSapLogs(logs);
            ctx.getBean(SapLogRepository.class).saveAll(logs);
            // Completing the current task moves the request on to USED.
            ctx.getBean(TaskService.class).complete(task(ctx, saved).getCurrentTaskId());
        }
        return task(ctx, saved);
    }

    /**
     * singleResult expects exactly one open task for the request and throws if it finds several.
     */
    public static SuperUserRequest task(ApplicationContext ctx, SuperUserRequest r) {
        r.setCurrentTaskId(ctx.getBean(TaskService.class).createTaskQuery()
                .processVariableValueEquals("superUserRequestID", r.getId()).singleResult().getId());
        return r;
    }

    public static List<Long> ids(Iterable<SuperUserRequest> requests) {
        List<Long> ids = new ArrayList<>();
        requests.forEach(r -> ids.add(r.getId()));
        return ids;
    }

    private SuperUserRequestState state(SuperUserRequest r) {
        // The first state whose list holds the request, or null when it appears in none.
        return stream().filter(s -> ids(service.findByStatus(s)).contains(r.getId())).findFirst().orElse(null);
    }

    @Test
    @WithMockUser("admin")
    void clarificationReturnsToUsedAndApprovalEndsTheProcess() {
        SuperUserRequest clarified = request(ctx, true);
        service.askForClarification(clarified, "Which transaction?");
        assertEquals(NEEDS_CLARIFICATION, state(clarified));
        // The task is read again because the current task id changes after each step.
        service.clarify(task(ctx, clarified), "SU01");
        assertEquals(USED, state(clarified));
        service.approve(task(ctx, clarified));
        assertEquals(USAGE_APPROVED, state(clarified));
    }

    @Test
    void statsCountTodayInTheLastOfConsecutivePeriods() {
        Map<TimePeriod, ProcessCounts> before = new EnumMap<>(TimePeriod.class);
        for (TimePeriod p : TimePeriod.values()) {
            // Index 5 is the last of the six periods, the one holding today.
            before.put(p, service.getStatsGroupedBy(p, 6).get(5));
        }
        request(ctx, true);
        // One request stays USED and one is rejected, so each count in today's period should grow
        // by one.
        service.reject(request(ctx, true));

        for (TimePeriod p : TimePeriod.values()) {
            List<ProcessCounts> stats = service.getStatsGroupedBy(p, 6);
            for (int i = 0; i < 6; i++) {
                // Period i runs from the end of period 6-i to the end of period 5-i. For DAY and i
                // = 5 that is from the end of yesterday to the end of today.
                assertEquals(periodEnd(p, 6 - i), stats.get(i).from, p + " " + i);
                assertEquals(periodEnd(p, 5 - i), stats.get(i).to, p + " " + i);
            }
            assertEquals(before.get(p).get(USED) + 1, stats.get(5).get(USED), p.name());
            assertEquals(before.get(p).get(USAGE_REJECTED) + 1, stats.get(5).get(USAGE_REJECTED), p.name());
        }
    }

    private static LocalDateTime periodEnd(TimePeriod p, int back) {
        LocalDate today = LocalDate.now();
        LocalDate end = switch (p) {
            case DAY -> today.minusDays(back);
            // Weeks end on Sunday.
            case WEEK -> today.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY)).minusWeeks(back);
            // Subtract months first, then take the month's last day. From 30 April, one month back
            // gives 30 March, then 31 March. The other order would stop at 30 March.
            case MONTH -> today.minusMonths(back).with(TemporalAdjusters.lastDayOfMonth());
        };
        // LocalTime.MAX is the last nanosecond of the day, so the whole day is covered.
        return end.atTime(LocalTime.MAX);
    }

    @Test
    void dateRangeFindsOpenAndFinishedStates() {
        SuperUserRequest used = request(ctx, true);
        SuperUserRequest approved = request(ctx, true);
        service.approve(approved);
        LocalDateTime today = LocalDate.now().atStartOfDay();

        // Today's range runs from midnight to the next midnight. Yesterday's range must not
        // contain a request made today.
        List<SuperUserRequest> open = service.findByDateRangeAndState(today, today.plusDays(1), USED);
        assertTrue(ids(open).contains(used.getId()) && !ids(open).contains(approved.getId()));
        assertTrue(open.stream().anyMatch(r -> r.getCurrentTaskId().equals(used.getCurrentTaskId())));
        List<Long> finished = ids(service.findByDateRangeAndState(today, today.plusDays(1), USAGE_APPROVED));
        assertTrue(finished.contains(approved.getId()) && !finished.contains(used.getId()));
        assertTrue(!ids(service.findByDateRangeAndState(today.minusDays(1), today, USED)).contains(used.getId()));
    }
}
