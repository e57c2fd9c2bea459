package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * All four keys are optional strings, and null ones are left out on output. The propOrder names
 * the fields, not the upper-case accessors, so renaming a field means editing the list too.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"okz", "skz", "adrRefkey", "gbrRefkey"})
@XmlRootElement(name = "Adressschluessel")
public class Adressschluessel {

    // The XML names are upper-case while the fields are lower-case. The element name comes only
    // from this annotation.
    @XmlElement(name = "OKZ")
    protected String okz;
    @XmlElement(name = "SKZ")
    protected String skz;
    @XmlElement(name = "ADRRefkey")
    protected String adrRefkey;
    @XmlElement(name = "GBRRefkey")
    protected String gbrRefkey;

    /**
     * Returns the property OKZ
     *
     * @return value
     */
    public String getOKZ() {
        return okz;
    }

    /**
     * Sets the property OKZ
     *
     * @param value
     */
    public void setOKZ(String value) {
        this.okz = value;
    }

    /**
     * Returns the property SKZ
     *
     * @return value
     */
    public String getSKZ() {
        return skz;
    }

    /**
     * Sets the property SKZ
     *
     * @param value
     */
    public void setSKZ(String value) {
        this.skz = value;
    }

    /**
     * Returns the property ADRRefkey
     *
     * @return value
     */
    public String getADRRefkey() {
        return adrRefkey;
    }

    /**
     * Sets the property ADRRefkey
     *
     * @param value
     */
    public void setADRRefkey(String value) {
        this.adrRefkey = value;
    }

    /**
     * Returns the property GBRRefkey
     *
     * @return value
     */
    public String getGBRRefkey() {
        return gbrRefkey;
    }

    /**
     * Sets the property GBRRefkey
     *
     * @param value
     */
    public void setGBRRefkey(String value) {
        this.gbrRefkey = value;
    }
}
