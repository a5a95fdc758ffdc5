/*
 * Common contract for entities that expose a Long database identifier, implemented here by SapLog
 * and SuperUserRequest.
 */
package com.welremex.ispe.db;

public interface IdEntity {
    public Long getId();
}
