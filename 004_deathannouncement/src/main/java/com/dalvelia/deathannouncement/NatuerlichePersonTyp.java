package com.dalvelia.deathannouncement;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Java-Klasse für NatuerlichePersonTyp complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="NatuerlichePersonTyp">
 *   &lt;complexContent>
 *     &lt;extension base="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}AbstractPersonType">
 *       &lt;sequence>
 *         &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}PersonenName" minOccurs="0"/>
 *         &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}AlternativName" minOccurs="0"/>
 *         &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}Familienstand" minOccurs="0"/>
 *         &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}Geschlecht" minOccurs="0"/>
 *         &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}Geburtsdatum" minOccurs="0"/>
 *         &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}Geburtsort" minOccurs="0"/>
 *         &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}Geburtsbundesland" minOccurs="0"/>
 *         &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}Geburtsstaat" minOccurs="0"/>
 *         &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}Sterbedatum" minOccurs="0"/>
 *         &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}Staatsangehoerigkeit" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#}GemeinsamerFamilienname" minOccurs="0"/>
 *         &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#}Geschlechtsname" minOccurs="0"/>
 *         &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#}Geburtsname" minOccurs="0"/>
 *         &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#}Sonstigername" minOccurs="0"/>
 *         &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#}Fremdername" minOccurs="0"/>
 *         &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#}GeburtsGKZ" minOccurs="0"/>
 *         &lt;element ref="{http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#}Geburtsstaatcode" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NatuerlichePersonTyp", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", propOrder = {
    "personenName",
    "alternativName",
    "familienstand",
    "geschlecht",
    "geburtsdatum",
    "geburtsort",
    "geburtsbundesland",
    "geburtsstaat",
    "sterbedatum",
    "staatsangehoerigkeit",
    "gemeinsamerFamilienname",
    "geschlechtsname",
    "geburtsname",
    "sonstigername",
    "fremdername",
    "geburtsGKZ",
    "geburtsstaatcode"
})
public class NatuerlichePersonTyp
    extends AbstractPersonType
{

    // JAXB reads and writes the fields directly because access is FIELD. Unmarshalling therefore
    // never calls these setters, and a check added to a setter does not run for parsed documents.
    // Every field must appear in propOrder under its Java name, or building the JAXBContext fails.
    // propOrder also fixes the order of the written elements, and the fields inherited from
    // AbstractPersonType come before all of these. Every element here is optional, so a null field
    // is left out of the output and an absent element reads back as null.
    @XmlElement(name = "PersonenName")
    protected PersonenNameTyp personenName;
    // Null leaves the AlternativName element out entirely. Nothing here copies or derives it from
    // PersonenName.
    @XmlElement(name = "AlternativName")
    protected AlternativName alternativName;
    // This field has the enum type FamilienstandTyp, so Java code can only set one of its
    // constants. The token schema type shapes a generated schema, not the Java type.
    @XmlElement(name = "Familienstand")
    @XmlSchemaType(name = "token")
    protected FamilienstandTyp familienstand;
    // The same as Familienstand: Java code can only set a GeschlechtTyp constant, and the token
    // hint affects only the schema.
    @XmlElement(name = "Geschlecht")
    @XmlSchemaType(name = "token")
    protected GeschlechtTyp geschlecht;
    // The date is kept as plain text. No date parsing or format check happens on read or write, so
    // whatever string is set is written unchanged, and callers must agree on the format among
    // themselves.
    @XmlElement(name = "Geburtsdatum")
    protected String geburtsdatum;
    // This field has no whitespace adapter, unlike Geburtsbundesland, so leading, trailing and
    // inner spaces are kept exactly as read.
    @XmlElement(name = "Geburtsort")
    protected String geburtsort;
    // On unmarshal, leading and trailing whitespace is removed and inner runs shrink to one space,
    // so "  a   b " becomes "a b". On marshal the string is written as it was set, so a value
    // passed to the setter is not collapsed.
    @XmlElement(name = "Geburtsbundesland")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String geburtsbundesland;
    @XmlElement(name = "Geburtsstaat")
    protected String geburtsstaat;
    // The same as Geburtsdatum: plain text, with no date check and no comparison against the birth
    // date.
    @XmlElement(name = "Sterbedatum")
    protected String sterbedatum;
    // This list has no setter and is filled through getStaatsangehoerigkeit(). The field stays
    // null until the getter or unmarshalling creates a list, so code inside this class should read
    // it through the getter.
    @XmlElement(name = "Staatsangehoerigkeit")
    protected List<StaatsangehoerigkeitTyp> staatsangehoerigkeit;
    // From here on, the elements belong to the separate zps namespace. An element with the same
    // local name in the main persondata namespace does not match these fields. The fields above
    // carry no namespace attribute and take the package default.
    @XmlElement(name = "GemeinsamerFamilienname", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#")
    protected String gemeinsamerFamilienname;
    @XmlElement(name = "Geschlechtsname", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#")
    protected String geschlechtsname;
    @XmlElement(name = "Geburtsname", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#")
    protected String geburtsname;
    @XmlElement(name = "Sonstigername", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#")
    protected String sonstigername;
    @XmlElement(name = "Fremdername", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#")
    protected String fremdername;
    @XmlElement(name = "GeburtsGKZ", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#")
    protected String geburtsGKZ;
    @XmlElement(name = "Geburtsstaatcode", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#")
    protected String geburtsstaatcode;

    /**
     * Ruft den Wert der personenName-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link PersonenNameTyp }
     *     
     */
    public PersonenNameTyp getPersonenName() {
        return personenName;
    }

    /**
     * Legt den Wert der personenName-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link PersonenNameTyp }
     *     
     */
    public void setPersonenName(PersonenNameTyp value) {
        this.personenName = value;
    }

    /**
     * Ruft den Wert der alternativName-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link AlternativName }
     *     
     */
    public AlternativName getAlternativName() {
        return alternativName;
    }

    /**
     * Legt den Wert der alternativName-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link AlternativName }
     *     
     */
    public void setAlternativName(AlternativName value) {
        this.alternativName = value;
    }

    /**
     * Ruft den Wert der familienstand-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link FamilienstandTyp }
     *     
     */
    public FamilienstandTyp getFamilienstand() {
        return familienstand;
    }

    /**
     * Legt den Wert der familienstand-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link FamilienstandTyp }
     *     
     */
    public void setFamilienstand(FamilienstandTyp value) {
        this.familienstand = value;
    }

    /**
     * Ruft den Wert der geschlecht-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link GeschlechtTyp }
     *     
     */
    public GeschlechtTyp getGeschlecht() {
        return geschlecht;
    }

    /**
     * Legt den Wert der geschlecht-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link GeschlechtTyp }
     *     
     */
    public void setGeschlecht(GeschlechtTyp value) {
        this.geschlecht = value;
    }

    /**
     * Ruft den Wert der geburtsdatum-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGeburtsdatum() {
        return geburtsdatum;
    }

    /**
     * Legt den Wert der geburtsdatum-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGeburtsdatum(String value) {
        this.geburtsdatum = value;
    }

    /**
     * Ruft den Wert der geburtsort-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGeburtsort() {
        return geburtsort;
    }

    /**
     * Legt den Wert der geburtsort-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGeburtsort(String value) {
        this.geburtsort = value;
    }

    /**
     * Ruft den Wert der geburtsbundesland-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGeburtsbundesland() {
        return geburtsbundesland;
    }

    /**
     * Legt den Wert der geburtsbundesland-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGeburtsbundesland(String value) {
        this.geburtsbundesland = value;
    }

    /**
     * Ruft den Wert der geburtsstaat-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGeburtsstaat() {
        return geburtsstaat;
    }

    /**
     * Legt den Wert der geburtsstaat-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGeburtsstaat(String value) {
        this.geburtsstaat = value;
    }

    /**
     * Ruft den Wert der sterbedatum-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSterbedatum() {
        return sterbedatum;
    }

    /**
     * Legt den Wert der sterbedatum-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSterbedatum(String value) {
        this.sterbedatum = value;
    }

    /**
     * Gets the value of the staatsangehoerigkeit property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the staatsangehoerigkeit property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getStaatsangehoerigkeit().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link StaatsangehoerigkeitTyp }
     * 
     * 
     * @return
     *     The value of the staatsangehoerigkeit property.
     */
    public List<StaatsangehoerigkeitTyp> getStaatsangehoerigkeit() {
        // The list is created lazily, so this getter never returns null. An empty list marshals to
        // no Staatsangehoerigkeit elements, which is the same output as a null field.
        if (staatsangehoerigkeit == null) {
            staatsangehoerigkeit = new ArrayList<StaatsangehoerigkeitTyp>();
        }
        return this.staatsangehoerigkeit;
    }

    /**
     * Ruft den Wert der gemeinsamerFamilienname-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGemeinsamerFamilienname() {
        return gemeinsamerFamilienname;
    }

    /**
     * Legt den Wert der gemeinsamerFamilienname-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGemeinsamerFamilienname(String value) {
        this.gemeinsamerFamilienname = value;
    }

    /**
     * Ruft den Wert der geschlechtsname-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGeschlechtsname() {
        return geschlechtsname;
    }

    /**
     * Legt den Wert der geschlechtsname-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGeschlechtsname(String value) {
        this.geschlechtsname = value;
    }

    /**
     * Ruft den Wert der geburtsname-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGeburtsname() {
        return geburtsname;
    }

    /**
     * Legt den Wert der geburtsname-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGeburtsname(String value) {
        this.geburtsname = value;
    }

    /**
     * Ruft den Wert der sonstigername-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSonstigername() {
        return sonstigername;
    }

    /**
     * Legt den Wert der sonstigername-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSonstigername(String value) {
        this.sonstigername = value;
    }

    /**
     * Ruft den Wert der fremdername-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFremdername() {
        return fremdername;
    }

    /**
     * Legt den Wert der fremdername-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFremdername(String value) {
        this.fremdername = value;
    }

    /**
     * Ruft den Wert der geburtsGKZ-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGeburtsGKZ() {
        return geburtsGKZ;
    }

    /**
     * Legt den Wert der geburtsGKZ-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGeburtsGKZ(String value) {
        this.geburtsGKZ = value;
    }

    /**
     * Ruft den Wert der geburtsstaatcode-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGeburtsstaatcode() {
        return geburtsstaatcode;
    }

    /**
     * Legt den Wert der geburtsstaatcode-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGeburtsstaatcode(String value) {
        this.geburtsstaatcode = value;
    }

}
