package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnzeigeGeburt", propOrder = {"kind", "mutter", "vater", "eintragungsortMutter",
    "eintragungsnummerMutter", "eintragungsbehoerdeMutter", "eintragungsdatumMutter", "beschluss",
    "anonymgeburt", "mehrlingsgeburt", "mehrlingsgeburtVon", "mehrlingsgeburtBis", "geburtsort",
    "geburtszeit", "anzeigeGeburtMedEncoded"})
@XmlSeeAlso({AnzeigeTotgeburt.class})
public class AnzeigeGeburt extends Anzeige {

    // Kind uses the bare person type, while Mutter and Vater use AnzeigePersonDatenTyp, which also
    // carries an address.
    @XmlElement(name = "Kind")
    protected AnzeigePersonTyp kind;
    @XmlElement(name = "Mutter")
    protected AnzeigePersonDatenTyp mutter;
    @XmlElement(name = "Vater")
    protected AnzeigePersonDatenTyp vater;
    // The mother's registration fields are independent, and none is checked against the others.
    // The date stays a raw string with no parsing or format check.
    @XmlElement(name = "EintragungsortMutter")
    protected String eintragungsortMutter;
    @XmlElement(name = "EintragungsnummerMutter")
    protected String eintragungsnummerMutter;
    @XmlElement(name = "EintragungsbehoerdeMutter")
    protected Behoerde eintragungsbehoerdeMutter;
    @XmlElement(name = "EintragungsdatumMutter")
    protected String eintragungsdatumMutter;
    @XmlElement(name = "Beschluss")
    protected String beschluss;
    // A null value leaves the element out. Values are limited to the constants of
    // AnonymgeburtType.
    @XmlElement(name = "Anonymgeburt")
    @XmlSchemaType(name = "token")
    protected AnonymgeburtType anonymgeburt;
    @XmlElement(name = "Mehrlingsgeburt")
    @XmlSchemaType(name = "token")
    protected Zpsboolean mehrlingsgeburt;
    // The setters check neither the sign nor that Von does not exceed Bis, and nothing ties these
    // counts to Mehrlingsgeburt. A negative value is written as it is and fails only under schema
    // validation against nonNegativeInteger.
    @XmlElement(name = "MehrlingsgeburtVon")
    @XmlSchemaType(name = "nonNegativeInteger")
    protected Integer mehrlingsgeburtVon;
    @XmlElement(name = "MehrlingsgeburtBis")
    @XmlSchemaType(name = "nonNegativeInteger")
    protected Integer mehrlingsgeburtBis;
    // This reuses AnzeigeAdresseTyp, so PostAdresse is required inside it whenever a birthplace is
    // given.
    @XmlElement(name = "Geburtsort")
    protected AnzeigeAdresseTyp geburtsort;
    @XmlElement(name = "Geburtszeit")
    protected ZeitDatumTyp geburtszeit;
    // With no adapter, JAXB writes the bytes as base64Binary text, so the bytes {1, 2, 3} become
    // "AQID". A null value omits the element.
    @XmlElement(name = "AnzeigeGeburtMedEncoded")
    protected byte[] anzeigeGeburtMedEncoded;

    /**
     * Returns the property Kind
     *
     * @return value
     */
    public AnzeigePersonTyp getKind() {
        return kind;
    }

    /**
     * Sets the property Kind
     *
     * @param value
     */
    public void setKind(AnzeigePersonTyp value) {
        this.kind = value;
    }

    /**
     * Returns the property Mutter
     *
     * @return value
     */
    public AnzeigePersonDatenTyp getMutter() {
        return mutter;
    }

    /**
     * Sets the property Mutter
     *
     * @param value
     */
    public void setMutter(AnzeigePersonDatenTyp value) {
        this.mutter = value;
    }

    /**
     * Returns the property Vater
     *
     * @return value
     */
    public AnzeigePersonDatenTyp getVater() {
        return vater;
    }

    /**
     * Sets the property Vater
     *
     * @param value
     */
    public void setVater(AnzeigePersonDatenTyp value) {
        this.vater = value;
    }

    /**
     * Returns the property EintragungsortMutter
     *
     * @return value
     */
    public String getEintragungsortMutter() {
        return eintragungsortMutter;
    }

    /**
     * Sets the property EintragungsortMutter
     *
     * @param value
     */
    public void setEintragungsortMutter(String value) {
        this.eintragungsortMutter = value;
    }

