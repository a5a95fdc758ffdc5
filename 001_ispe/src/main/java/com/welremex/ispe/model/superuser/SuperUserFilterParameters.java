package com.welremex.ispe.model.superuser;

import java.time.LocalDate;

public class SuperUserFilterParameters {

    private final LocalDate from;
    private final LocalDate to;
    private final SuperUserRequestState state;

    public SuperUserFilterParameters(LocalDate from, LocalDate to, SuperUserRequestState state) {
        this.from = from;
        this.to = to;
        this.state = state;
    }

    public LocalDate getFrom() {
        return from;
    }

    public LocalDate getTo() {
        return to;
    }

    public SuperUserRequestState getState() {
        return state;
    }
}
