/*
 * Serializable bean holding the header of a channel request: who sends it (user, terminal,
 * addresses, session), which transaction runs (subsystem, transaction, version), and the
 * accounting context (company, branch, office, accounting date). Detail extends it and writes most
 * of these properties as attributes of its main element. Some properties have two getter and
 * setter spellings over one field, so a value set under either name is read under both.
 */
package com.torravio.dto;

import java.io.Serializable;
import java.sql.Date;

// Header of a channel request. Some properties have two spellings that share one field.
public class GeneralRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Every header field starts as null; nothing here validates or converts values, since Detail's
     * XML reader does the parsing.
     */
    private String user;
    /**
     * Detail reads password and newpassword from the header XML, but toXml never writes them. They
     * live only on the parsed object and its serialized copies.
     */
    private String password;
    private String type;
    private String ipaddress;
    private String macaddress;
    /**
     * One field behind two property spellings, messageid and messageId; the same holds for
     * accountingdate, originbranch and originoffice.
     */
    private String messageid;
    private String sessionid;
    private String language;
    private String subsystem;
    private String transaction;
    private String version;
    private String terminal;
    private String channel;
    /**
     * Integer header values arrive from XML through Detail.toInteger, where blank text becomes
     * null rather than 0.
     */
    private Integer role;
    private Integer company;
    /**
     * java.sql.Date carries only the day. It is written to XML as yyyy-mm-dd and read back with
     * Date.valueOf.
     */
    private Date accountingdate;
    private Integer originbranch;
    private Integer originoffice;
    private Integer securitylevel;
    private String newpassword;
    private String realtransaction;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public String getMacaddress() {
        return macaddress;
    }

    public void setMacaddress(String macaddress) {
        this.macaddress = macaddress;
    }

    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    /**
     * Alias of getMessageid over the same field.
     */
    public String getMessageId() {
        return messageid;
    }

    /**
     * Overwrites whatever setMessageid stored; the last call through either spelling wins.
     */
    public void setMessageId(String messageid) {
        this.messageid = messageid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getSubsystem() {
        return subsystem;
    }

    public void setSubsystem(String subsystem) {
        this.subsystem = subsystem;
    }

    public String getTransaction() {
        return transaction;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public Integer getRole() {
        return role;
    }

    public void setRole(Integer role) {
        this.role = role;
    }

    public Integer getCompany() {
        return company;
    }

    public void setCompany(Integer company) {
        this.company = company;
    }

    public Date getAccountingdate() {
        return accountingdate;
    }

    public void setAccountingdate(Date accountingdate) {
        this.accountingdate = accountingdate;
    }

    /**
     * Same field as getAccountingdate; Detail itself uses only the lowercase spelling.
     */
    public Date getAccountingDate() {
        return accountingdate;
    }

    public void setAccountingDate(Date accountingdate) {
        this.accountingdate = accountingdate;
    }

    public Integer getOriginbranch() {
        return originbranch;
    }

    public void setOriginbranch(Integer originbranch) {
        this.originbranch = originbranch;
    }

    /**
     * Same field as getOriginbranch.
     */
    public Integer getOriginBranch() {
        return originbranch;
    }

    public void setOriginBranch(Integer originbranch) {
        this.originbranch = originbranch;
    }

    public Integer getOriginoffice() {
        return originoffice;
    }

    public void setOriginoffice(Integer originoffice) {
        this.originoffice = originoffice;
    }

    /**
     * Same field as getOriginoffice.
     */
    public Integer getOriginOffice() {
        return originoffice;
    }

    public void setOriginOffice(Integer originoffice) {
        this.originoffice = originoffice;
    }

    public Integer getSecuritylevel() {
        return securitylevel;
    }

    public void setSecuritylevel(Integer securitylevel) {
        this.securitylevel = securitylevel;
    }

    public String getNewpassword() {
        return newpassword;
    }

    public void setNewpassword(String newpassword) {
        this.newpassword = newpassword;
    }

    public String getRealtransaction() {
        return realtransaction;
    }

    public void setRealtransaction(String realtransaction) {
        this.realtransaction = realtransaction;
    }
}
