/*
 * Stores one log line recorded against a SuperUserRequest, made up of a date, a user name, a task
 * and three numeric fields. It owns the foreign key behind the request's sapLogs list, so a log is
 * tied to its request only through setSuperUserRequest.
 */
package com.welremex.ispe.db.entity;

import com.welremex.ispe.db.IdEntity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;

@Entity
public class SapLog implements IdEntity{

    @Id
    @SequenceGenerator(name = "SEQ_GEN", sequenceName = "sap_log_id_seq", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_GEN")
    private Long id;

    /**
     * Owning side of SuperUserRequest.sapLogs. Adding a log to that list without calling this
     * setter stores the log with no request link.
     */
    @ManyToOne
    private SuperUserRequest superUserRequest;

    /**
     * A java.util.Date with no Temporal annotation, which Hibernate maps as a timestamp, keeping
     * both date and time.
     */
    private Date logDate;

    /**
     * These primitive longs read as 0 until set and can't hold a database null on load.
     */
    private long risk1;
    private long risk2;
    private long client;

    private String userName;

    private String task;

    public Date getLogDate() {
        return logDate;
    }

    public void setLogDate(Date logDate) {
        this.logDate = logDate;
    }

    public long getRisk1() {
        return risk1;
    }

    public void setRisk1(long risk1) {
        this.risk1 = risk1;
    }

    public long getRisk2() {
        return risk2;
    }

    public void setRisk2(long risk2) {
        this.risk2 = risk2;
    }

    public long getClient() {
        return client;
    }

    public void setClient(long client) {
        this.client = client;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public SuperUserRequest getSuperUserRequest() {
        return superUserRequest;
    }

    public void setSuperUserRequest(SuperUserRequest superUserRequest) {
        this.superUserRequest = superUserRequest;
    }

}
