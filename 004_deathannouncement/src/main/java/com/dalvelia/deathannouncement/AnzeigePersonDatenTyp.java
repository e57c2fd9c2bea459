package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Both person and address are required in the schema. The binding itself does not reject nulls; it
 * only leaves those elements out.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnzeigePersonDatenTyp", propOrder = {"person", "adresse"})
public class AnzeigePersonDatenTyp {

    @XmlElement(name = "Person", required = true)
    protected AnzeigePersonTyp person;
    // The address carries no key data, only PostAdresse and Provinz.
    @XmlElement(name = "Adresse", required = true)
    protected AnzeigeAdresseTyp adresse;

    /**
     * Returns the property Person
     *
     * @return value
     */
    public AnzeigePersonTyp getPerson() {
        return person;
    }

    /**
     * Sets the property Person
     *
     * @param value
     */
    public void setPerson(AnzeigePersonTyp value) {
        this.person = value;
    }

    /**
     * Returns the property Adresse
     *
     * @return value
     */
    public AnzeigeAdresseTyp getAdresse() {
        return adresse;
    }

    /**
     * Sets the property Adresse
     *
     * @param value
     */
    public void setAdresse(AnzeigeAdresseTyp value) {
        this.adresse = value;
    }
}
