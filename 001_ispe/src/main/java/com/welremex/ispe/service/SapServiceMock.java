/*
 * Implements SapService without reaching SAP: system records go to the repository, while
 * super-user calls return canned answers. createSuperUser hands out sequential usernames from a
 * static counter shared by all instances. getSapLogs builds a fresh random batch of log entries
 * for the request's credentials on every call, so repeated calls for one request return different
 * logs.
 */
package com.welremex.ispe.service;

import com.welremex.ispe.db.entity.SapLog;
import com.welremex.ispe.db.entity.SapSystem;
import com.welremex.ispe.db.entity.SuperUserCredentials;
import com.welremex.ispe.db.entity.SuperUserRequest;
import com.welremex.ispe.db.repository.SapSystemRepository;
import com.welremex.ispe.db.repository.SuperUserRequestRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.springframework.beans.factory.annotation.Autowired;

public class SapServiceMock implements SapService {
    @Autowired
    SapSystemRepository sapSystemRepository;
    @Autowired
    SuperUserRequestRepository superUserRequestRepository;

    /**
     * Prefix of generated usernames; together with the counter, the first call yields emergency1
     * and the next emergency2.
     */
    private static final String SAP_SU_USERNAME_PREFIX = "emergency";

    private static long superUserMockId = 1;

    @Override
    public void save(SapSystem system) {
        sapSystemRepository.save(system);
    }

    @Override
    public boolean deleteOrDeactivate(SapSystem system) {
        // A system still referenced by any super-user request is only marked inactive and saved,
        // so those requests keep their link; the result is true only when the row was really
        // deleted.
        if (superUserRequestRepository.countBySapSystem(system) == 0) {
            sapSystemRepository.delete(system);
            return true;
        } else {
            system.setActive(false);
            sapSystemRepository.save(system);
            return false;
        }
    }

    @Override
    public boolean testConnection(SapSystem system) {
        return true;
    }

    @Override
    public SuperUserCredentials createSuperUser(SuperUserRequest request) {
        // The counter is static and never reset, so names keep rising across requests and
        // instances for the life of the JVM; this method never throws SapUserExistsException.
        String user = SAP_SU_USERNAME_PREFIX + superUserMockId;
        superUserMockId++;
        SuperUserCredentials credentials = new SuperUserCredentials();
        credentials.setLoginName(user);
        credentials.setPassword("PWD_FOO_BAR");
        return credentials;
    }

    @Override
    public boolean isSuperUserLoggedIn(SuperUserRequest request) {
        return false;
    }

    @Override
    public void deleteSuperUserFromSap(SuperUserRequest request) {}

    @Override
    public List<SapLog> getSapLogs(SuperUserRequest request) {
        // Needs credentials set on the request, since each generated log entry copies their login
        // name.
        return getFakeSapLogs(request.getCredentials());
    }

    private List<SapLog> getFakeSapLogs(SuperUserCredentials credentials) {
        Random rand = new Random();

        // for the presentation purposes:
        // each SU ticket will have between 2 and 21 logs
        int size = rand.nextInt(20) + 2;
        List<SapLog> logs = new ArrayList<>();
        for(int i = 0; i < size; i++) {
            logs.add(getRandomFakeSapLog(credentials));
        }
        return logs;
    }

    private SapLog getRandomFakeSapLog(SuperUserCredentials credentials) {
        String[] tasks = {
                "Login erfolgreich (Typ=B)",
                "Benutzer MMUSTER im Mandanten 901 nach fehlerhaften Kennwortprüfungen gesperrt",
                "Login gescheitert (Grund=1, Typ=A)",
                "Logoff Benutzer"
        };

        Random rand = new Random();
        SapLog sapLog = new SapLog();

        sapLog.setClient(901);
        sapLog.setLogDate(new Date());
        // Both risk values are 1 or 2, since nextInt(2) gives 0 or 1.
        sapLog.setRisk1(rand.nextInt(2) + 1);
        sapLog.setRisk2(rand.nextInt(2) + 1);
        sapLog.setTask(tasks[rand.nextInt(tasks.length)]);
        sapLog.setUserName(credentials.getLoginName());
        return sapLog;
    }

}
