package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for AnzeigePersonTyp complex type.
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

    // Elements are written in propOrder sequence, and each name there must match a field here
    // exactly. This one sits in the persondata namespace, unlike the rest. Its required=true marks
    // the schema only; the setter still takes null.
    @XmlElement(name = "NatuerlichePerson", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", required = true)
    protected NatuerlichePersonTyp natuerlichePerson;
    // A null wrapper leaves the element out. A primitive int would always write a value, zero
    // included.
    @XmlElement(name = "PositionRufname")
    protected Integer positionRufname;
    // Written as an xs:token holding the constant's XML value.
    @XmlElement(name = "NurSonstigeName")
    @XmlSchemaType(name = "token")
    protected Zpsboolean nurSonstigeName;
    // On reading, CollapsedStringAdapter trims the text and shrinks inner whitespace runs to one
    // space, so "  a   b " arrives as "a b". The strings below keep their text exactly as sent.
    @XmlElement(name = "Bekenntnis")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String bekenntnis;
    // Keep the field name and the element name exactly as written, since propOrder and incoming
    // documents both refer to them.
    @XmlElement(name = "BekenntnisBezeichnug")
    protected String bekenntnisBezeichnug;
    @XmlElement(name = "AkademischeGradeVor")
    protected String akademischeGradeVor;
    @XmlElement(name = "AkademischeGradeNach")
    protected String akademischeGradeNach;

    /**
     * Gets the value of the natuerlichePerson property.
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
