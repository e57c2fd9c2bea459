package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für AnzeigeGeburt complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="AnzeigeGeburt">
 *   &lt;complexContent>
 *     &lt;extension base="{https://formulare.bmi.gv.at/BVD/HAA}Anzeige">
 *       &lt;sequence>
 *         &lt;element name="Kind" type="{https://formulare.bmi.gv.at/BVD/HAA}AnzeigePersonTyp" minOccurs="0"/>
 *         &lt;element name="Mutter" type="{https://formulare.bmi.gv.at/BVD/HAA}AnzeigePersonDatenTyp" minOccurs="0"/>
 *         &lt;element name="Vater" type="{https://formulare.bmi.gv.at/BVD/HAA}AnzeigePersonDatenTyp" minOccurs="0"/>
 *         &lt;element name="EintragungsortMutter" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="EintragungsnummerMutter" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="EintragungsbehoerdeMutter" type="{https://formulare.bmi.gv.at/BVD/HAA}Behoerde" minOccurs="0"/>
 *         &lt;element name="EintragungsdatumMutter" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Beschluss" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Anonymgeburt" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
 *         &lt;element name="Mehrlingsgeburt" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
 *         &lt;element name="MehrlingsgeburtVon" type="{http://www.w3.org/2001/XMLSchema}nonNegativeInteger" minOccurs="0"/>
 *         &lt;element name="MehrlingsgeburtBis" type="{http://www.w3.org/2001/XMLSchema}nonNegativeInteger" minOccurs="0"/>
 *         &lt;element name="Geburtsort" type="{https://formulare.bmi.gv.at/BVD/HAA}AnzeigeAdresseTyp" minOccurs="0"/>
 *         &lt;element name="Geburtszeit" type="{https://formulare.bmi.gv.at/BVD/HAA}ZeitDatumTyp" minOccurs="0"/>
 *         &lt;element name="AnzeigeGeburtMedEncoded" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnzeigeGeburt", propOrder = {
    "kind",
    "mutter",
    "vater",
    "eintragungsortMutter",
    "eintragungsnummerMutter",
    "eintragungsbehoerdeMutter",
    "eintragungsdatumMutter",
    "beschluss",
    "anonymgeburt",
    "mehrlingsgeburt",
    "mehrlingsgeburtVon",
    "mehrlingsgeburtBis",
    "geburtsort",
    "geburtszeit",
    "anzeigeGeburtMedEncoded"
})
@XmlSeeAlso({
    // Registers AnzeigeTotgeburt with the JAXB context, so an instance carrying that subclass as
    // xsi:type can be read and written even when the context is built only from this class or the
    // request types. Removing it leaves such instances unbindable.
    AnzeigeTotgeburt.class
})
public class AnzeigeGeburt
    extends Anzeige
{

    // Field access means JAXB fills these fields directly and never calls the setters during
    // unmarshal, so logic added to a setter is skipped. Every field name must stay listed in
    // propOrder, which fixes the element order on marshal. A mismatch makes JAXB context creation
    // fail. All elements of this type are optional, and null means the element is omitted.
    @XmlElement(name = "Kind")
    protected AnzeigePersonTyp kind;
    // Mutter and Vater share AnzeigePersonDatenTyp. Once present, that type's schema requires both
    // a person and an address.
    @XmlElement(name = "Mutter")
    protected AnzeigePersonDatenTyp mutter;
    @XmlElement(name = "Vater")
    protected AnzeigePersonDatenTyp vater;
    @XmlElement(name = "EintragungsortMutter")
    protected String eintragungsortMutter;
    @XmlElement(name = "EintragungsnummerMutter")
    protected String eintragungsnummerMutter;
    @XmlElement(name = "EintragungsbehoerdeMutter")
    protected Behoerde eintragungsbehoerdeMutter;
    // Kept as a plain string, so no date parsing or format check happens when reading or writing.
    @XmlElement(name = "EintragungsdatumMutter")
    protected String eintragungsdatumMutter;
    @XmlElement(name = "Beschluss")
    protected String beschluss;
    // Bound as xs:token, the same schema type as Mehrlingsgeburt, though the two map to different
    // Java types.
    @XmlElement(name = "Anonymgeburt")
    @XmlSchemaType(name = "token")
    protected AnonymgeburtType anonymgeburt;
    @XmlElement(name = "Mehrlingsgeburt")
    @XmlSchemaType(name = "token")
    protected Zpsboolean mehrlingsgeburt;
    // The schema allows only values of zero and up, but Integer accepts negatives and the setter
    // does not check. Values above Integer.MAX_VALUE cannot be held here.
    @XmlElement(name = "MehrlingsgeburtVon")
    @XmlSchemaType(name = "nonNegativeInteger")
    protected Integer mehrlingsgeburtVon;
    // Same range rule as MehrlingsgeburtVon. Nothing in this class checks how the two values
    // relate.
    @XmlElement(name = "MehrlingsgeburtBis")
    @XmlSchemaType(name = "nonNegativeInteger")
    protected Integer mehrlingsgeburtBis;
    @XmlElement(name = "Geburtsort")
    protected AnzeigeAdresseTyp geburtsort;
    // Geburtszeit and Geburtsort reuse the types that AnzeigeTod uses for SterbeZeit and
    // SterbeOrt.
    @XmlElement(name = "Geburtszeit")
    protected ZeitDatumTyp geburtszeit;
    // Sent as base64Binary: JAXB encodes these raw bytes on marshal and decodes them on unmarshal,
    // so callers supply and receive unencoded bytes. Optional here, unlike the required
    // AnzeigeTodMedEncoded in AnzeigeTod.
    @XmlElement(name = "AnzeigeGeburtMedEncoded")
    protected byte[] anzeigeGeburtMedEncoded;

    /**
     * Ruft den Wert der kind-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link AnzeigePersonTyp }
     *     
     */
    public AnzeigePersonTyp getKind() {
        return kind;
    }

    /**
     * Legt den Wert der kind-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link AnzeigePersonTyp }
     *     
     */
    public void setKind(AnzeigePersonTyp value) {
        this.kind = value;
    }

    /**
     * Ruft den Wert der mutter-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link AnzeigePersonDatenTyp }
     *     
     */
    public AnzeigePersonDatenTyp getMutter() {
        return mutter;
    }

    /**
     * Legt den Wert der mutter-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link AnzeigePersonDatenTyp }
     *     
     */
    public void setMutter(AnzeigePersonDatenTyp value) {
        this.mutter = value;
    }

    /**
     * Ruft den Wert der vater-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link AnzeigePersonDatenTyp }
     *     
     */
    public AnzeigePersonDatenTyp getVater() {
        return vater;
    }

    /**
     * Legt den Wert der vater-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link AnzeigePersonDatenTyp }
     *     
     */
    public void setVater(AnzeigePersonDatenTyp value) {
        this.vater = value;
    }

    /**
     * Ruft den Wert der eintragungsortMutter-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEintragungsortMutter() {
        return eintragungsortMutter;
    }

    /**
     * Legt den Wert der eintragungsortMutter-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEintragungsortMutter(String value) {
        this.eintragungsortMutter = value;
    }

    /**
     * Ruft den Wert der eintragungsnummerMutter-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEintragungsnummerMutter() {
        return eintragungsnummerMutter;
    }

    /**
     * Legt den Wert der eintragungsnummerMutter-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEintragungsnummerMutter(String value) {
        this.eintragungsnummerMutter = value;
    }

    /**
     * Ruft den Wert der eintragungsbehoerdeMutter-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Behoerde }
     *     
     */
    public Behoerde getEintragungsbehoerdeMutter() {
        return eintragungsbehoerdeMutter;
    }

    /**
     * Legt den Wert der eintragungsbehoerdeMutter-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Behoerde }
     *     
     */
    public void setEintragungsbehoerdeMutter(Behoerde value) {
        this.eintragungsbehoerdeMutter = value;
    }

    /**
     * Ruft den Wert der eintragungsdatumMutter-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEintragungsdatumMutter() {
        return eintragungsdatumMutter;
    }

    /**
     * Legt den Wert der eintragungsdatumMutter-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEintragungsdatumMutter(String value) {
        this.eintragungsdatumMutter = value;
    }

    /**
     * Ruft den Wert der beschluss-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBeschluss() {
        return beschluss;
    }

    /**
     * Legt den Wert der beschluss-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBeschluss(String value) {
        this.beschluss = value;
    }

    /**
     * Ruft den Wert der anonymgeburt-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link AnonymgeburtType }
     *     
     */
    public AnonymgeburtType getAnonymgeburt() {
        return anonymgeburt;
    }

    /**
     * Legt den Wert der anonymgeburt-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link AnonymgeburtType }
     *     
     */
    public void setAnonymgeburt(AnonymgeburtType value) {
        this.anonymgeburt = value;
    }

    /**
     * Ruft den Wert der mehrlingsgeburt-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Zpsboolean }
     *     
     */
    public Zpsboolean getMehrlingsgeburt() {
        return mehrlingsgeburt;
    }

    /**
     * Legt den Wert der mehrlingsgeburt-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Zpsboolean }
     *     
     */
    public void setMehrlingsgeburt(Zpsboolean value) {
        this.mehrlingsgeburt = value;
    }

    /**
     * Ruft den Wert der mehrlingsgeburtVon-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getMehrlingsgeburtVon() {
        return mehrlingsgeburtVon;
    }

    /**
     * Legt den Wert der mehrlingsgeburtVon-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMehrlingsgeburtVon(Integer value) {
        this.mehrlingsgeburtVon = value;
    }

    /**
     * Ruft den Wert der mehrlingsgeburtBis-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getMehrlingsgeburtBis() {
        return mehrlingsgeburtBis;
    }

    /**
     * Legt den Wert der mehrlingsgeburtBis-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMehrlingsgeburtBis(Integer value) {
        this.mehrlingsgeburtBis = value;
    }

    /**
     * Ruft den Wert der geburtsort-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link AnzeigeAdresseTyp }
     *     
     */
    public AnzeigeAdresseTyp getGeburtsort() {
        return geburtsort;
    }

    /**
     * Legt den Wert der geburtsort-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link AnzeigeAdresseTyp }
     *     
     */
    public void setGeburtsort(AnzeigeAdresseTyp value) {
        this.geburtsort = value;
    }

    /**
     * Ruft den Wert der geburtszeit-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link ZeitDatumTyp }
     *     
     */
    public ZeitDatumTyp getGeburtszeit() {
        return geburtszeit;
    }

    /**
     * Legt den Wert der geburtszeit-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link ZeitDatumTyp }
     *     
     */
    public void setGeburtszeit(ZeitDatumTyp value) {
        this.geburtszeit = value;
    }

    /**
     * Ruft den Wert der anzeigeGeburtMedEncoded-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getAnzeigeGeburtMedEncoded() {
        // Returns the stored array itself, not a copy, so changes made to it alter this object.
        return anzeigeGeburtMedEncoded;
    }

    /**
     * Legt den Wert der anzeigeGeburtMedEncoded-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setAnzeigeGeburtMedEncoded(byte[] value) {
        // Keeps a reference to the caller's array, so later changes by the caller show up in the
        // next marshal.
        this.anzeigeGeburtMedEncoded = value;
    }

}
