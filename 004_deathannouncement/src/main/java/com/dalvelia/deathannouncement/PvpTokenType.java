package com.dalvelia.deathannouncement;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Fields are bound directly (FIELD access), so JAXB never calls these getters or setters, and
 * logic added to them does not change the XML. propOrder gives the output order of child elements
 * by field name, so renaming a field means updating the list too.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pvpTokenType", namespace = "http://egov.gv.at/pvp1.xsd", propOrder = {
    "authenticate",
    "authorize",
    "accounting",
    "pvpChainedToken",
    "pvpExtension"
})
@XmlSeeAlso({
    // Lists PvpToken so that a context built from this type can also bind that subclass.
    PvpToken.class
})
public class PvpTokenType {

    // The only element marked required here. required=true states the rule in schema terms, but
    // JAXB does not reject a missing element when unmarshalling without a Schema set, so this can
    // still be null after reading.
    @XmlElement(required = true)
    protected Authenticate authenticate;

    // Optional: a null value omits the element on output, and a missing element reads back as
    // null.
    protected Authorize authorize;

    protected Accounting accounting;

    // The type refers to itself, so a token can wrap another token. Only the input limits how deep
    // this goes, so code that walks the chain must stop at null.
    protected PvpTokenType pvpChainedToken;

    // Optional: null omits the element.
    protected PvpExtension pvpExtension;

    // A required attribute with no default. The getter returns null when the attribute was absent,
    // unlike Request.getSchemaVersion.
    @XmlAttribute(name = "version", required = true)
    protected String version;

    /**
     * Ruft den Wert der authenticate-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Authenticate }
     *     
     */
    public Authenticate getAuthenticate() {
        return authenticate;
    }

    /**
     * Legt den Wert der authenticate-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Authenticate }
     *     
     */
    public void setAuthenticate(Authenticate value) {
        this.authenticate = value;
    }

    /**
     * Ruft den Wert der authorize-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Authorize }
     *     
     */
    public Authorize getAuthorize() {
        return authorize;
    }

    /**
     * Legt den Wert der authorize-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Authorize }
     *     
     */
    public void setAuthorize(Authorize value) {
        this.authorize = value;
    }

    /**
     * Ruft den Wert der accounting-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Accounting }
     *     
     */
    public Accounting getAccounting() {
        return accounting;
    }

    /**
     * Legt den Wert der accounting-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Accounting }
     *     
     */
    public void setAccounting(Accounting value) {
        this.accounting = value;
    }

    /**
     * Ruft den Wert der pvpChainedToken-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link PvpTokenType }
     *     
     */
    public PvpTokenType getPvpChainedToken() {
        return pvpChainedToken;
    }

    /**
     * Legt den Wert der pvpChainedToken-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link PvpTokenType }
     *     
     */
    public void setPvpChainedToken(PvpTokenType value) {
        this.pvpChainedToken = value;
    }

    /**
     * Ruft den Wert der pvpExtension-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link PvpExtension }
     *     
     */
    public PvpExtension getPvpExtension() {
        return pvpExtension;
    }

    /**
     * Legt den Wert der pvpExtension-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link PvpExtension }
     *     
     */
    public void setPvpExtension(PvpExtension value) {
        this.pvpExtension = value;
    }

