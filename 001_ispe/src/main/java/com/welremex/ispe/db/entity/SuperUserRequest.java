/*
 * Ties one Person and one SapSystem to a request carrying a reason, ticket references and
 * rejection fields, and owns its credentials, log lines and comments. Credentials and logs are
 * saved and deleted with the request, while comments only follow merges. Both lists load eagerly
 * with the request. Comments must be added through addComment, because getComments returns a
 * read-only view and the comment side holds the link.
 */
package com.welremex.ispe.db.entity;

import com.welremex.ispe.db.IdEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.PrePersist;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Entity
public class SuperUserRequest implements IdEntity {

    @Id
    @SequenceGenerator(name = "SEQ_GEN", sequenceName = "super_user_request_id_seq", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_GEN")
    private Long id;

    /**
     * These relations have no cascade, so the Person and SapSystem must already be persisted
     * before this request is saved.
     */
    @OneToOne
    private Person person;

    @OneToOne
    private SapSystem sapSystem;

    /**
     * SELECT fetch loads each eager list with its own query, since Hibernate rejects joining two
     * eager List collections in one query.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "superUserRequest", fetch = FetchType.EAGER)
    @Fetch(FetchMode.SELECT)
    private List<SapLog> sapLogs = new ArrayList<>();

    @OneToOne(cascade = CascadeType.ALL)
    private SuperUserCredentials credentials;

    /**
     * The cascade is MERGE only, so persisting a new request does not persist new comments in this
     * list, but merging it does.
     */
    @OneToMany(cascade = CascadeType.MERGE, mappedBy = "superUserRequest", fetch = FetchType.EAGER)
    @Fetch(FetchMode.SELECT)
    private List<SuperUserComment> comments = new ArrayList<>();

    private String reason;

    private String ticketReference;

    private Date created;

    private String rejectTicketReference;

    private String rejectReason;

    /**
     * Not stored in the database: it is null after every load and must be set by whoever uses the
     * loaded request.
     */
    @Transient
    private String currentTaskId;

    /**
     * Runs before the first insert and overwrites any value set earlier through setCreated; later
     * updates do not run it.
     */
    @PrePersist
    protected void onCreate() {
        created = new Date();
    }

    /**
     * Keeps both sides in step: the comment joins this list and gets the back-reference its
     * foreign key is written from. The same comment added twice appears twice.
     */
    public void addComment(SuperUserComment comment) {
        comments.add(comment);
        comment.setSuperUserRequest(this);
    }

    public List<SapLog> getSapLogs() {
        return sapLogs;
    }

    /**
     * Replaces the list as given. Each log in it still needs setSuperUserRequest(this), or it is
     * stored unlinked.
     */
    public void setSapLogs(List<SapLog> sapLogs) {
        this.sapLogs = sapLogs;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public SapSystem getSapSystem() {
        return sapSystem;
    }

    public void setSapSystem(SapSystem sapSystem) {
        this.sapSystem = sapSystem;
    }

    public SuperUserCredentials getCredentials() {
        return credentials;
    }

    public void setCredentials(SuperUserCredentials credentials) {
        this.credentials = credentials;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getTicketReference() {
        return ticketReference;
    }

    public void setTicketReference(String ticketReference) {
        this.ticketReference = ticketReference;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getRejectTicketReference() {
        return rejectTicketReference;
    }

    public void setRejectTicketReference(String rejectTicketReference) {
        this.rejectTicketReference = rejectTicketReference;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public String getCurrentTaskId() {
        return currentTaskId;
    }

    public void setCurrentTaskId(String currentTaskId) {
        this.currentTaskId = currentTaskId;
    }

    /**
     * A read-only view over the live list, so it reflects later addComment calls, and calling add
     * or remove on it throws UnsupportedOperationException.
     */
    public List<SuperUserComment> getComments() {
        return Collections.unmodifiableList(comments);
    }

}
