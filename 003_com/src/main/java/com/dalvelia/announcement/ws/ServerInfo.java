package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>
 * Java-Klasse für ServerInfo complex type.
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ServerInfo", propOrder = { "generiertVon", "generiertAm", "serverTransaktionNr", "sessionToken",
        "userInfo" })
public class ServerInfo {

    // Element order follows propOrder: GeneriertVon, GeneriertAm, ServerTransaktionNr,
    // SessionToken, UserInfo. Field names must match those entries exactly.
    @XmlElement(name = "GeneriertVon", required = true)
    protected String generiertVon;
    // Mapped to xsd:dateTime. A timezone is written only if the calendar carries one.
    @XmlElement(name = "GeneriertAm", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar generiertAm;
    // BigInteger is used because unsignedLong reaches 18446744073709551615, which is beyond Java's
    // long. The range is not checked here, so a negative value would be marshalled unchanged.
    @XmlElement(name = "ServerTransaktionNr", required = true)
    @XmlSchemaType(name = "unsignedLong")
    protected BigInteger serverTransaktionNr;
    @XmlElement(name = "SessionToken", required = true)
    protected SessionToken sessionToken;
    // This is the only optional element in ServerInfo. When it is null it is omitted, and readers
    // must expect null.
    @XmlElement(name = "UserInfo")
    protected UserInfo userInfo;

    /**
     * Ruft den Wert der generiertVon-Eigenschaft ab.
     *
     * @return possible object is {@link String }
     *
     */
    public String getGeneriertVon() {
        return generiertVon;
    }

    /**
     * Legt den Wert der generiertVon-Eigenschaft fest.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setGeneriertVon(String value) {
        this.generiertVon = value;
    }

    /**
     * Ruft den Wert der generiertAm-Eigenschaft ab.
     *
     * @return possible object is {@link XMLGregorianCalendar }
     *
     */
    public XMLGregorianCalendar getGeneriertAm() {
        return generiertAm;
    }

    /**
     * Legt den Wert der generiertAm-Eigenschaft fest.
     *
     * @param value allowed object is {@link XMLGregorianCalendar }
     *
     */
    public void setGeneriertAm(XMLGregorianCalendar value) {
        this.generiertAm = value;
    }

    /**
     * Ruft den Wert der serverTransaktionNr-Eigenschaft ab.
     *
     * @return possible object is {@link BigInteger }
     *
     */
    public BigInteger getServerTransaktionNr() {
        return serverTransaktionNr;
    }

    /**
     * Legt den Wert der serverTransaktionNr-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigInteger }
     *
     */
    public void setServerTransaktionNr(BigInteger value) {
        this.serverTransaktionNr = value;
    }

    /**
     * Ruft den Wert der sessionToken-Eigenschaft ab.
     *
     * @return possible object is {@link SessionToken }
     *
     */
    public SessionToken getSessionToken() {
        return sessionToken;
    }

    /**
     * Legt den Wert der sessionToken-Eigenschaft fest.
     *
     * @param value allowed object is {@link SessionToken }
     *
     */
    public void setSessionToken(SessionToken value) {
        this.sessionToken = value;
    }

    /**
     * Ruft den Wert der userInfo-Eigenschaft ab.
     *
     * @return possible object is {@link UserInfo }
     *
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Legt den Wert der userInfo-Eigenschaft fest.
     *
     * @param value allowed object is {@link UserInfo }
     *
     */
    public void setUserInfo(UserInfo value) {
        this.userInfo = value;
    }

}
