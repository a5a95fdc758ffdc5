package com.welremex.ispe.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welremex.ispe.db.entity.SuperUserRequest;
import com.welremex.ispe.db.repository.SuperUserRequestRepository;
import com.welremex.ispe.util.Time;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

import org.activiti.engine.HistoryService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.transaction.annotation.Transactional;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.MOCK)
@ActiveProfiles("presentation")
@Transactional
class PresentationDataInitializerTest {

    @Autowired
    private PresentationDataInitializer initializer;
    @Autowired
    private SuperUserRequestRepository requestRepository;
    @Autowired
    private HistoryService historyService;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void firstStartSpreadsDemoRequestsOverPastDaysSecondAddsNone() {
        // no super user request yet; the test's transaction is rolled back
        jdbcTemplate.execute("TRUNCATE super_user_request CASCADE");
        // On an empty table the initializer creates exactly 40 demo requests.
        initializer.run();
        assertEquals(40, requestRepository.count());

        Set<LocalDate> startDays = new HashSet<>();
        for (SuperUserRequest r : requestRepository.findAll()) {
            // The start day comes from the Activiti history of each request's process, found by
            // its superUserRequestID variable.
            startDays.add(Time.toLocalDate(historyService.createHistoricProcessInstanceQuery()
                    .variableValueEquals("superUserRequestID", r.getId()).singleResult().getStartTime()));
            assertEquals("user", r.getPerson().getLoginName());
            r.getComments().forEach(c -> assertEquals("admin", c.getPerson().getLoginName()));
        }
        // Demo processes must fall on more than one day, and none on a day more than five days
        // back.
        assertTrue(startDays.size() > 1 && startDays.stream().allMatch(d -> !d.isBefore(LocalDate.now().minusDays(5))),
                startDays.toString());

        // Once requests exist, a second run adds none and the count stays 40.
        initializer.run();
        assertEquals(40, requestRepository.count());
    }
}