    /**
     * Ruft den Wert der version-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        return version;
    }

    /**
     * Legt den Wert der version-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
    }


    /**
     * <p>Java-Klasse für anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "invoiceRecptId",
        "costCenterId",
        "chargeCode",
        "any"
    })
    public static class Accounting {

        // Required in schema terms, but not checked on read or write. The element name is the
        // field name as spelled.
        @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd", required = true)
        protected String invoiceRecptId;

        // The explicit name is needed because the element is capitalised while the field is not,
        // and XML names are case-sensitive. Each entry carries its own default flag, and the code
        // does not check that at most one is set.
        @XmlElement(name = "CostCenterId", namespace = "http://egov.gv.at/pvp1.xsd", required = true)
        protected List<CostCenterId> costCenterId;

        // Same rules as CostCenterId: capitalised element name, with a per-entry default flag that
        // is not checked.
        @XmlElement(name = "ChargeCode", namespace = "http://egov.gv.at/pvp1.xsd", required = true)
        protected List<ChargeCode> chargeCode;

        // With lax=true, extra trailing elements are kept rather than dropped. Elements known to
        // the context come back as bound objects; any others come back as DOM elements.
        @XmlAnyElement(lax = true)
        protected List<Object> any;

        /**
         * Ruft den Wert der invoiceRecptId-Eigenschaft ab.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getInvoiceRecptId() {
            return invoiceRecptId;
        }

        /**
         * Legt den Wert der invoiceRecptId-Eigenschaft fest.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setInvoiceRecptId(String value) {
            this.invoiceRecptId = value;
        }

        /**
         * Gets the value of the costCenterId property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the costCenterId property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getCostCenterId().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link CostCenterId }
         * 
         * 
         */
        public List<CostCenterId> getCostCenterId() {
            // Created on first access, so the getter never returns null. A null list and an empty
            // list both write no elements, and calling the getter on a read object without entries
            // leaves an empty list behind.
            if (costCenterId == null) {
                costCenterId = new ArrayList<CostCenterId>();
            }
            return this.costCenterId;
        }

        /**
         * Gets the value of the chargeCode property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the chargeCode property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getChargeCode().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ChargeCode }
         * 
         * 
         */
        public List<ChargeCode> getChargeCode() {
            // Created on first access, like getCostCenterId, so the getter never returns null.
            if (chargeCode == null) {
                chargeCode = new ArrayList<ChargeCode>();
            }
            return this.chargeCode;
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
         */
        public List<Object> getAny() {
            // Created on first access, like getCostCenterId, so the getter never returns null.
            if (any == null) {
                any = new ArrayList<Object>();
            }
            return this.any;
        }


        /**
         * <p>Java-Klasse für anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "value"
        })
        public static class ChargeCode {

            // The element's text content. Besides it, the class may only have attributes, not
            // child elements.
            @XmlValue
            protected String value;

            // The leading underscore is there because default is a Java keyword. The Boolean
            // wrapper lets null mean that the attribute is absent.
            @XmlAttribute(name = "default")
            protected Boolean _default;

            /**
             * Ruft den Wert der value-Eigenschaft ab.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getValue() {
                return value;
            }

            /**
             * Legt den Wert der value-Eigenschaft fest.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setValue(String value) {
                this.value = value;
            }

            /**
             * Ruft den Wert der default-Eigenschaft ab.
             * 
             * @return
             *     possible object is
             *     {@link Boolean }
             *     
             */
            public boolean isDefault() {
                // An absent attribute reads as false, so this getter cannot tell "absent" from an
                // explicit false. setDefault(null) drops the attribute on output.
                if (_default == null) {
                    return false;
                } else {
                    return _default;
                }
            }

            /**
             * Legt den Wert der default-Eigenschaft fest.
             * 
             * @param value
             *     allowed object is
             *     {@link Boolean }
             *     
             */
            public void setDefault(Boolean value) {
                this._default = value;
            }

        }


        /**
         * <p>Java-Klasse für anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "value"
        })
        public static class CostCenterId {

            // Text content of the element. Only attributes may sit beside it.
            @XmlValue
            protected String value;

            // Boolean, so null leaves the attribute out. Named with an underscore because default
            // is a keyword.
            @XmlAttribute(name = "default")
            protected Boolean _default;

            /**
             * Ruft den Wert der value-Eigenschaft ab.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getValue() {
                return value;
            }

            /**
             * Legt den Wert der value-Eigenschaft fest.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setValue(String value) {
                this.value = value;
            }

            /**
             * Ruft den Wert der default-Eigenschaft ab.
             * 
             * @return
             *     possible object is
             *     {@link Boolean }
             *     
             */
            public boolean isDefault() {
                // Absent reads as false, the same as in ChargeCode.isDefault.
                if (_default == null) {
                    return false;
                } else {
                    return _default;
                }
            }

