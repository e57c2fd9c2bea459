package com.dalvelia.deathannouncement;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

/**
 * Root element in the secext namespace. Its only child element, pvpToken, lives in a different
 * namespace, the PVP one below.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "pvpToken"
})
@XmlRootElement(name = "Security", namespace = "http://schemas.xmlsoap.org/ws/2002/04/secext")
public class Security {

    @XmlElement(namespace = "http://egov.gv.at/pvp1.xsd")
    protected PvpToken pvpToken;

    // Created at construction and has no setter. Attributes on Security that no field binds land
    // here, keyed by their full QName, namespaced ones included.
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

    /**
     * Gets a map that contains attributes that aren't bound to any typed property on this class.
     * <p>
     * the map is keyed by the name of the attribute and the value is the string value of the attribute.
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
