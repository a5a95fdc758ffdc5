/*
 * Calls SuperUserService.deleteUsedSuperUsers on a fixed timer and logs before and after each run.
 */
package com.welremex.ispe.config;

import com.welremex.ispe.service.SuperUserService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class ScheduledTasks {

    private static final Logger log = LoggerFactory.getLogger(ScheduledTasks.class);

    @Autowired
    private SuperUserService superUserService;

    /**
     * The rate is read from ispe.sap.delete-used-super-users.interval in milliseconds and defaults
     * to 240000, which is 4 minutes. Fixed rate counts from the start of each run, and an
     * exception from the service skips the completion log line.
     */
    @Scheduled(fixedRateString = "${ispe.sap.delete-used-super-users.interval:240000}")
    public void deleteUsedSuperUsers() {
        log.info("Running scheduled task: delete used super users");
        superUserService.deleteUsedSuperUsers();
        log.info("Scheduled task completed: delete used super users");
    }

}
