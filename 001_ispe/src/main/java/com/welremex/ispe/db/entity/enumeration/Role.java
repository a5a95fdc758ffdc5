package com.welremex.ispe.db.entity.enumeration;

public enum Role {
    ADMIN,
    SUPERVISOR,
    USER
}
