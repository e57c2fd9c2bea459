package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Anzeige", propOrder = {"anzeigender", "identitaetsnachweisAnzeiger",
    "spezielleAnschrift", "statistiknummer", "gemeinde", "gemeindekennziffer", "staatsname", "staatscode",
    "beurkundet", "anzeigerAdresseUebernehmen"})
@XmlSeeAlso({AnzeigeGeburt.class, AnzeigeTod.class})
public abstract class Anzeige extends VerfahrensDatenTyp {

    // A null value leaves the whole Anzeigender block out. Nothing here checks that a reporting
    // party is present.
    @XmlElement(name = "Anzeigender")
    protected Anzeigender anzeigender;
    @XmlElement(name = "IdentitaetsnachweisAnzeiger")
    protected Identitaetsnachweis identitaetsnachweisAnzeiger;
    @XmlElement(name = "SpezielleAnschrift")
    protected String spezielleAnschrift;
    // This is kept as a string, so leading zeros survive and no numeric check is done.
    @XmlElement(name = "Statistiknummer")
    protected String statistiknummer;
    // Gemeinde, Gemeindekennziffer, Staatsname and Staatscode are in the persondata namespace,
    // while the other elements here use the package default. Moving one between namespaces changes
    // which documents match.
    @XmlElement(name = "Gemeinde", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
    protected String gemeinde;
    @XmlElement(name = "Gemeindekennziffer", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
    protected String gemeindekennziffer;
    // Incoming whitespace is collapsed, so " A  B " is read as "A B". The token schema type
    // affects only the generated schema.
    @XmlElement(name = "Staatsname", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String staatsname;
    @XmlElement(name = "Staatscode", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
    protected String staatscode;
    // This is typed as Zpsboolean, not Boolean, so the element follows Zpsboolean's mapping rather
    // than xsd:boolean true/false.
    @XmlElement(name = "Beurkundet")
    @XmlSchemaType(name = "token")
    protected Zpsboolean beurkundet;
    @XmlElement(name = "AnzeigerAdresseUebernehmen")
    @XmlSchemaType(name = "token")
    protected Zpsboolean anzeigerAdresseUebernehmen;

    /**
     * Returns the property Anzeigender
     *
     * @return value
     */
    public Anzeigender getAnzeigender() {
        return anzeigender;
    }

    /**
     * Sets the property Anzeigender
     *
     * @param value
     */
    public void setAnzeigender(Anzeigender value) {
        this.anzeigender = value;
    }

    /**
     * Returns the property IdentitaetsnachweisAnzeiger
     *
     * @return value
     */
    public Identitaetsnachweis getIdentitaetsnachweisAnzeiger() {
        return identitaetsnachweisAnzeiger;
    }

    /**
     * Sets the property IdentitaetsnachweisAnzeiger
     *
     * @param value
     */
    public void setIdentitaetsnachweisAnzeiger(Identitaetsnachweis value) {
        this.identitaetsnachweisAnzeiger = value;
    }

    /**
     * Returns the property SpezielleAnschrift
     *
     * @return value
     */
    public String getSpezielleAnschrift() {
        return spezielleAnschrift;
    }

    /**
     * Sets the property SpezielleAnschrift
     *
     * @param value
     */
    public void setSpezielleAnschrift(String value) {
        this.spezielleAnschrift = value;
    }

    /**
     * Returns the property Statistiknummer
     *
     * @return value
     */
    public String getStatistiknummer() {
        return statistiknummer;
    }

    /**
     * Sets the property Statistiknummer
     *
     * @param value
     */
    public void setStatistiknummer(String value) {
        this.statistiknummer = value;
    }

    /**
     * Returns the property Gemeinde
     *
     * @return value
     */
    public String getGemeinde() {
        return gemeinde;
    }

    /**
     * Sets the property Gemeinde
     *
     * @param value
     */
    public void setGemeinde(String value) {
        this.gemeinde = value;
    }

    /**
     * Returns the property Gemeindekennziffer
     *
     * @return value
     */
    public String getGemeindekennziffer() {
        return gemeindekennziffer;
    }

    /**
     * Sets the property Gemeindekennziffer
     *
     * @param value
     */
    public void setGemeindekennziffer(String value) {
        this.gemeindekennziffer = value;
    }

    /**
     * Returns the property Staatsname
     *
     * @return value
     */
    public String getStaatsname() {
        return staatsname;
    }

    /**
     * Sets the property Staatsname
     *
     * @param value
     */
    public void setStaatsname(String value) {
        this.staatsname = value;
    }

    /**
     * Returns the property Staatscode
     *
     * @return value
     */
    public String getStaatscode() {
        return staatscode;
    }

    /**
     * Sets the property Staatscode
     *
     * @param value
     */
    public void setStaatscode(String value) {
        this.staatscode = value;
    }

    /**
     * Returns the property Beurkundet
     *
     * @return value
     */
    public Zpsboolean getBeurkundet() {
        // Null means the element was absent; no default is filled in.
        return beurkundet;
    }

    /**
     * Sets the property Beurkundet
     *
     * @param value
     */
    public void setBeurkundet(Zpsboolean value) {
        this.beurkundet = value;
    }

    /**
     * Returns the property AnzeigerAdresseUebernehmen
     *
     * @return value
     */
    public Zpsboolean getAnzeigerAdresseUebernehmen() {
        return anzeigerAdresseUebernehmen;
    }

    /**
     * Sets the property AnzeigerAdresseUebernehmen
     *
     * @param value
     */
    public void setAnzeigerAdresseUebernehmen(Zpsboolean value) {
        this.anzeigerAdresseUebernehmen = value;
    }
}