            /**
             * Legt den Wert der default-Eigenschaft fest.
             * 
             * @param value
             *     allowed object is
             *     {@link Boolean }
             *     
             */
            public void setDefault(Boolean value) {
                this._default = value;
            }

        }

    }


    /**
     * <p>Java-Klasse für anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "participantId",
        "gvOuDomain",
        "userPrincipal",
        "systemPrincipal",
        "any"
    })
    public static class Authenticate {

        // Typed as Object, so the content is not bound to one Java class. Callers must check the
        // runtime type before casting it.
        @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd", required = true)
        protected Object participantId;

        // Optional, and typed as Object like participantId.
        @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd")
        protected Object gvOuDomain;

        // Both principals are optional. Nothing here requires that at least one is present.
        @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd")
        protected UserPrincipal userPrincipal;

        @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd")
        protected PvpPrincipalType systemPrincipal;

        // Trailing foreign elements are kept; lax=true gives bound objects for known elements and
        // DOM elements otherwise.
        @XmlAnyElement(lax = true)
        protected List<Object> any;

        /**
         * Ruft den Wert der participantId-Eigenschaft ab.
         * 
         * @return
         *     possible object is
         *     {@link Object }
         *     
         */
        public Object getParticipantId() {
            return participantId;
        }

        /**
         * Legt den Wert der participantId-Eigenschaft fest.
         * 
         * @param value
         *     allowed object is
         *     {@link Object }
         *     
         */
        public void setParticipantId(Object value) {
            this.participantId = value;
        }

        /**
         * Ruft den Wert der gvOuDomain-Eigenschaft ab.
         * 
         * @return
         *     possible object is
         *     {@link Object }
         *     
         */
        public Object getGvOuDomain() {
            return gvOuDomain;
        }

        /**
         * Legt den Wert der gvOuDomain-Eigenschaft fest.
         * 
         * @param value
         *     allowed object is
         *     {@link Object }
         *     
         */
        public void setGvOuDomain(Object value) {
            this.gvOuDomain = value;
        }

        /**
         * Ruft den Wert der userPrincipal-Eigenschaft ab.
         * 
         * @return
         *     possible object is
         *     {@link UserPrincipal }
         *     
         */
        public UserPrincipal getUserPrincipal() {
            return userPrincipal;
        }

        /**
         * Legt den Wert der userPrincipal-Eigenschaft fest.
         * 
         * @param value
         *     allowed object is
         *     {@link UserPrincipal }
         *     
         */
        public void setUserPrincipal(UserPrincipal value) {
            this.userPrincipal = value;
        }

        /**
         * Ruft den Wert der systemPrincipal-Eigenschaft ab.
         * 
         * @return
         *     possible object is
         *     {@link PvpPrincipalType }
         *     
         */
        public PvpPrincipalType getSystemPrincipal() {
            return systemPrincipal;
        }

        /**
         * Legt den Wert der systemPrincipal-Eigenschaft fest.
         * 
         * @param value
         *     allowed object is
         *     {@link PvpPrincipalType }
         *     
         */
        public void setSystemPrincipal(PvpPrincipalType value) {
            this.systemPrincipal = value;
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
         */
        public List<Object> getAny() {
            // Created on first access, so the getter never returns null.
            if (any == null) {
                any = new ArrayList<Object>();
            }
            return this.any;
        }


        /**
         * <p>Java-Klasse für anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "gvGid",
            "mail",
            "tel",
            "bpk",
            "gvFunction"
        })
        public static class UserPrincipal
            extends PvpPrincipalType
        {

            // The PvpPrincipalType properties are written before these five, because a
            // superclass's properties come first and this propOrder covers only the fields
            // declared here. gvGid is required in schema terms only.
            @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd", required = true)
            protected String gvGid;

            // mail, tel and bpk are plain strings, and their format is never checked.
            @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd")
            protected String mail;

            @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd")
            protected String tel;

            @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd")
            protected String bpk;

            @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd")
            protected String gvFunction;

            /**
             * Ruft den Wert der gvGid-Eigenschaft ab.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getGvGid() {
                return gvGid;
            }

            /**
             * Legt den Wert der gvGid-Eigenschaft fest.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setGvGid(String value) {
                this.gvGid = value;
            }

            /**
             * Ruft den Wert der mail-Eigenschaft ab.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMail() {
                return mail;
            }

            /**
             * Legt den Wert der mail-Eigenschaft fest.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMail(String value) {
                this.mail = value;
            }

            /**
             * Ruft den Wert der tel-Eigenschaft ab.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getTel() {
                return tel;
            }

            /**
             * Legt den Wert der tel-Eigenschaft fest.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setTel(String value) {
                this.tel = value;
            }

            /**
             * Ruft den Wert der bpk-Eigenschaft ab.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getBpk() {
                return bpk;
            }

            /**
             * Legt den Wert der bpk-Eigenschaft fest.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setBpk(String value) {
                this.bpk = value;
            }

            /**
             * Ruft den Wert der gvFunction-Eigenschaft ab.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getGvFunction() {
                return gvFunction;
            }

            /**
             * Legt den Wert der gvFunction-Eigenschaft fest.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setGvFunction(String value) {
                this.gvFunction = value;
            }

        }

    }


    /**
     * <p>Java-Klasse für anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "gvOuId",
        "ou",
        "role",
        "any"
    })
    public static class Authorize {

        // gvOuId and ou are both optional, and null omits them.
        @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd")
        protected String gvOuId;

        @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd")
        protected String ou;

        // Required in schema terms. An empty list still writes no role elements at all.
        @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd", required = true)
        protected List<Role> role;

        @XmlAnyElement(lax = true)
        protected List<Object> any;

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
         * Gets the value of the role property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the role property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRole().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Role }
         * 
         * 
         */
        public List<Role> getRole() {
            // Created on first access, so the getter never returns null.
            if (role == null) {
                role = new ArrayList<Role>();
            }
            return this.role;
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
         */
        public List<Object> getAny() {
            if (any == null) {
                any = new ArrayList<Object>();
            }
            return this.any;
        }


        /**
         * <p>Java-Klasse für anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "param"
        })
        public static class Role {

            // Optional for each role. A null list and an empty list both write nothing.
            @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd")
            protected List<Param> param;

            // A required attribute, which is distinct from the value element inside Param even
            // though both use the name "value".
            @XmlAttribute(name = "value", required = true)
            protected String value;

            /**
             * Gets the value of the param property.
             * 
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the param property.
             * 
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getParam().add(newItem);
             * </pre>
             * 
             * 
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link Param }
             * 
             * 
             */
            public List<Param> getParam() {
                // Created on first access, so the getter never returns null.
                if (param == null) {
                    param = new ArrayList<Param>();
                }
                return this.param;
            }

            /**
             * Ruft den Wert der value-Eigenschaft ab.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getValue() {
                return value;
            }

            /**
             * Legt den Wert der value-Eigenschaft fest.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setValue(String value) {
                this.value = value;
            }


            /**
             * <p>Java-Klasse für anonymous complex type.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "key",
                "value"
            })
            public static class Param {

                // Both key and value are required. Duplicate keys are neither merged nor rejected,
                // and list order is kept.
                @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd", required = true)
                protected String key;

                @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd", required = true)
                protected String value;

                /**
                 * Ruft den Wert der key-Eigenschaft ab.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getKey() {
                    return key;
                }

                /**
                 * Legt den Wert der key-Eigenschaft fest.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setKey(String value) {
                    this.key = value;
                }

                /**
                 * Ruft den Wert der value-Eigenschaft ab.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getValue() {
                    return value;
                }

                /**
                 * Legt den Wert der value-Eigenschaft fest.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setValue(String value) {
                    this.value = value;
                }

            }

        }

    }


    /**
     * <p>Java-Klasse für anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "origHost",
        "debugTicket"
    })
    public static class PvpExtension {

        // The XML names contain hyphens, which cannot appear in a Java identifier, so an explicit
        // name maps them.
        @XmlElement(name = "orig-host", namespace = "http://egov.gv.at/pvp1.xsd")
        protected OrigHost origHost;

        @XmlElement(name = "debug-ticket", namespace = "http://egov.gv.at/pvp1.xsd")
        protected DebugTicket debugTicket;

        /**
         * Ruft den Wert der origHost-Eigenschaft ab.
         * 
         * @return
         *     possible object is
         *     {@link OrigHost }
         *     
         */
        public OrigHost getOrigHost() {
            return origHost;
        }

        /**
         * Legt den Wert der origHost-Eigenschaft fest.
         * 
         * @param value
         *     allowed object is
         *     {@link OrigHost }
         *     
         */
        public void setOrigHost(OrigHost value) {
            this.origHost = value;
        }

        /**
         * Ruft den Wert der debugTicket-Eigenschaft ab.
         * 
         * @return
         *     possible object is
         *     {@link DebugTicket }
         *     
         */
        public DebugTicket getDebugTicket() {
            return debugTicket;
        }

        /**
         * Legt den Wert der debugTicket-Eigenschaft fest.
         * 
         * @param value
         *     allowed object is
         *     {@link DebugTicket }
         *     
         */
        public void setDebugTicket(DebugTicket value) {
            this.debugTicket = value;
        }


        /**
         * <p>Java-Klasse für anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "txid",
            "logLevel"
        })
        public static class DebugTicket {

            // txid is required in schema terms only.
            @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd", required = true)
            protected String txid;

            // BigInteger because the XML integer type is unbounded. No range is checked here.
            @XmlElement(name = "log-level", namespace = "http://egov.gv.at/pvp1.xsd")
            protected BigInteger logLevel;

            /**
             * Ruft den Wert der txid-Eigenschaft ab.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getTxid() {
                return txid;
            }

            /**
             * Legt den Wert der txid-Eigenschaft fest.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setTxid(String value) {
                this.txid = value;
            }

            /**
             * Ruft den Wert der logLevel-Eigenschaft ab.
             * 
             * @return
             *     possible object is
             *     {@link BigInteger }
             *     
             */
            public BigInteger getLogLevel() {
                return logLevel;
            }

            /**
             * Legt den Wert der logLevel-Eigenschaft fest.
             * 
             * @param value
             *     allowed object is
             *     {@link BigInteger }
             *     
             */
            public void setLogLevel(BigInteger value) {
                this.logLevel = value;
            }

        }


        /**
         * <p>Java-Klasse für anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "scheme",
            "hostinfo",
            "uri"
        })
        public static class OrigHost {

            // All three parts are required and stored separately. Nothing here joins them or
            // checks their form.
            @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd", required = true)
            protected String scheme;

            @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd", required = true)
            protected String hostinfo;

            @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd", required = true)
            protected String uri;

            /**
             * Ruft den Wert der scheme-Eigenschaft ab.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getScheme() {
                return scheme;
            }

            /**
             * Legt den Wert der scheme-Eigenschaft fest.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setScheme(String value) {
                this.scheme = value;
            }

            /**
             * Ruft den Wert der hostinfo-Eigenschaft ab.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getHostinfo() {
                return hostinfo;
            }

            /**
             * Legt den Wert der hostinfo-Eigenschaft fest.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setHostinfo(String value) {
                this.hostinfo = value;
            }

            /**
             * Ruft den Wert der uri-Eigenschaft ab.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getUri() {
                return uri;
            }

            /**
             * Legt den Wert der uri-Eigenschaft fest.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setUri(String value) {
                this.uri = value;
            }

        }

    }

}
