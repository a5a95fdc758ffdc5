/*
 * Persisted settings row holding the outgoing mail server connection data and minimum
 * character-class counts for super-user passwords. It has plain getters and setters with no
 * validation, so callers must handle a null mail port, host or server type.
 */
package com.welremex.ispe.db.entity;

import com.welremex.ispe.db.entity.enumeration.MailServerType;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;

@Entity
public class Parameters {
    /**
     * allocationSize 1 makes each insert take exactly one value from parameters_id_seq, which only
     * lines up if the database sequence increments by 1. id has no setter, so it is filled only by
     * the generator or on load.
     */
    @Id
    @SequenceGenerator(name = "SEQ_GEN", sequenceName = "parameters_id_seq", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_GEN")
    private Long id;

    private String mailHost;
    /**
     * A boxed Integer, so an unset port stays null rather than reading as 0.
     */
    private Integer mailPort;
    private String mailUsername;
    /**
     * Stored as a plain String column; nothing in this entity transforms it on save or load.
     */
    private String mailPaassword;


    /**
     * These primitive ints read as 0 until set, and a null in their columns can't be loaded into
     * them. Because the Id annotation sits on a field, persistence maps these fields directly.
     * Renaming a field therefore changes its column even though the lower-case accessor names stay
     * the same.
     */
    private int SuperUserPwdMinDigits;
    private int SuperUserPwdMinLetters;
    private int SuperUserPwdMinLength;
    private int SuperUserPwdMinLowerCase;
    private int SuperUserPwdMinUpperCase;
    private int SuperUserPwdMinSpecial;

    /**
     * Stored as the constant's name rather than its position, so reordering MailServerType is
     * harmless, but renaming a constant leaves existing rows unreadable.
     */
    @Enumerated(EnumType.STRING)
    private MailServerType mailServerType;

    public Long getId() {
        return id;
    }

    public String getMailHost() {
        return mailHost;
    }

    public void setMailHost(String mailHost) {
        this.mailHost = mailHost;
    }

    public Integer getMailPort() {
        return mailPort;
    }

    public void setMailPort(Integer port) {
        this.mailPort = port;
    }

    public String getMailUsername() {
        return mailUsername;
    }

    public void setMailUsername(String mailUsername) {
        this.mailUsername = mailUsername;
    }

    public String getMailPaassword() {
        return mailPaassword;
    }

    public void setMailPaassword(String mailPaassword) {
        this.mailPaassword = mailPaassword;
    }

    public MailServerType getMailServerType() {
        return mailServerType;
    }

    public void setMailServerType(MailServerType mailServerType) {
        this.mailServerType = mailServerType;
    }

    public int getSuperUserPwdMinDigits() {
        return SuperUserPwdMinDigits;
    }

    public void setSuperUserPwdMinDigits(int superUserPwdMinDigits) {
        SuperUserPwdMinDigits = superUserPwdMinDigits;
    }

    public int getSuperUserPwdMinLetters() {
        return SuperUserPwdMinLetters;
    }

    public void setSuperUserPwdMinLetters(int superUserPwdMinLetters) {
        SuperUserPwdMinLetters = superUserPwdMinLetters;
    }

    public int getSuperUserPwdMinLength() {
        return SuperUserPwdMinLength;
    }

    public void setSuperUserPwdMinLength(int superUserPwdMinLength) {
        SuperUserPwdMinLength = superUserPwdMinLength;
    }

    public int getSuperUserPwdMinLowerCase() {
        return SuperUserPwdMinLowerCase;
    }

    public void setSuperUserPwdMinLowerCase(int superUserPwdMinLowerCase) {
        SuperUserPwdMinLowerCase = superUserPwdMinLowerCase;
    }

    public int getSuperUserPwdMinUpperCase() {
        return SuperUserPwdMinUpperCase;
    }

    public void setSuperUserPwdMinUpperCase(int superUserPwdMinUpperCase) {
        SuperUserPwdMinUpperCase = superUserPwdMinUpperCase;
    }

    public int getSuperUserPwdMinSpecial() {
        return SuperUserPwdMinSpecial;
    }

    public void setSuperUserPwdMinSpecial(int superUserPwdMinSpecial) {
        SuperUserPwdMinSpecial = superUserPwdMinSpecial;
    }
}
