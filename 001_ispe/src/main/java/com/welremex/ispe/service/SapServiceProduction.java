/*
 * Implements SapService against an SAP middleware. It stores SapSystem connection records, tests
 * connections, and creates, checks, deletes and audits emergency users tied to SuperUserRequest
 * entries. Each method that talks to SAP first calls initConnection, which registers the system's
 * connection details under its destination name with the SAPDestination singleton. It then calls
 * the lazily created SAPMiddleware with that same destination name. A failed connection test
 * returns false, a failed user creation may become SapUserExistsException, and the other
 * middleware failures are wrapped in RuntimeException. Audit entries are fetched for the span from
 * the request's creation until now and are turned into SapLog entities dated in local time.
 */
package com.welremex.ispe.service;

import com.welremex.ispe.db.entity.Person;
import com.welremex.ispe.db.entity.SapLog;
import com.welremex.ispe.db.entity.SapSystem;
import com.welremex.ispe.db.entity.SuperUserCredentials;
import com.welremex.ispe.db.entity.SuperUserRequest;
import com.welremex.ispe.db.repository.SapSystemRepository;
import com.welremex.ispe.db.repository.SuperUserRequestRepository;
import com.welremex.ispe.ui.common.NotificationUtils;
import com.welremex.ispe.util.Time;
import com.welremex.sap.middleware.domain.AuditLog;
import com.welremex.sap.middleware.domain.ConnectionDetail;
import com.welremex.sap.middleware.domain.Credentials;
import com.welremex.sap.middleware.exception.ExecuteResultException;
import com.welremex.sap.middleware.exception.SAPMiddlewareException;
import com.welremex.sap.middleware.service.SAPDestination;
import com.welremex.sap.middleware.service.SAPMiddleware;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class SapServiceProduction implements SapService {

    private static final Logger log = LoggerFactory.getLogger(SapService.class);

    @Autowired
    private SapSystemRepository sapSystemRepository;
    @Autowired
    private SuperUserRequestRepository superUserRequestRepository;
    @Autowired
    private PersonService personService;
    @Autowired
    private PasswordService passwordService;

    /**
     * Start of every emergency SAP username, which is this prefix followed by the request id. For
     * example, request 42 gives emergency42, the same name that SapUserExistsException reports.
     */
    private static final String SAP_SU_USERNAME_PREFIX = "emergency";

    /**
     * Created on the first call to sapAPI and reused by all later calls.
     */
    private SAPMiddleware app;

    private SAPMiddleware sapAPI() {
        app = (app == null) ? new SAPMiddleware() : app;
        return app;
    }

    /**
     * A direct connection addresses one application server by system number, so server group and
     * message server are passed empty. Otherwise the message server and server group locate the
     * server, and system number and application server are passed empty. This must run before any
     * middleware call that uses the destination name.
     */
    private void initConnection(SapSystem sapSystem) {
        ConnectionDetail connectionDetail;
        if (sapSystem.isDirectConnection()) {
            connectionDetail = new ConnectionDetail(
                    sapSystem.getDestination(),
                    sapSystem.getSystem(),
                    "", // serverGroup; empty because we do not connect via message server to find app server.
                    sapSystem.getSapRouter(),
                    "", // messageServer; empty because we do not use message server to find app server
                    sapSystem.getSystemNumber(),
                    sapSystem.getClient(),
                    sapSystem.getUsername(),
                    sapSystem.getPassword(),
                    sapSystem.getLanguage(),
                    sapSystem.getApplicationServer()
            );
        } else {
            connectionDetail = new ConnectionDetail(
                    sapSystem.getDestination(),
                    sapSystem.getSystem(),
                    sapSystem.getServerGroup(),
                    sapSystem.getSapRouter(),
                    sapSystem.getMessageServer(),
                    "", // systemNumber; empty because not a direction connection
                    sapSystem.getClient(),
                    sapSystem.getUsername(),
                    sapSystem.getPassword(),
                    sapSystem.getLanguage(),
                    ""  // applicationServer; empty because not a direction connection
            );
        }
        SAPDestination.getInstance().registerSAPDestination(connectionDetail);
    }

    @Override
    public void save(SapSystem system) {
        // Destination names must be unique. A match with the same id is the record being updated.
        // A match with a different id, or any match while saving a new system whose id is still
        // null, rejects the save.
        SapSystem sameDestinationSystem = sapSystemRepository.findOneByDestination(system.getDestination());
        if ((sameDestinationSystem != null) && (!sameDestinationSystem.getId().equals(system.getId()))) {
            throw new DestinationNotUniqueException();
        }
        sapSystemRepository.save(system);
    }

    @Override
    public boolean deleteOrDeactivate(SapSystem system) {
        // Systems still referenced by any super user request are kept and only marked inactive, so
        // those requests keep their system. The result tells the caller which path ran: true means
        // deleted, false means deactivated.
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
        // Every exception turns into false after it is logged. Only middleware exceptions are also
        // shown to the user as an error notification.
        try {
            return testConnectionChecked(system);
        } catch (Exception e) {
            log.error("SAP connection test threw an exception", e);

            if (e instanceof SAPMiddlewareException) {
                NotificationUtils.showError("Cannot connect to SAP: " + e.getMessage());
            }
            return false;
        }
    }

    private boolean testConnectionChecked(SapSystem system) {
        this.initConnection(system);
        if (sapAPI().testConnection(system.getDestination())) {
            log.info("SAP connection test successful!");
            return true;
        }
        else {
            log.info("SAP connection test unsuccessful!");
            return false;
        }
    }

    @Override
    public SuperUserCredentials createSuperUser(SuperUserRequest request)
        throws SapService.SapUserExistsException
    {
        try {
            return createSuperUserChecked(request);
        } catch (ExecuteResultException e) {
            log.warn("Creating super user failed.", e);
            throw new SapService.SapUserExistsException(SAP_SU_USERNAME_PREFIX + request.getId());
        } catch (Exception e) {
            throw new RuntimeException("Error creating SAP Super User", e);
        }
    }

    private SuperUserCredentials createSuperUserChecked(SuperUserRequest request) {
        // The connection is registered before the signed-in person is read. The optional's get()
        // throws when nobody is signed in.
        this.initConnection(request.getSapSystem());

        // loginName: "emergency" + superUserRequest.getId()

        Person loggedPerson = personService.getCurrentlyLoggedPerson().get();
        String systemDestination  = request.getSapSystem().getDestination();
        String user = SAP_SU_USERNAME_PREFIX + request.getId();
        // The SAP user's first and last names are copied from the signed-in person, not from the
        // request.
        String firstName = loggedPerson.getFirstName();
        String lastName = loggedPerson.getLastName();
        // This generated password is only handed to SAP. The returned credentials use the username
        // and password that SAP reports back.
        String password = passwordService.generatePassword();

        Credentials sapCredentials = sapAPI().createUser(
                systemDestination,
                user,
                firstName,
                lastName,
                password
        );

        SuperUserCredentials credentials = new SuperUserCredentials();
        credentials.setLoginName(sapCredentials.getUsername());
        credentials.setPassword(sapCredentials.getPassword());

        log.info("SAP Super User created. username:'{}'", credentials.getLoginName());
        return credentials;
    }

    @Override
    public boolean isSuperUserLoggedIn(SuperUserRequest request) {
        SapSystem system = request.getSapSystem();
        // Relies on the request already holding the credentials from createSuperUser.
        // initConnection runs outside the try, so its exceptions reach the caller unwrapped.
        String userName = request.getCredentials().getLoginName();
        this.initConnection(system);

        try {
            return sapAPI().CheckUserLoginStatus(system.getDestination(), userName);
        } catch (Exception e) {
            throw new RuntimeException("Error checking if SAP Super User is logged in", e);
        }
    }

    @Override
    public void deleteSuperUserFromSap(SuperUserRequest request) {
        String systemDestination = request.getSapSystem().getDestination();
        // Deletes the user named in the request's stored credentials on the request's own system.
        String userName = request.getCredentials().getLoginName();
        this.initConnection(request.getSapSystem());

        try {
            sapAPI().deleteUser(systemDestination, userName);
            log.info("SAP Super User deleted. username:'{}' system:'{}'", userName, systemDestination);
        } catch (Exception e) {
            throw new RuntimeException("Error deleting SAP Super User", e);
        }
    }

    @Override
    public List<SapLog> getSapLogs(SuperUserRequest request) {
        // The audit window runs from the request's creation time to the moment of the call.
        Date from = request.getCreated();
        Date to = new Date();
        return getSapLogsFacade(request, from, to);
    }

    private List<SapLog> getSapLogsFacade(SuperUserRequest request, Date from, Date to) {
        // Each end is widened by 10 minutes. For example, a window from 08:00 to 09:00 UTC is sent
        // as 07:50 to 09:10, each written as a 14-digit yyyyMMddHHmmss string.
        int timeBuffer = 10; // time buffer to avoid to miss any logs in the minute time precision.

        LocalDateTime utcFrom = Time.toUTCDate(from).minusMinutes(timeBuffer);
        LocalDateTime utcTo = Time.toUTCDate(to).plusMinutes(timeBuffer);

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

        SapSystem system = request.getSapSystem();
        String username = request.getCredentials().getLoginName();
        String fromString = utcFrom.format(formatter);
        String toString = utcTo.format(formatter);

        this.initConnection(system);
        try {
            ArrayList<SapLog> logs = new ArrayList<>();
            ArrayList<AuditLog> output = sapAPI()
                    .getAuditReport(
                            system.getDestination(),
                            "1",
                            "SecAuditUser",
                            fromString,
                            toString,
                            username);
            // Inside this loop, log names the SapLog being built, which hides the class logger.
            for (AuditLog l : output) {
                SapLog log = new SapLog();
                // Client and both risk fields must be numeric strings. A NumberFormatException
                // here, like any failure in this block, becomes the wrapping RuntimeException, and
                // no partial list is returned.
                log.setClient(Long.parseLong(l.getClient()));
                log.setLogDate(parseSapLogDate(l));
                log.setRisk1(Long.parseLong(l.getRisk1()));
                log.setRisk2(Long.parseLong(l.getRisk2()));
                log.setTask(l.getTask());
                // The username comes from the request, not from the audit entry.
                log.setUserName(username);

                logs.add(log);
            }
            return logs;
        } catch (Exception e) {
            throw new RuntimeException("Error downloading SAP logs", e);
        }
    }

    /**
     * Gluing the fields with T and Z means ZonedDateTime.parse needs ISO date and time text. The
     * parsed instant is then moved to the JVM's default zone, and the zone is dropped before
     * Time.toDate.
     */
    private Date parseSapLogDate(AuditLog l) {
        // SAP keeps all the times in UTC format, so we need to convert them to local time.
        String dateString = l.getDate() + "T" + l.getTime() + "Z";
        ZonedDateTime zonedDateTime = ZonedDateTime.parse(dateString);
        ZonedDateTime currentZonedDateTime = zonedDateTime.withZoneSameInstant(ZoneId.systemDefault());
        LocalDateTime localDateTime = currentZonedDateTime.toLocalDateTime();
        return Time.toDate(localDateTime);
    }

    /**
     * Thrown by save when another stored system already uses the same destination name.
     */
    public static class DestinationNotUniqueException extends RuntimeException {
    }
}
