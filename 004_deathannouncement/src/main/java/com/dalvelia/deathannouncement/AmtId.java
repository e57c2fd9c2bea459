package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This named type has no root element, so it is only written nested in another element or wrapped
 * in a JAXBElement.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AmtId", propOrder = {"behoerdenTyp", "behoerdenschluessel", "behoerdenBezeichnung"})
public class AmtId {

    // This is required only in the generated schema. A null value is not rejected when
    // marshalling; the element is just left out.
    @XmlElement(name = "BehoerdenTyp", required = true)
    protected String behoerdenTyp;
    // The key and the name are optional and may be null independently of the type.
    @XmlElement(name = "Behoerdenschluessel")
    protected String behoerdenschluessel;
    @XmlElement(name = "BehoerdenBezeichnung")
    protected String behoerdenBezeichnung;

    /**
     * Returns the property BehoerdenTyp
     *
     * @return value
     */
    public String getBehoerdenTyp() {
        return behoerdenTyp;
    }

    /**
     * Sets the property BehoerdenTyp
     *
     * @param value
     */
    public void setBehoerdenTyp(String value) {
        this.behoerdenTyp = value;
    }

    /**
     * Returns the property Behoerdenschluessel
     *
     * @return value
     */
    public String getBehoerdenschluessel() {
        return behoerdenschluessel;
    }

    /**
     * Sets the property Behoerdenschluessel
     *
     * @param value
     */
    public void setBehoerdenschluessel(String value) {
        this.behoerdenschluessel = value;
    }

    /**
     * Returns the property BehoerdenBezeichnung
     *
     * @return value
     */
    public String getBehoerdenBezeichnung() {
        return behoerdenBezeichnung;
    }

    /**
     * Sets the property BehoerdenBezeichnung
     *
     * @param value
     */
    public void setBehoerdenBezeichnung(String value) {
        this.behoerdenBezeichnung = value;
    }
}
