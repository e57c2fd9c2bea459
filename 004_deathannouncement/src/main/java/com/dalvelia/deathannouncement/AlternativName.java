/*
 * Maps an alternative person name to XML: the element carries the name content inherited from
 * PersonenNameTyp plus a Type attribute naming the kind of alternative name.
 */
package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "AlternativName", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
public class AlternativName extends PersonenNameTyp {

    /**
     * Bound as an XML attribute, not a child element; when left null, JAXB writes no Type
     * attribute.
     */
    @XmlAttribute(name = "Type")
    protected DefinierterAlternativNamenTypTyp type;

    /**
     * Returns the property type
     *
     * @return value
     */
    public DefinierterAlternativNamenTypTyp getType() {
        return type;
    }

    /**
     * Sets the property type
     *
     * @param value
     */
    public void setType(DefinierterAlternativNamenTypTyp value) {
        this.type = value;
    }
}
