package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Unlike Adressdaten, this type holds only the postal address and the province, without key or
 * building data.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnzeigeAdresseTyp", propOrder = {"postAdresse", "provinz"})
public class AnzeigeAdresseTyp {

    // This is required in the schema only. A null postAdresse is not rejected by the binding and
    // simply goes missing from the output.
    @XmlElement(name = "PostAdresse", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", required = true)
    protected PostAdresseTyp postAdresse;
    @XmlElement(name = "Provinz")
    protected String provinz;

    /**
     * Returns the property PostAdresse
     *
     * @return value
     */
    public PostAdresseTyp getPostAdresse() {
        return postAdresse;
    }

    /**
     * Sets the property PostAdresse
     *
     * @param value
     */
    public void setPostAdresse(PostAdresseTyp value) {
        this.postAdresse = value;
    }

    /**
     * Returns the property Provinz
     *
     * @return value
     */
    public String getProvinz() {
        return provinz;
    }

    /**
     * Sets the property Provinz
     *
     * @param value
     */
    public void setProvinz(String value) {
        this.provinz = value;
    }
}
