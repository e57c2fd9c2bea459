package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>
 * Java class for Familienname complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 *
 * <pre>
 * &lt;complexType name="Familienname">
 *   &lt;simpleContent>
 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
 *       &lt;attribute name="primaer" default="undefiniert"/>
 *       &lt;attribute name="prefix"/>
 *     &lt;/extension>
 *   &lt;/simpleContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Familienname", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", propOrder = {
    "value"
})
public class Familienname {

    // The element's text content. The two fields below are attributes on the same element.
    @XmlValue
    protected String value;
    @XmlAttribute(name = "primaer")
    protected String primaer;
    // No default exists for prefix, so it stays null when absent.
    @XmlAttribute(name = "prefix")
    protected String prefix;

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
     * Gets the value of the primaer property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getPrimaer() {
        // Returns the schema default "undefiniert" when the attribute is absent. The field itself
        // stays null, so marshalling omits the attribute rather than writing the default.
        if (primaer == null) {
            return "undefiniert";
        } else {
            return primaer;
        }
    }

    /**
     * Sets the value of the primaer property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setPrimaer(String value) {
        // Passing null restores the "undefiniert" reading in getPrimaer.
        this.primaer = value;
    }

    /**
     * Gets the value of the prefix property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * Sets the value of the prefix property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setPrefix(String value) {
        this.prefix = value;
    }

}
