package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAnyAttribute;
import jakarta.xml.bind.annotation.XmlAnyElement;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Use this type instead of PvpToken for extensions, chained tokens (therefore), additional attributes with the @version attribute
 * 
 * <p>Java class for pvpTokenType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="pvpTokenType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="authenticate">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element ref="{http://egov.gv.at/pvp1.xsd}participantId"/>
 *                   &lt;element ref="{http://egov.gv.at/pvp1.xsd}gvOuDomain" minOccurs="0"/>
 *                   &lt;element ref="{http://egov.gv.at/pvp1.xsd}userPrincipal" minOccurs="0"/>
 *                   &lt;element ref="{http://egov.gv.at/pvp1.xsd}systemPrincipal" minOccurs="0"/>
 *                   &lt;any/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="authorize" minOccurs="0"/>
 *         &lt;element name="accounting" minOccurs="0"/>
 *         &lt;element name="pvpChainedToken" minOccurs="0"/>
 *         &lt;element name="pvpExtension" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="version" use="required" type="{http://www.w3.org/2001/XMLSchema}token" />
 *       &lt;anyAttribute processContents='lax' namespace='##other'/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pvpTokenType", namespace = "http://egov.gv.at/pvp1.xsd", propOrder = {"authenticate", "authorize", "accounting", "pvpChainedToken", "pvpExtension"})
@XmlSeeAlso({PvpToken.class})
public class PvpTokenType {

    // The class lists PvpToken in @XmlSeeAlso so a context built from this type can also read the
    // pvpToken root element. authenticate is the only required child, but nothing here stops it
    // being null.
    @XmlElement(required = true)
    protected Authenticate authenticate;
    // These two have no @XmlElement, so their element names come from the field names; renaming
    // either field changes the XML. Both are optional, and null leaves the element out.
    protected Authorize authorize;
    protected Accounting accounting;
    // A token can hold another token of the same type, which gives a chain of any depth; null ends
    // the chain. This class sets no depth limit, so code that walks the chain recursively must
    // bound it itself.
    @XmlElement(name = "pvpChainedToken")
    protected PvpTokenType pvpChainedToken;
    // Optional; null leaves pvpExtension out.
    @XmlElement(name = "pvpExtension")
    protected PvpExtension pvpExtension;
    // The version attribute is required by the schema, but a null value is stored and simply not
    // written.
    @XmlAttribute(name = "version", required = true)
    protected String version;
    // Created eagerly, so getOtherAttributes never returns null; attributes that no field binds
    // land here.
    @XmlAnyAttribute
    private Map<QName, String> otherAttributes = new HashMap<QName, String>();

    /**
     * Gets the value of the authenticate property.
     * 
     * @return possible object is {@link Authenticate }
     * 
     */
    public Authenticate getAuthenticate() {
        return authenticate;
    }

    /**
     * Sets the value of the authenticate property.
     * 
     * @param value allowed object is {@link Authenticate }
     * 
     */
    public void setAuthenticate(Authenticate value) {
        this.authenticate = value;
    }

    /**
     * Gets the value of the authorize property.
     * 
     * @return possible object is {@link Authorize }
     * 
     */
    public Authorize getAuthorize() {
        return authorize;
    }

    /**
     * Sets the value of the authorize property.
     * 
     * @param value allowed object is {@link Authorize }
     * 
     */
    public void setAuthorize(Authorize value) {
        this.authorize = value;
    }

    /**
     * Gets the value of the accounting property.
     * 
     * @return possible object is {@link Accounting }
     * 
     */
    public Accounting getAccounting() {
        return accounting;
    }

    /**
     * Sets the value of the accounting property.
     * 
     * @param value allowed object is {@link Accounting }
     * 
     */
    public void setAccounting(Accounting value) {
        this.accounting = value;
    }

    /**
     * Gets the value of the pvpChainedToken property.
     * 
     * @return possible object is {@link PvpTokenType }
     * 
     */
    public PvpTokenType getPvpChainedToken() {
        // The next token in the chain, or null at its end.
        return pvpChainedToken;
    }

    /**
     * Sets the value of the pvpChainedToken property.
     * 
     * @param value allowed object is {@link PvpTokenType }
     * 
     */
    public void setPvpChainedToken(PvpTokenType value) {
        this.pvpChainedToken = value;
    }

    /**
     * Gets the value of the pvpExtension property.
     * 
     * @return possible object is {@link PvpExtension }
     * 
     */
    public PvpExtension getPvpExtension() {
        return pvpExtension;
    }

    /**
     * Sets the value of the pvpExtension property.
     * 
     * @param value allowed object is {@link PvpExtension }
     * 
     */
    public void setPvpExtension(PvpExtension value) {
        this.pvpExtension = value;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setVersion(String value) {
        this.version = value;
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


    /**
     * The &lt;a>Accounting&lt;/a> element is a container for all accounting user information.
     * 
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="invoiceRecptId" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *         &lt;element name="CostCenterId" type="{http://egov.gv.at/pvp1.xsd}CostCenterId" maxOccurs="unbounded"/>
     *         &lt;element name="ChargeCode" type="{http://egov.gv.at/pvp1.xsd}ChargeCode" maxOccurs="unbounded"/>
     *         &lt;any/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"invoiceRecptId", "costCenterId", "chargeCode", "any"})
    public static class Accounting {

        // The element name comes from this field name, spelling included, so renaming the field
        // changes the wire format. Required by the schema but not checked here.
        @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd", required = true)
        protected String invoiceRecptId;
        // The schema wants at least one CostCenterId and one ChargeCode. When none were read, the
        // list getters return an empty list, and an empty list writes no element, so an Accounting
        // without them is not rejected here.
        @XmlElement(name = "CostCenterId", namespace = "http://egov.gv.at/pvp1.xsd", required = true)
        protected List<Accounting.CostCenterId> costCenterId;
        @XmlElement(name = "ChargeCode", namespace = "http://egov.gv.at/pvp1.xsd", required = true)
        protected List<Accounting.ChargeCode> chargeCode;
        // Wildcard for extra child elements after the last ChargeCode. With lax set, known
        // elements become Java objects and the rest stay DOM elements.
        @XmlAnyElement(lax = true)
        protected List<Object> any;

        /**
         * Gets the value of the invoiceRecptId property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getInvoiceRecptId() {
            return invoiceRecptId;
        }

        /**
         * Sets the value of the invoiceRecptId property.
         * 
         * @param value allowed object is {@link String }
         * 
         */
        public void setInvoiceRecptId(String value) {
            this.invoiceRecptId = value;
        }

        /**
         * Gets the value of the costCenterId property.
         * 
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the costCenterId property.
         * 
         * <p>For example, to add a new item, do as follows: <pre> getCostCenterId().add(newItem); </pre>
         * 
         * 
         * <p>Objects of the following type(s) are allowed in the list {@link Accounting.CostCenterId }
         * 
         * 
         */
        public List<Accounting.CostCenterId> getCostCenterId() {
            // Lazy creation: the field stays null until first access, but the getter itself never
            // returns null.
            if (costCenterId == null) {
                costCenterId = new ArrayList<Accounting.CostCenterId>();
            }
            return this.costCenterId;
        }

        /**
         * Gets the value of the chargeCode property.
         * 
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the chargeCode property.
         * 
         * <p>For example, to add a new item, do as follows: <pre> getChargeCode().add(newItem); </pre>
         * 
         * 
         * <p>Objects of the following type(s) are allowed in the list {@link Accounting.ChargeCode }
         * 
         * 
         */
        public List<Accounting.ChargeCode> getChargeCode() {
            if (chargeCode == null) {
                chargeCode = new ArrayList<Accounting.ChargeCode>();
            }
            return this.chargeCode;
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
            if (any == null) {
                any = new ArrayList<Object>();
            }
            return this.any;
        }


        /**
         * &lt;a>CostCenterId&lt;/a> is to be filled by genuine
         * information. It provides the accounting information and
         * should be selectable from the user. If there is more than
         * one, it would be great there would be a default one marked
         * with the attribute "default".
         * 
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;simpleContent>
         *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
         *       &lt;attribute name="default" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
         *     &lt;/extension>
         *   &lt;/simpleContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"value"})
        public static class CostCenterId {

            // The string is the element's text content, so this type can carry no child elements,
            // only the default attribute.
            @XmlValue
            protected String value;
            // Named _default because default is a Java keyword; the explicit attribute name keeps
            // the XML name default. A Boolean wrapper keeps a missing attribute apart from an
            // explicit false.
            @XmlAttribute(name = "default")
            protected Boolean _default;

            /**
             * Gets the value of the value property.
             * 
             * @return possible object is {@link String }
             * 
             */
            public String getValue() {
                return value;
            }

            /**
             * Sets the value of the value property.
             * 
             * @param value allowed object is {@link String }
             * 
             */
            public void setValue(String value) {
                this.value = value;
            }

            /**
             * Gets the value of the default property.
             * 
             * possible object is {@link Boolean }
             * 
             * 
             */
            public boolean isDefault() {
                // A missing attribute reads as false, matching the schema default. The result is a
                // primitive, so callers never see null, but they also cannot tell a missing
                // attribute from an explicit false.
                if (_default == null) {
                    return false;
                } else {
                    return _default;
                }
            }

            /**
             * Sets the value of the default property.
             * 
             * allowed object is {@link Boolean }
             * 
             * 
             */
            public void setDefault(Boolean value) {
                // Passing null removes the attribute from the output, and isDefault then reports
                // false.
                this._default = value;
            }

        }


        /**
         * The &lt;a>ChargeCode&lt;/a> information is to be filled by
         * genuine information. It provides the accounting information
         * and is selectable from the user in the e-delivery-client. If
         * there is more than one entry, it is possible to mark a
         * specific (favoured) entry with the attribute "default",
         * otherwise the first entry in the list will be taken as the
         * default entry.
         * 
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;simpleContent>
         *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
         *       &lt;attribute name="default" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
         *     &lt;/extension>
         *   &lt;/simpleContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"value"})
        public static class ChargeCode {

            // Same layout as CostCenterId: text content plus an optional default attribute.
            @XmlValue
            protected String value;
            @XmlAttribute(name = "default")
            protected Boolean _default;

            /**
             * Gets the value of the value property.
             * 
             * @return possible object is {@link String }
             * 
             */
            public String getValue() {
                return value;
            }

            /**
             * Sets the value of the value property.
             * 
             * @param value allowed object is {@link String }
             * 
             */
            public void setValue(String value) {
                this.value = value;
            }

            /**
             * Gets the value of the default property.
             * 
             * possible object is {@link Boolean }
             * 
             * 
             */
            public boolean isDefault() {
                // Null reads as false, as in CostCenterId. Choosing an entry when none is marked
                // is left to the caller; this method only reports the flag of this entry.
                if (_default == null) {
                    return false;
                } else {
                    return _default;
                }
            }

            /**
             * Sets the value of the default property.
             * 
             * allowed object is {@link Boolean }
             * 
             * 
             */
            public void setDefault(Boolean value) {
                // Passing null removes the attribute from the output.
                this._default = value;
            }

        }

    }


    /**
     * information about the authentication on the entity
     *             
     * 
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{http://egov.gv.at/pvp1.xsd}participantId"/>
     *         &lt;element ref="{http://egov.gv.at/pvp1.xsd}gvOuDomain" minOccurs="0"/>
     *         &lt;element ref="{http://egov.gv.at/pvp1.xsd}userPrincipal" minOccurs="0"/>
     *         &lt;element ref="{http://egov.gv.at/pvp1.xsd}systemPrincipal" minOccurs="0"/>
     *         &lt;any/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"participantId", "gvOuDomain", "userPrincipal", "systemPrincipal", "any"})
    public static class Authenticate {

        // Typed as Object, so whatever JAXB produces for the element content is stored here.
        // Without an xsi:type this is typically a DOM element rather than a String, so check the
        // runtime type before casting. Required by the schema, but not checked here.
        @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd", required = true)
        protected Object participantId;
        // Also typed as Object, with the same runtime-type caveat; optional.
        @XmlElement(name = "gvOuDomain", namespace = "http://egov.gv.at/pvp1.xsd")
        protected Object gvOuDomain;
        // Uses the UserPrincipal subclass, which adds gvGid and other user fields, while
        // systemPrincipal uses the plain principal type.
        @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd")
        protected Authenticate.UserPrincipal userPrincipal;
        @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd")
        protected PvpPrincipalType systemPrincipal;
        // Catches extension children after systemPrincipal. With lax set, elements known to the
        // context become Java objects and the others stay DOM elements.
        @XmlAnyElement(lax = true)
        protected List<Object> any;

        /**
         * Gets the value of the participantId property.
         * 
         * @return possible object is {@link Object }
         * 
         */
        public Object getParticipantId() {
            return participantId;
        }

        /**
         * Sets the value of the participantId property.
         * 
         * @param value allowed object is {@link Object }
         * 
         */
        public void setParticipantId(Object value) {
            this.participantId = value;
        }

        /**
         * Gets the value of the gvOuDomain property.
         * 
         * @return possible object is {@link Object }
         * 
         */
        public Object getGvOuDomain() {
            return gvOuDomain;
        }

        /**
         * Sets the value of the gvOuDomain property.
         * 
         * @param value allowed object is {@link Object }
         * 
         */
        public void setGvOuDomain(Object value) {
            this.gvOuDomain = value;
        }

        /**
         * Gets the value of the userPrincipal property.
         * 
         * @return possible object is {@link Authenticate.UserPrincipal }
         * 
         */
        public Authenticate.UserPrincipal getUserPrincipal() {
            return userPrincipal;
        }

        /**
         * Sets the value of the userPrincipal property.
         * 
         * @param value allowed object is {@link Authenticate.UserPrincipal }
         * 
         */
        public void setUserPrincipal(Authenticate.UserPrincipal value) {
            this.userPrincipal = value;
        }

        /**
         * Gets the value of the systemPrincipal property.
         * 
         * @return possible object is {@link PvpPrincipalType }
         * 
         */
        public PvpPrincipalType getSystemPrincipal() {
            return systemPrincipal;
        }

        /**
         * Sets the value of the systemPrincipal property.
         * 
         * @param value allowed object is {@link PvpPrincipalType }
         * 
         */
        public void setSystemPrincipal(PvpPrincipalType value) {
            this.systemPrincipal = value;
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
            // Lazy creation, so the getter never returns null while the field may still be null.
            if (any == null) {
                any = new ArrayList<Object>();
            }
            return this.any;
        }


        /**
         * ID on an authenticated user on behalf of whom the request is being executed.
         * 
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;extension base="{http://egov.gv.at/pvp1.xsd}pvpPrincipalType">
         *       &lt;sequence>
         *         &lt;element name="gvGid" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="mail" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
         *         &lt;element name="tel" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
         *         &lt;element name="bpk" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
         *         &lt;element name="gvFunction" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
         *       &lt;/sequence>
         *     &lt;/extension>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"gvGid", "mail", "tel", "bpk", "gvFunction"})
        public static class UserPrincipal
                extends PvpPrincipalType {

            // These elements are written after the inherited ones: userId, cn, gvOuId, ou,
            // gvSecClass and the inherited wildcard. gvGid is required by the schema but not
            // checked here.
            @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd", required = true)
            protected String gvGid;
            // mail, tel, bpk and gvFunction are optional plain strings; no format is checked.
            @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd")
            protected String mail;
            @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd")
            protected String tel;
            @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd")
            protected String bpk;
            @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd")
            protected String gvFunction;

            /**
             * Gets the value of the gvGid property.
             * 
             * @return possible object is {@link String }
             * 
             */
            public String getGvGid() {
                return gvGid;
            }

            /**
             * Sets the value of the gvGid property.
             * 
             * @param value allowed object is {@link String }
             * 
             */
            public void setGvGid(String value) {
                this.gvGid = value;
            }

            /**
             * Gets the value of the mail property.
             * 
             * @return possible object is {@link String }
             * 
             */
            public String getMail() {
                return mail;
            }

            /**
             * Sets the value of the mail property.
             * 
             * @param value allowed object is {@link String }
             * 
             */
            public void setMail(String value) {
                this.mail = value;
            }

            /**
             * Gets the value of the tel property.
             * 
             * @return possible object is {@link String }
             * 
             */
            public String getTel() {
                return tel;
            }

            /**
             * Sets the value of the tel property.
             * 
             * @param value allowed object is {@link String }
             * 
             */
            public void setTel(String value) {
                this.tel = value;
            }

            /**
             * Gets the value of the bpk property.
             * 
             * @return possible object is {@link String }
             * 
             */
            public String getBpk() {
                return bpk;
            }

            /**
             * Sets the value of the bpk property.
             * 
             * @param value allowed object is {@link String }
             * 
             */
            public void setBpk(String value) {
                this.bpk = value;
            }

            /**
             * Gets the value of the gvFunction property.
             * 
             * @return possible object is {@link String }
             * 
             */
            public String getGvFunction() {
                return gvFunction;
            }

            /**
             * Sets the value of the gvFunction property.
             * 
             * @param value allowed object is {@link String }
             * 
             */
            public void setGvFunction(String value) {
                this.gvFunction = value;
            }

        }

    }


    /**
     * 			Element that contains required roles for the service
     * 			
     * 
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="gvOuId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
     *         &lt;element name="ou" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
     *         &lt;element name="role" maxOccurs="unbounded">
     *           &lt;complexType>
     *             &lt;complexContent>
     *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                 &lt;sequence>
     *                   &lt;element name="param" maxOccurs="unbounded" minOccurs="0">
     *                     &lt;complexType>
     *                       &lt;complexContent>
     *                         &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                           &lt;sequence>
     *                             &lt;element name="key" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *                             &lt;element name="value" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *                           &lt;/sequence>
     *                         &lt;/restriction>
     *                       &lt;/complexContent>
     *                     &lt;/complexType>
     *                   &lt;/element>
     *                 &lt;/sequence>
     *                 &lt;attribute name="value" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *               &lt;/restriction>
     *             &lt;/complexContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *         &lt;any/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"gvOuId", "ou", "role", "any"})
    public static class Authorize {

        // Both OU fields are optional here, unlike in the principal type, where they are required.
        @XmlElement(name = "gvOuId", namespace = "http://egov.gv.at/pvp1.xsd")
        protected String gvOuId;
        @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd")
        protected String ou;
        // The schema requires at least one role. getRole returns an empty list when none were
        // read, and an empty list writes nothing.
        @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd", required = true)
        protected List<Authorize.Role> role;
        @XmlAnyElement(lax = true)
        protected List<Object> any;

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
         * Gets the value of the role property.
         * 
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the role property.
         * 
         * <p>For example, to add a new item, do as follows: <pre> getRole().add(newItem); </pre>
         * 
         * 
         * <p>Objects of the following type(s) are allowed in the list {@link Authorize.Role }
         * 
         * 
         */
        public List<Authorize.Role> getRole() {
            // Lazy creation; callers add roles to the returned list since there is no setter.
            if (role == null) {
                role = new ArrayList<Authorize.Role>();
            }
            return this.role;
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
            if (any == null) {
                any = new ArrayList<Object>();
            }
            return this.any;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element name="param" maxOccurs="unbounded" minOccurs="0">
         *           &lt;complexType>
         *             &lt;complexContent>
         *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *                 &lt;sequence>
         *                   &lt;element name="key" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *                   &lt;element name="value" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *                 &lt;/sequence>
         *               &lt;/restriction>
         *             &lt;/complexContent>
         *           &lt;/complexType>
         *         &lt;/element>
         *       &lt;/sequence>
         *       &lt;attribute name="value" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"param"})
        public static class Role {

            // Params are optional and may repeat. The list keeps the order read, and duplicate
            // keys are neither merged nor rejected.
            @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd")
            protected List<Authorize.Role.Param> param;
            // The role name is carried in the required value attribute, not in text content. Null
            // is not rejected and is left out on output.
            @XmlAttribute(name = "value", required = true)
            protected String value;

            /**
             * Gets the value of the param property.
             * 
             * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the param property.
             * 
             * <p>For example, to add a new item, do as follows: <pre> getParam().add(newItem); </pre>
             * 
             * 
             * <p>Objects of the following type(s) are allowed in the list {@link Authorize.Role.Param }
             * 
             * 
             */
            public List<Authorize.Role.Param> getParam() {
                // Lazy creation, so a role read without params still yields an empty list.
                if (param == null) {
                    param = new ArrayList<Authorize.Role.Param>();
                }
                return this.param;
            }

            /**
             * Gets the value of the value property.
             * 
             * @return possible object is {@link String }
             * 
             */
            public String getValue() {
                return value;
            }

            /**
             * Sets the value of the value property.
             * 
             * @param value allowed object is {@link String }
             * 
             */
            public void setValue(String value) {
                this.value = value;
            }


            /**
             * <p>Java class for anonymous complex type.
             * 
             * <p>The following schema fragment specifies the expected content contained within this class.
             * 
             * <pre>
             * &lt;complexType>
             *   &lt;complexContent>
             *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
             *       &lt;sequence>
             *         &lt;element name="key" type="{http://www.w3.org/2001/XMLSchema}string"/>
             *         &lt;element name="value" type="{http://www.w3.org/2001/XMLSchema}string"/>
             *       &lt;/sequence>
             *     &lt;/restriction>
             *   &lt;/complexContent>
             * &lt;/complexType>
             * </pre>
             * 
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"key", "value"})
            public static class Param {

                // Both key and value are required children. An empty string is written as an empty
                // element, while null omits the element.
                @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd", required = true)
                protected String key;
                @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd", required = true)
                protected String value;

                /**
                 * Gets the value of the key property.
                 * 
                 * @return possible object is {@link String }
                 * 
                 */
                public String getKey() {
                    return key;
                }

                /**
                 * Sets the value of the key property.
                 * 
                 * @param value allowed object is {@link String }
                 * 
                 */
                public void setKey(String value) {
                    this.key = value;
                }

                /**
                 * Gets the value of the value property.
                 * 
                 * @return possible object is {@link String }
                 * 
                 */
                public String getValue() {
                    return value;
                }

                /**
                 * Sets the value of the value property.
                 * 
                 * @param value allowed object is {@link String }
                 * 
                 */
                public void setValue(String value) {
                    this.value = value;
                }

            }

        }

    }


    /**
     * optional PVP protocol extension
     * 
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="orig-host">
     *           &lt;complexType>
     *             &lt;complexContent>
     *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                 &lt;sequence>
     *                   &lt;element name="scheme" type="{http://egov.gv.at/pvp1.xsd}cmsAccessSchemeType"/>
     *                   &lt;element name="hostinfo" type="{http://egov.gv.at/pvp1.xsd}cmsAccessHostType"/>
     *                   &lt;element name="uri" type="{http://egov.gv.at/pvp1.xsd}cmsAccessUriType"/>
     *                 &lt;/sequence>
     *               &lt;/restriction>
     *             &lt;/complexContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *         &lt;element name="debug-ticket" minOccurs="0">
     *           &lt;complexType>
     *             &lt;complexContent>
     *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                 &lt;sequence>
     *                   &lt;element name="txid" type="{http://egov.gv.at/pvp1.xsd}cmst_uuid"/>
     *                   &lt;element name="log-level" type="{http://www.w3.org/2001/XMLSchema}nonNegativeInteger" minOccurs="0"/>
     *                 &lt;/sequence>
     *               &lt;/restriction>
     *             &lt;/complexContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"origHost", "debugTicket"})
    public static class PvpExtension {

        // Hyphenated element names cannot be Java identifiers, so the names are given explicitly.
        // orig-host is required by the schema, but the field may still be null.
        @XmlElement(name = "orig-host", namespace = "http://egov.gv.at/pvp1.xsd")
        protected PvpExtension.OrigHost origHost;
        // debug-ticket is optional; null leaves it out.
        @XmlElement(name = "debug-ticket", namespace = "http://egov.gv.at/pvp1.xsd")
        protected PvpExtension.DebugTicket debugTicket;

        /**
         * Gets the value of the origHost property.
         * 
         * @return possible object is {@link PvpExtension.OrigHost }
         * 
         */
        public PvpExtension.OrigHost getOrigHost() {
            return origHost;
        }

        /**
         * Sets the value of the origHost property.
         * 
         * @param value allowed object is {@link PvpExtension.OrigHost }
         * 
         */
        public void setOrigHost(PvpExtension.OrigHost value) {
            this.origHost = value;
        }

        /**
         * Gets the value of the debugTicket property.
         * 
         * @return possible object is {@link PvpExtension.DebugTicket }
         * 
         */
        public PvpExtension.DebugTicket getDebugTicket() {
            return debugTicket;
        }

        /**
         * Sets the value of the debugTicket property.
         * 
         * @param value allowed object is {@link PvpExtension.DebugTicket }
         * 
         */
        public void setDebugTicket(PvpExtension.DebugTicket value) {
            this.debugTicket = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element name="txid" type="{http://egov.gv.at/pvp1.xsd}cmst_uuid"/>
         *         &lt;element name="log-level" type="{http://www.w3.org/2001/XMLSchema}nonNegativeInteger" minOccurs="0"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"txid", "logLevel"})
        public static class DebugTicket {

            // txid is held as a plain String, so its schema type is not checked when it is set.
            // Required by the schema.
            @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd", required = true)
            protected String txid;
            // BigInteger for nonNegativeInteger: unbounded, and the setter does not reject
            // negative values.
            @XmlElement(name = "log-level", namespace = "http://egov.gv.at/pvp1.xsd")
            protected BigInteger logLevel;

            /**
             * Gets the value of the txid property.
             * 
             * @return possible object is {@link String }
             * 
             */
            public String getTxid() {
                return txid;
            }

            /**
             * Sets the value of the txid property.
             * 
             * @param value allowed object is {@link String }
             * 
             */
            public void setTxid(String value) {
                this.txid = value;
            }

            /**
             * Gets the value of the logLevel property.
             * 
             * @return possible object is {@link BigInteger }
             * 
             */
            public BigInteger getLogLevel() {
                return logLevel;
            }

            /**
             * Sets the value of the logLevel property.
             * 
             * @param value allowed object is {@link BigInteger }
             * 
             */
            public void setLogLevel(BigInteger value) {
                this.logLevel = value;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element name="scheme" type="{http://egov.gv.at/pvp1.xsd}cmsAccessSchemeType"/>
         *         &lt;element name="hostinfo" type="{http://egov.gv.at/pvp1.xsd}cmsAccessHostType"/>
         *         &lt;element name="uri" type="{http://egov.gv.at/pvp1.xsd}cmsAccessUriType"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"scheme", "hostinfo", "uri"})
        public static class OrigHost {

            // scheme, hostinfo and uri are all required and held as plain strings. Their schema
            // types are not checked here, and null is accepted.
            @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd", required = true)
            protected String scheme;
            @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd", required = true)
            protected String hostinfo;
            @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd", required = true)
            protected String uri;

            /**
             * Gets the value of the scheme property.
             * 
             * @return possible object is {@link String }
             * 
             */
            public String getScheme() {
                return scheme;
            }

            /**
             * Sets the value of the scheme property.
             * 
             * @param value allowed object is {@link String }
             * 
             */
            public void setScheme(String value) {
                this.scheme = value;
            }

            /**
             * Gets the value of the hostinfo property.
             * 
             * @return possible object is {@link String }
             * 
             */
            public String getHostinfo() {
                return hostinfo;
            }

            /**
             * Sets the value of the hostinfo property.
             * 
             * @param value allowed object is {@link String }
             * 
             */
            public void setHostinfo(String value) {
                this.hostinfo = value;
            }

            /**
             * Gets the value of the uri property.
             * 
             * @return possible object is {@link String }
             * 
             */
            public String getUri() {
                return uri;
            }

            /**
             * Sets the value of the uri property.
             * 
             * @param value allowed object is {@link String }
             * 
             */
            public void setUri(String value) {
                this.uri = value;
            }

        }

    }

}
