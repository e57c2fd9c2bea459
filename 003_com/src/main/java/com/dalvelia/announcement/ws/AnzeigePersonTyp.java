package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Registerbezogene Personendaten
 * 
 * <p>Java class for AnzeigePersonTyp complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AnzeigePersonTyp">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="NatuerlichePerson" type="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}NatuerlichePersonTyp"/>
 *         &lt;element name="PositionRufname" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="NurSonstigeName" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
 *         &lt;element name="Bekenntnis" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
 *         &lt;element name="BekenntnisBezeichnug" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="AkademischeGradeVor" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="AkademischeGradeNach" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnzeigePersonTyp", propOrder = {
    "natuerlichePerson",
    "positionRufname",
    "nurSonstigeName",
    "bekenntnis",
    "bekenntnisBezeichnug",
    "akademischeGradeVor",
    "akademischeGradeNach"
})
public class AnzeigePersonTyp {

    // Taken from the persondata namespace, unlike every other field of this type. Name and
    // namespace must both match the incoming element. Required by the schema, though the setter
    // accepts null.
    @XmlElement(name = "NatuerlichePerson", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", required = true)
    protected NatuerlichePersonTyp natuerlichePerson;
    // Bound as xs:int. Null leaves the element out, and any int, including negatives, passes
    // unchecked.
    @XmlElement(name = "PositionRufname")
    protected Integer positionRufname;
    // Token-typed like Bekenntnis, but mapped to Zpsboolean instead of a string.
    @XmlElement(name = "NurSonstigeName")
    @XmlSchemaType(name = "token")
    protected Zpsboolean nurSonstigeName;
    // CollapsedStringAdapter trims and collapses whitespace on unmarshal, so "  a   b " becomes "a
    // b". On marshal it passes the value through unchanged, so a string set with extra spaces is
    // written as is.
    @XmlElement(name = "Bekenntnis")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String bekenntnis;
    // Plain xs:string with no adapter, so whitespace is kept exactly as received, unlike
    // Bekenntnis. The XML name must stay BekenntnisBezeichnug exactly as written in the
    // annotation.
    @XmlElement(name = "BekenntnisBezeichnug")
    protected String bekenntnisBezeichnug;
    // A single free-text string. No splitting or validation of its content happens here, and the
    // same holds for AkademischeGradeNach.
    @XmlElement(name = "AkademischeGradeVor")
    protected String akademischeGradeVor;
    @XmlElement(name = "AkademischeGradeNach")
    protected String akademischeGradeNach;

    /**
     * Natürliche Person
     * 
     * @return
     *     possible object is
     *     {@link NatuerlichePersonTyp }
     *     
     */
    public NatuerlichePersonTyp getNatuerlichePerson() {
        return natuerlichePerson;
    }

    /**
     * Sets the value of the natuerlichePerson property.
     * 
     * @param value
     *     allowed object is
     *     {@link NatuerlichePersonTyp }
     *     
     */
    public void setNatuerlichePerson(NatuerlichePersonTyp value) {
        this.natuerlichePerson = value;
    }

    /**
     * Gets the value of the positionRufname property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getPositionRufname() {
        return positionRufname;
    }

    /**
     * Sets the value of the positionRufname property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setPositionRufname(Integer value) {
        this.positionRufname = value;
    }

    /**
     * Gets the value of the nurSonstigeName property.
     * 
     * @return
     *     possible object is
     *     {@link Zpsboolean }
     *     
     */
    public Zpsboolean getNurSonstigeName() {
        return nurSonstigeName;
    }

    /**
     * Sets the value of the nurSonstigeName property.
     * 
     * @param value
     *     allowed object is
     *     {@link Zpsboolean }
     *     
     */
    public void setNurSonstigeName(Zpsboolean value) {
        this.nurSonstigeName = value;
    }

    /**
     * Gets the value of the bekenntnis property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBekenntnis() {
        return bekenntnis;
    }

    /**
     * Sets the value of the bekenntnis property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBekenntnis(String value) {
        this.bekenntnis = value;
    }

    /**
     * Gets the value of the bekenntnisBezeichnug property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBekenntnisBezeichnug() {
        return bekenntnisBezeichnug;
    }

    /**
     * Sets the value of the bekenntnisBezeichnug property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBekenntnisBezeichnug(String value) {
        this.bekenntnisBezeichnug = value;
    }

    /**
     * Gets the value of the akademischeGradeVor property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAkademischeGradeVor() {
        return akademischeGradeVor;
    }

    /**
     * Sets the value of the akademischeGradeVor property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAkademischeGradeVor(String value) {
        this.akademischeGradeVor = value;
    }

    /**
     * Gets the value of the akademischeGradeNach property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAkademischeGradeNach() {
        return akademischeGradeNach;
    }

    /**
     * Sets the value of the akademischeGradeNach property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAkademischeGradeNach(String value) {
        this.akademischeGradeNach = value;
    }

}
