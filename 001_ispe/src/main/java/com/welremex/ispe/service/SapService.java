/*
 * Contract for managing SAP system records and emergency super users in them: saving, removing and
 * connection-testing systems, creating and deleting super users, checking their login state and
 * reading their SAP logs.
 */
package com.welremex.ispe.service;

import com.welremex.ispe.db.entity.SapLog;
import com.welremex.ispe.db.entity.SapSystem;
import com.welremex.ispe.db.entity.SuperUserCredentials;
import com.welremex.ispe.db.entity.SuperUserRequest;

import java.util.List;

public interface SapService {
    void save(SapSystem system);
    boolean deleteOrDeactivate(SapSystem system);
    boolean testConnection(SapSystem system);

    SuperUserCredentials createSuperUser(SuperUserRequest request) throws SapService.SapUserExistsException;
    boolean isSuperUserLoggedIn(SuperUserRequest request);
    void deleteSuperUserFromSap(SuperUserRequest request);
    List<SapLog> getSapLogs(SuperUserRequest request);

    /**
     * Checked exception declared by createSuperUser; its message quotes the clashing username.
     */
    class SapUserExistsException extends Exception {
        public SapUserExistsException(String username) {
            super("SAP user '" + username + "' already exists");
        }
    }
}
