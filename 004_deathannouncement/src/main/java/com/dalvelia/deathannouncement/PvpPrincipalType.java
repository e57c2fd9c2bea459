package com.dalvelia.deathannouncement;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für pvpPrincipalType complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="pvpPrincipalType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="userId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="cn" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="gvOuId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="ou" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="gvSecClass" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/>
 *         &lt;any processContents='lax' namespace='##other' maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pvpPrincipalType", namespace = "http://egov.gv.at/pvp1.xsd", propOrder = {
    "userId",
    "cn",
    "gvOuId",
    "ou",
    "gvSecClass",
    "any"
})
@XmlSeeAlso({
  // Listing this nested class lets a context built from PvpPrincipalType also bind it, without
  // passing it to the JAXBContext separately.
  PvpTokenType.Authenticate.UserPrincipal.class
})
public class PvpPrincipalType {

    // No name is given on these elements, so each element name is the field name: renaming userId,
    // cn, gvOuId or ou changes the XML that is read and written. required only marks them in a
    // generated schema, and JAXB does not reject a null value by itself.
    @XmlElement(required = true)
    protected String userId;
    @XmlElement(required = true)
    protected String cn;
    @XmlElement(required = true)
    protected String gvOuId;
    @XmlElement(required = true)
    protected String ou;
    // This field has no annotation but is still mapped under FIELD access as the element
    // gvSecClass. BigInteger holds any xs:integer without overflow, and null leaves the element
    // out.
    protected BigInteger gvSecClass;
    // With lax, extra elements whose name the JAXBContext knows come back as bound objects and
    // others as DOM Element, so the list can mix both and callers must check each entry's type.
    // The field is kept last in propOrder so these elements follow gvSecClass.
    @XmlAnyElement(lax = true)
    protected List<Object> any;

    /**
     * Ruft den Wert der userId-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Legt den Wert der userId-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUserId(String value) {
        this.userId = value;
    }

    /**
     * Ruft den Wert der cn-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCn() {
        return cn;
    }

    /**
     * Legt den Wert der cn-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCn(String value) {
        this.cn = value;
    }

    /**
     * Ruft den Wert der gvOuId-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGvOuId() {
        return gvOuId;
    }

    /**
     * Legt den Wert der gvOuId-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGvOuId(String value) {
        this.gvOuId = value;
    }

    /**
     * Ruft den Wert der ou-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOu() {
        return ou;
    }

    /**
     * Legt den Wert der ou-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOu(String value) {
        this.ou = value;
    }

    /**
     * Ruft den Wert der gvSecClass-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getGvSecClass() {
        return gvSecClass;
    }

    /**
     * Legt den Wert der gvSecClass-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setGvSecClass(BigInteger value) {
        this.gvSecClass = value;
    }

    /**
     * Gets the value of the any property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the any property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAny().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Object }
     * 
     * 
     * @return
     *     The value of the any property.
     */
    public List<Object> getAny() {
        // This getter never returns null. A fresh empty list marshals to no extra elements.
        if (any == null) {
            any = new ArrayList<Object>();
        }
        return this.any;
    }

}
