package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAnyAttribute;
import jakarta.xml.bind.annotation.XmlAnyElement;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Use this type for new OUs, UserPrincipal, SystemPrincipal beside the default CN, OU
 * 
 * <p>Java class for pvpPrincipalType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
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
 *         &lt;element name="gvSecClass" type="{http://www.w3.org/2001/XMLSchema}nonNegativeInteger" minOccurs="0"/>
 *         &lt;any/>
 *       &lt;/sequence>
 *       &lt;anyAttribute processContents='lax' namespace='##other'/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pvpPrincipalType", namespace = "http://egov.gv.at/pvp1.xsd", propOrder = {"userId", "cn", "gvOuId", "ou", "gvSecClass", "any"})
@XmlSeeAlso({com.dalvelia.announcement.ws.PvpTokenType.Authenticate.UserPrincipal.class})
public class PvpPrincipalType {

    // @XmlSeeAlso on the class makes UserPrincipal known to any JAXB context built from this type.
    // userId, cn, gvOuId and ou are required by the schema, but nothing here rejects null; the
    // requirement only holds under schema validation. Their element names come from the field
    // names, so renaming a field changes the XML.
    @XmlElement(required = true)
    protected String userId;
    @XmlElement(required = true)
    protected String cn;
    @XmlElement(required = true)
    protected String gvOuId;
    @XmlElement(required = true)
    protected String ou;
    // BigInteger matches nonNegativeInteger, which has no upper bound. The setter also accepts
    // negative values, which the schema forbids.
    @XmlElement(name = "gvSecClass")
    protected BigInteger gvSecClass;
    // Collects any child elements that follow the fixed ones. With lax set, children whose names
    // the JAXB context knows become those Java objects; the rest are kept as DOM elements.
    @XmlAnyElement(lax = true)
    protected List<Object> any;
    // Created eagerly, so getOtherAttributes never returns null; attributes that no field binds
    // land here.
    @XmlAnyAttribute
    private Map<QName, String> otherAttributes = new HashMap<QName, String>();

    /**
     * Gets the value of the userId property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Sets the value of the userId property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setUserId(String value) {
        this.userId = value;
    }

    /**
     * Gets the value of the cn property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCn() {
        return cn;
    }

    /**
     * Sets the value of the cn property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setCn(String value) {
        this.cn = value;
    }

    /**
     * Gets the value of the gvOuId property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getGvOuId() {
        return gvOuId;
    }

    /**
     * Sets the value of the gvOuId property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setGvOuId(String value) {
        this.gvOuId = value;
    }

    /**
     * Gets the value of the ou property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getOu() {
        return ou;
    }

    /**
     * Sets the value of the ou property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setOu(String value) {
        this.ou = value;
    }

    /**
     * Gets the value of the gvSecClass property.
     * 
     * @return possible object is {@link BigInteger }
     * 
     */
    public BigInteger getGvSecClass() {
        return gvSecClass;
    }

    /**
     * Sets the value of the gvSecClass property.
     * 
     * @param value allowed object is {@link BigInteger }
     * 
     */
    public void setGvSecClass(BigInteger value) {
        this.gvSecClass = value;
    }

    /**
     * Gets the value of the any property.
     * 
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the any property.
     * 
     * <p>For example, to add a new item, do as follows: <pre> getAny().add(newItem); </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list {@link Object }
     * 
     * 
     */
    public List<Object> getAny() {
        // Created on first access, so the field stays null until then. There is no setter, so
        // callers add to the returned list directly.
        if (any == null) {
            any = new ArrayList<Object>();
        }
        return this.any;
    }

    /**
     * Gets a map that contains attributes that aren't bound to any typed property on this class.
     * 
     * <p> the map is keyed by the name of the attribute and the value is the string value of the attribute.
     * 
     * the map returned by this method is live, and you can add new attribute by updating the map directly. Because of this design, there's no setter.
     * 
     * 
     * @return always non-null
     */
    public Map<QName, String> getOtherAttributes() {
        return otherAttributes;
    }

}
