package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Personenbezogene Daten für die Anzeigeverfahren (Sterbefall/Geburt)
 * 
 * <p>Java class for AnzeigePersonDatenTyp complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AnzeigePersonDatenTyp">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Person" type="{https://formulare.bmi.gv.at/BVD/HAA}AnzeigePersonTyp"/>
 *         &lt;element name="Adresse" type="{https://formulare.bmi.gv.at/BVD/HAA}AnzeigeAdresseTyp"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnzeigePersonDatenTyp", propOrder = {
    "person",
    "adresse"
})
public class AnzeigePersonDatenTyp {

    // Both elements are required by the schema, yet the setters accept null. This type serves
    // Mutter and Vater in AnzeigeGeburt as well as Verstorbener in AnzeigeTod, so the person is
    // not always a deceased one.
    @XmlElement(name = "Person", required = true)
    protected AnzeigePersonTyp person;
    // Reuses AnzeigeAdresseTyp, whose PostAdresse is also marked required.
    @XmlElement(name = "Adresse", required = true)
    protected AnzeigeAdresseTyp adresse;

    /**
     * Personen-Stammdaten der verstorbenen Person
     * 
     * @return
     *     possible object is
     *     {@link AnzeigePersonTyp }
     *     
     */
    public AnzeigePersonTyp getPerson() {
        return person;
    }

    /**
     * Sets the value of the person property.
     * 
     * @param value
     *     allowed object is
     *     {@link AnzeigePersonTyp }
     *     
     */
    public void setPerson(AnzeigePersonTyp value) {
        this.person = value;
    }

    /**
     * Adresse bei der Meldebehörde
     * 
     * @return
     *     possible object is
     *     {@link AnzeigeAdresseTyp }
     *     
     */
    public AnzeigeAdresseTyp getAdresse() {
        return adresse;
    }

    /**
     * Sets the value of the adresse property.
     * 
     * @param value
     *     allowed object is
     *     {@link AnzeigeAdresseTyp }
     *     
     */
    public void setAdresse(AnzeigeAdresseTyp value) {
        this.adresse = value;
    }

}
