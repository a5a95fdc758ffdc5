package com.welremex.ispe.model.superuser;

public enum TimePeriod {
    DAY,
    WEEK,
    MONTH
}
