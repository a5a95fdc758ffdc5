package com.welremex.ispe.db.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.PrePersist;
import javax.persistence.SequenceGenerator;

@Entity
public class SuperUserComment {

    @Id
    @SequenceGenerator(name = "SEQ_GEN", sequenceName = "super_user_comment_id_seq", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_GEN")
    private Long id;

    @Column(length = 4000)
    private String comment;

    @ManyToOne
    private Person person;

    @ManyToOne
    private SuperUserRequest superUserRequest;

    private Date created;

    @PrePersist
    protected void onCreate() {
        created = new Date();
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public SuperUserRequest getSuperUserRequest() {
        return superUserRequest;
    }

    public void setSuperUserRequest(SuperUserRequest superUserRequest) {
        this.superUserRequest = superUserRequest;
    }

    public Date getCreated() {
        return created;
    }
}
