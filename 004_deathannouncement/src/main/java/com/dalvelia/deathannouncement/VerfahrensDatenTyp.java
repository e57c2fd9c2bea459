package com.dalvelia.deathannouncement;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für VerfahrensDatenTyp complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="VerfahrensDatenTyp">
 *   &lt;complexContent>
 *     &lt;extension base="{http://bmi.gv.at/namespace/zps/20120930}ZpsBusinessModel">
 *       &lt;sequence>
 *         &lt;element name="Verfahrenstyp" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
 *         &lt;element name="Verfahrenssubtyp" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
 *         &lt;element name="SonstigeAngaben" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
 *         &lt;element name="Verfahrensbehoerde" type="{http://bmi.gv.at/namespace/zps/20120930}Behoerde" minOccurs="0"/>
 *         &lt;element name="FremdbehoerdeUDF" type="{http://bmi.gv.at/namespace/zps/20120930}Behoerde" minOccurs="0"/>
 *         &lt;element name="BegruendungAenderung" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Aenderungen" type="{http://bmi.gv.at/namespace/zps/20120930}EntityInfo" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="Art" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "VerfahrensDatenTyp", propOrder = { "verfahrenstyp", "verfahrenssubtyp", "sonstigeAngaben", "verfahrensbehoerde", "fremdbehoerdeUDF",
        "begruendungAenderung", "aenderungen", "art" })
@XmlSeeAlso({ Anzeige.class })
public abstract class VerfahrensDatenTyp extends ZpsBusinessModel {

    // This is an abstract base. Inherited superclass properties such as EntityInfo are marshalled
    // before these elements, then Verfahrenstyp through Art in propOrder order. @XmlSeeAlso lets a
    // context built from this type also bind Anzeige.
    @XmlElement(name = "Verfahrenstyp")
    @XmlSchemaType(name = "token")
    protected Verfahrenstyp verfahrenstyp;

    @XmlElement(name = "Verfahrenssubtyp")
    @XmlSchemaType(name = "token")
    protected Zpsboolean verfahrenssubtyp;

    @XmlElement(name = "SonstigeAngaben")
    protected String sonstigeAngaben;

    @XmlElement(name = "Verfahrensbehoerde")
    protected Behoerde verfahrensbehoerde;

    @XmlElement(name = "FremdbehoerdeUDF")
    protected Behoerde fremdbehoerdeUDF;

    // BegruendungAenderung and Art are the only elements this class marks required. Every other
    // field may stay null and is then omitted.
    @XmlElement(name = "BegruendungAenderung", required = true)
    protected String begruendungAenderung;

    // The field stays null until getAenderungen is called or unmarshalling meets an Aenderungen
    // element. Each EntityInfo in the list becomes one repeated Aenderungen element, in list
    // order.
    @XmlElement(name = "Aenderungen")
    protected List<EntityInfo> aenderungen;

    @XmlElement(name = "Art", required = true)
    @XmlSchemaType(name = "token")
    protected Art art;

    /**
     * Ruft den Wert der verfahrenstyp-Eigenschaft ab.
     * 
     * @return possible object is {@link Verfahrenstyp }
     */
    public Verfahrenstyp getVerfahrenstyp() {
	return verfahrenstyp;
    }

    /**
     * Legt den Wert der verfahrenstyp-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link Verfahrenstyp }
     */
    public void setVerfahrenstyp(Verfahrenstyp value) {
	this.verfahrenstyp = value;
    }

    /**
     * Ruft den Wert der verfahrenssubtyp-Eigenschaft ab.
     * 
     * @return possible object is {@link Zpsboolean }
     */
    public Zpsboolean getVerfahrenssubtyp() {
	return verfahrenssubtyp;
    }

    /**
     * Legt den Wert der verfahrenssubtyp-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link Zpsboolean }
     */
    public void setVerfahrenssubtyp(Zpsboolean value) {
	this.verfahrenssubtyp = value;
    }

    /**
     * Ruft den Wert der sonstigeAngaben-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     */
    public String getSonstigeAngaben() {
	return sonstigeAngaben;
    }

    /**
     * Legt den Wert der sonstigeAngaben-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link String }
     */
    public void setSonstigeAngaben(String value) {
	this.sonstigeAngaben = value;
    }

    /**
     * Ruft den Wert der verfahrensbehoerde-Eigenschaft ab.
     * 
     * @return possible object is {@link Behoerde }
     */
    public Behoerde getVerfahrensbehoerde() {
	return verfahrensbehoerde;
    }

    /**
     * Legt den Wert der verfahrensbehoerde-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link Behoerde }
     */
    public void setVerfahrensbehoerde(Behoerde value) {
	this.verfahrensbehoerde = value;
    }

    /**
     * Ruft den Wert der fremdbehoerdeUDF-Eigenschaft ab.
     * 
     * @return possible object is {@link Behoerde }
     */
    public Behoerde getFremdbehoerdeUDF() {
	return fremdbehoerdeUDF;
    }

    /**
     * Legt den Wert der fremdbehoerdeUDF-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link Behoerde }
     */
    public void setFremdbehoerdeUDF(Behoerde value) {
	this.fremdbehoerdeUDF = value;
    }

    /**
     * Ruft den Wert der begruendungAenderung-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     */
    public String getBegruendungAenderung() {
	return begruendungAenderung;
    }

    /**
     * Legt den Wert der begruendungAenderung-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link String }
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
     * Objects of the following type(s) are allowed in the list {@link EntityInfo }
     * 
     * 
     */
    public List<EntityInfo> getAenderungen() {
	// The list is created on first access, so callers never receive null. An empty list marshals
	// to no Aenderungen element, the same as null. With no setter, replacing the contents means
	// clearing and refilling this list.
	if (aenderungen == null) {
	    aenderungen = new ArrayList<EntityInfo>();
	}
	return this.aenderungen;
    }

    /**
     * Ruft den Wert der art-Eigenschaft ab.
     * 
     * @return possible object is {@link Art }
     */
    public Art getArt() {
	return art;
    }

    /**
     * Legt den Wert der art-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link Art }
     */
    public void setArt(Art value) {
	this.art = value;
    }

}
