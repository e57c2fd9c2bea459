package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAnyAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Security-Header SOAP-Nachricht
 *
 * <p>
 * Java-Klasse für anonymous complex type.
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "pvpToken", "usernameToken" })
@XmlRootElement(name = "Security", namespace = "http://schemas.xmlsoap.org/ws/2002/04/secext")
public class Security {

    // The token is bound in its own namespace, separate from the Security root. The element name
    // defaults to the field name pvpToken.
    @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd")
    protected PvpToken pvpToken;
    @XmlElement(name = "UsernameToken", namespace = "http://schemas.xmlsoap.org/ws/2002/04/secext")
    protected UsernameToken usernameToken;
    // Any attribute on Security without a mapped field lands here. Such attributes survive an
    // unmarshal and re-marshal round trip. The getter returns this map itself, so callers edit it
    // in place.
    @XmlAnyAttribute
    private Map<QName, String> otherAttributes = new HashMap<QName, String>();

    /**
     * Ruft den Wert der pvpToken-Eigenschaft ab.
     *
     * @return possible object is {@link PvpToken }
     *
     */
    public PvpToken getPvpToken() {
        return pvpToken;
    }

    /**
     * Legt den Wert der pvpToken-Eigenschaft fest.
     *
     * @param value allowed object is {@link PvpToken }
     *
     */
    public void setPvpToken(PvpToken value) {
        this.pvpToken = value;
    }

    public void setUsernameToken(UsernameToken value) {
        this.usernameToken = value;
    }

    /**
     * Gets a map that contains attributes that aren't bound to any typed
     * property on this class.
     *
     * <p>
     * the map is keyed by the name of the attribute and the value is the string
     * value of the attribute.
     *
     * the map returned by this method is live, and you can add new attribute by
     * updating the map directly. Because of this design, there's no setter.
     *
     *
     * @return always non-null
     */
    public Map<QName, String> getOtherAttributes() {
        return otherAttributes;
    }

}
