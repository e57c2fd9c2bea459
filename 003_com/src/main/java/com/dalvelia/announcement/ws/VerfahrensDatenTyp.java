package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Verfahrensdaten
 *
 *
 * <p>
 * Java-Klasse für VerfahrensDatenTyp complex type.
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VerfahrensDatenTyp", propOrder = { "verfahrenstyp", "verfahrenssubtyp", "sonstigeAngaben",
        "verfahrensbehoerde", "fremdbehoerdeUDF", "begruendungAenderung", "aenderungen", "art" })
@XmlSeeAlso({ Anzeige.class })
public abstract class VerfahrensDatenTyp extends ZpsBusinessModel {

    // Properties inherited from ZpsBusinessModel are written before these. propOrder covers only
    // the fields declared in this class.
    @XmlElement(name = "Verfahrenstyp")
    @XmlSchemaType(name = "token")
    protected Verfahrenstyp verfahrenstyp;
    // Verfahrenssubtyp is typed as Zpsboolean and encoded as a token.
    @XmlElement(name = "Verfahrenssubtyp")
    @XmlSchemaType(name = "token")
    protected Zpsboolean verfahrenssubtyp;
    @XmlElement(name = "SonstigeAngaben")
    protected String sonstigeAngaben;
    @XmlElement(name = "Verfahrensbehoerde")
    protected Behoerde verfahrensbehoerde;
    @XmlElement(name = "FremdbehoerdeUDF")
    protected Behoerde fremdbehoerdeUDF;
    // BegruendungAenderung and Art are the required elements. A null value is still omitted rather
    // than rejected on marshal.
    @XmlElement(name = "BegruendungAenderung", required = true)
    protected String begruendungAenderung;
    // Aenderungen repeats directly with no wrapper element. There is no setter; callers change the
    // list returned by the getter.
    @XmlElement(name = "Aenderungen")
    protected List<EntityInfo> aenderungen;
    // Art is an enum mapped as xsd:token. An unknown value in input does not map to any constant.
    @XmlElement(name = "Art", required = true)
    @XmlSchemaType(name = "token")
    protected Art art;

    /**
     * Ruft den Wert der verfahrenstyp-Eigenschaft ab.
     *
     * @return possible object is {@link Verfahrenstyp }
     *
     */
    public Verfahrenstyp getVerfahrenstyp() {
        return verfahrenstyp;
    }

    /**
     * Legt den Wert der verfahrenstyp-Eigenschaft fest.
     *
     * @param value allowed object is {@link Verfahrenstyp }
     *
     */
    public void setVerfahrenstyp(Verfahrenstyp value) {
        this.verfahrenstyp = value;
    }

    /**
     * Ruft den Wert der verfahrenssubtyp-Eigenschaft ab.
     *
     * @return possible object is {@link Zpsboolean }
     *
     */
    public Zpsboolean getVerfahrenssubtyp() {
        return verfahrenssubtyp;
    }

    /**
     * Legt den Wert der verfahrenssubtyp-Eigenschaft fest.
     *
     * @param value allowed object is {@link Zpsboolean }
     *
     */
    public void setVerfahrenssubtyp(Zpsboolean value) {
        this.verfahrenssubtyp = value;
    }

    /**
     * Ruft den Wert der sonstigeAngaben-Eigenschaft ab.
     *
     * @return possible object is {@link String }
     *
     */
    public String getSonstigeAngaben() {
        return sonstigeAngaben;
    }

    /**
     * Legt den Wert der sonstigeAngaben-Eigenschaft fest.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setSonstigeAngaben(String value) {
        this.sonstigeAngaben = value;
    }

    /**
     * Ruft den Wert der verfahrensbehoerde-Eigenschaft ab.
     *
     * @return possible object is {@link Behoerde }
     *
     */
    public Behoerde getVerfahrensbehoerde() {
        return verfahrensbehoerde;
    }

    /**
     * Legt den Wert der verfahrensbehoerde-Eigenschaft fest.
     *
     * @param value allowed object is {@link Behoerde }
     *
     */
    public void setVerfahrensbehoerde(Behoerde value) {
        this.verfahrensbehoerde = value;
    }

    /**
     * Ruft den Wert der fremdbehoerdeUDF-Eigenschaft ab.
     *
     * @return possible object is {@link Behoerde }
     *
     */
    public Behoerde getFremdbehoerdeUDF() {
        return fremdbehoerdeUDF;
    }

    /**
     * Legt den Wert der fremdbehoerdeUDF-Eigenschaft fest.
     *
     * @param value allowed object is {@link Behoerde }
     *
     */
    public void setFremdbehoerdeUDF(Behoerde value) {
        this.fremdbehoerdeUDF = value;
    }

    /**
     * Ruft den Wert der begruendungAenderung-Eigenschaft ab.
     *
     * @return possible object is {@link String }
     *
     */
    public String getBegruendungAenderung() {
        return begruendungAenderung;
    }

    /**
     * Legt den Wert der begruendungAenderung-Eigenschaft fest.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setBegruendungAenderung(String value) {
        this.begruendungAenderung = value;
    }

    /**
     * Gets the value of the aenderungen property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the aenderungen property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getAenderungen().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link EntityInfo }
     *
     *
     * @return The value of the aenderungen property.
     */
    public List<EntityInfo> getAenderungen() {
        // The list is created on first access, so the getter never returns null. A field that was
        // never touched stays null, and it marshals the same way as an empty list: no Aenderungen
        // elements.
        if (aenderungen == null) {
            aenderungen = new ArrayList<EntityInfo>();
        }
        return this.aenderungen;
    }

    /**
     * Ruft den Wert der art-Eigenschaft ab.
     *
     * @return possible object is {@link Art }
     *
     */
    public Art getArt() {
        return art;
    }

    /**
     * Legt den Wert der art-Eigenschaft fest.
     *
     * @param value allowed object is {@link Art }
     *
     */
    public void setArt(Art value) {
        this.art = value;
    }

}
