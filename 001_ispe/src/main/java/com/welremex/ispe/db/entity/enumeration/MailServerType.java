package com.welremex.ispe.db.entity.enumeration;

public enum MailServerType {
    SMTP,
    EXCHANGE
}