    /**
     * Returns the property EintragungsnummerMutter
     *
     * @return value
     */
    public String getEintragungsnummerMutter() {
        return eintragungsnummerMutter;
    }

    /**
     * Sets the property EintragungsnummerMutter
     *
     * @param value
     */
    public void setEintragungsnummerMutter(String value) {
        this.eintragungsnummerMutter = value;
    }

    /**
     * Returns the property EintragungsbehoerdeMutter
     *
     * @return value
     */
    public Behoerde getEintragungsbehoerdeMutter() {
        return eintragungsbehoerdeMutter;
    }

    /**
     * Sets the property EintragungsbehoerdeMutter
     *
     * @param value
     */
    public void setEintragungsbehoerdeMutter(Behoerde value) {
        this.eintragungsbehoerdeMutter = value;
    }

    /**
     * Returns the property EintragungsdatumMutter
     *
     * @return value
     */
    public String getEintragungsdatumMutter() {
        return eintragungsdatumMutter;
    }

    /**
     * Sets the property EintragungsdatumMutter
     *
     * @param value
     */
    public void setEintragungsdatumMutter(String value) {
        this.eintragungsdatumMutter = value;
    }

    /**
     * Returns the property Beschluss
     *
     * @return value
     */
    public String getBeschluss() {
        return beschluss;
    }

    /**
     * Sets the property Beschluss
     *
     * @param value
     */
    public void setBeschluss(String value) {
        this.beschluss = value;
    }

    /**
     * Returns the property Anonymgeburt
     *
     * @return value
     */
    public AnonymgeburtType getAnonymgeburt() {
        return anonymgeburt;
    }

    /**
     * Sets the property Anonymgeburt
     *
     * @param value
     */
    public void setAnonymgeburt(AnonymgeburtType value) {
        this.anonymgeburt = value;
    }

    /**
     * Returns the property Mehrlingsgeburt
     *
     * @return value
     */
    public Zpsboolean getMehrlingsgeburt() {
        return mehrlingsgeburt;
    }

    /**
     * Sets the property Mehrlingsgeburt
     *
     * @param value
     */
    public void setMehrlingsgeburt(Zpsboolean value) {
        this.mehrlingsgeburt = value;
    }

    /**
     * Returns the property MehrlingsgeburtVon
     *
     * @return value
     */
    public Integer getMehrlingsgeburtVon() {
        return mehrlingsgeburtVon;
    }

    /**
     * Sets the property MehrlingsgeburtVon
     *
     * @param value
     */
    public void setMehrlingsgeburtVon(Integer value) {
        this.mehrlingsgeburtVon = value;
    }

    /**
     * Returns the property MehrlingsgeburtBis
     *
     * @return value
     */
    public Integer getMehrlingsgeburtBis() {
        return mehrlingsgeburtBis;
    }

    /**
     * Sets the property MehrlingsgeburtBis
     *
     * @param value
     */
    public void setMehrlingsgeburtBis(Integer value) {
        this.mehrlingsgeburtBis = value;
    }

    /**
     * Returns the property Geburtsort
     *
     * @return value
     */
    public AnzeigeAdresseTyp getGeburtsort() {
        return geburtsort;
    }

    /**
     * Sets the property Geburtsort
     *
     * @param value
     */
    public void setGeburtsort(AnzeigeAdresseTyp value) {
        this.geburtsort = value;
    }

    /**
     * Returns the property Geburtszeit
     *
     * @return value
     */
    public ZeitDatumTyp getGeburtszeit() {
        return geburtszeit;
    }

    /**
     * Sets the property Geburtszeit
     *
     * @param value
     */
    public void setGeburtszeit(ZeitDatumTyp value) {
        this.geburtszeit = value;
    }

    /**
     * Returns the property AnzeigeGeburtMedEncoded
     *
     * @return value
     */
    public byte[] getAnzeigeGeburtMedEncoded() {
        // Returns the stored array itself, not a copy, so changes made by the caller show up in
        // this object.
        return anzeigeGeburtMedEncoded;
    }

    /**
     * Sets the property AnzeigeGeburtMedEncoded
     *
     * @param value
     */
    public void setAnzeigeGeburtMedEncoded(byte[] value) {
        // Keeps the caller's array, so later writes to it alter what gets marshalled.
        this.anzeigeGeburtMedEncoded = value;
    }
}
