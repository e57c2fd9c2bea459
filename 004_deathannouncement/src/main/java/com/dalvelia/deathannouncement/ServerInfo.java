package com.dalvelia.deathannouncement;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Output order follows propOrder. Only userInfo is optional; the other four are required in schema
 * terms but not checked.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ServerInfo", propOrder = {
    "generiertVon",
    "generiertAm",
    "serverTransaktionNr",
    "sessionToken",
    "userInfo"
})
public class ServerInfo {

    @XmlElement(name = "GeneriertVon", required = true)
    protected String generiertVon;

    // An XMLGregorianCalendar can carry no timezone at all, so a value read without a zone stays
    // zoneless.
    @XmlElement(name = "GeneriertAm", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar generiertAm;

    // unsignedLong needs BigInteger, because its maximum of 18446744073709551615 exceeds
    // Long.MAX_VALUE, which is 9223372036854775807. The setter does not reject negative values.
    @XmlElement(name = "ServerTransaktionNr", required = true)
    @XmlSchemaType(name = "unsignedLong")
    protected BigInteger serverTransaktionNr;

    // Required in schema terms only, so it may still be null after reading.
    @XmlElement(name = "SessionToken", required = true)
    protected SessionToken sessionToken;

    // The only optional element. Null omits it.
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
