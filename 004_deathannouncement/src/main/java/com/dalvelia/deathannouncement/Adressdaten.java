package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Fields are bound directly, so the getters and setters play no part in the XML mapping. Each
 * propOrder entry must name a field exactly. Renaming a field without updating the list makes
 * JAXBContext creation fail. The list also fixes the order in which elements are written.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"postAdresse", "adressstatus", "adressschluessel", "provinz",
    "hauptIdent", "nameZuteil", "hofname", "gebaeudeunterscheidung", "gbdUntteil", "infoMeldewesen",
    "gbdEigenschaft", "ntzArt"})
@XmlRootElement(name = "Adressdaten")
public class Adressdaten {

    // Only this element carries the persondata namespace. The remaining elements fall back to the
    // package-level default.
    @XmlElement(name = "PostAdresse", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
    protected PostAdresseTyp postAdresse;
    @XmlElement(name = "Adressstatus")
    protected String adressstatus;
    // This is a nested key block. A null value leaves the whole Adressschluessel element out of
    // the output.
    @XmlElement(name = "Adressschluessel")
    protected Adressschluessel adressschluessel;
    @XmlElement(name = "Provinz")
    protected String provinz;
    // Incoming text is trimmed and inner whitespace runs collapse to one space, so "  12   A " is
    // read as "12 A". On output the value is written unchanged.
    @XmlElement(name = "HauptIdent")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String hauptIdent;
    // This is Boolean rather than boolean, so an absent element stays null instead of turning into
    // false.
    @XmlElement(name = "NameZuteil")
    protected Boolean nameZuteil;
    @XmlElement(name = "Hofname")
    protected String hofname;
    @XmlElement(name = "Gebaeudeunterscheidung")
    protected String gebaeudeunterscheidung;
    // Null means the element was absent, and the element is then left out when written.
    @XmlElement(name = "GBDUntteil")
    protected Boolean gbdUntteil;
    @XmlElement(name = "InfoMeldewesen")
    protected String infoMeldewesen;
    @XmlElement(name = "GbdEigenschaft")
    protected String gbdEigenschaft;
    @XmlElement(name = "NtzArt")
    protected String ntzArt;

    /**
     * Returns the property PostAdresse
     *
     * @return value
     */
    public PostAdresseTyp getPostAdresse() {
        // This is null when PostAdresse was absent, so callers must check before reading into it.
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
     * Returns the property Adressstatus
     *
     * @return value
     */
    public String getAdressstatus() {
        return adressstatus;
    }

    /**
     * Sets the property Adressstatus
     *
     * @param value
     */
    public void setAdressstatus(String value) {
        this.adressstatus = value;
    }

    /**
     * Returns the property Adressschluessel
     *
     * @return value
     */
    public Adressschluessel getAdressschluessel() {
        return adressschluessel;
    }

    /**
     * Sets the property Adressschluessel
     *
     * @param value
     */
    public void setAdressschluessel(Adressschluessel value) {
        this.adressschluessel = value;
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

    /**
     * Returns the property HauptIdent
     *
     * @return value
     */
    public String getHauptIdent() {
        return hauptIdent;
    }

    /**
     * Sets the property HauptIdent
     *
     * @param value
     */
    public void setHauptIdent(String value) {
        this.hauptIdent = value;
    }

    /**
     * Returns the property NameZuteil
     *
     * @return value
     */
    public Boolean isNameZuteil() {
        // Returns null, not false, when NameZuteil was missing.
        return nameZuteil;
    }

    /**
     * Sets the property NameZuteil
     *
     * @param value
     */
    public void setNameZuteil(Boolean value) {
        this.nameZuteil = value;
    }

    /**
     * Returns the property Hofname
     *
     * @return value
     */
    public String getHofname() {
        return hofname;
    }

    /**
     * Sets the property Hofname
     *
     * @param value
     */
    public void setHofname(String value) {
        this.hofname = value;
    }

    /**
     * Returns the property Gebaeudeunterscheidung
     *
     * @return value
     */
    public String getGebaeudeunterscheidung() {
        return gebaeudeunterscheidung;
    }

    /**
     * Sets the property Gebaeudeunterscheidung
     *
     * @param value
     */
    public void setGebaeudeunterscheidung(String value) {
        this.gebaeudeunterscheidung = value;
    }

    /**
     * Returns the property GBDUntteil
     *
     * @return value
     */
    public Boolean isGBDUntteil() {
        // Returns null, not false, when GBDUntteil was absent.
        return gbdUntteil;
    }

    /**
     * Sets the property GBDUntteil
     *
     * @param value
     */
    public void setGBDUntteil(Boolean value) {
        this.gbdUntteil = value;
    }

    /**
     * Returns the property InfoMeldewesen
     *
     * @return value
     */
    public String getInfoMeldewesen() {
        return infoMeldewesen;
    }

    /**
     * Sets the property InfoMeldewesen
     *
     * @param value
     */
    public void setInfoMeldewesen(String value) {
        this.infoMeldewesen = value;
    }

    /**
     * Returns the property GbdEigenschaft
     *
     * @return value
     */
    public String getGbdEigenschaft() {
        return gbdEigenschaft;
    }

    /**
     * Sets the property GbdEigenschaft
     *
     * @param value
     */
    public void setGbdEigenschaft(String value) {
        this.gbdEigenschaft = value;
    }

    /**
     * Returns the property NtzArt
     *
     * @return value
     */
    public String getNtzArt() {
        return ntzArt;
    }

    /**
     * Sets the property NtzArt
     *
     * @param value
     */
    public void setNtzArt(String value) {
        this.ntzArt = value;
    }
}
