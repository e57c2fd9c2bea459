/*
 * JAXB base type for the persondata persons. XmlSeeAlso registers the natural and compact
 * non-natural person types so JAXB binds them along with this type. JAXB reads the fields directly
 * because of field access.
 */
package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Base type of the persondata persons (natural and compact non-natural); the Id attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AbstractPersonType", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
@XmlSeeAlso({ NatuerlichePersonTyp.class, KompakteNichtNatuerlichePersonTyp.class })
public class AbstractPersonType {

    // Bound to the XML attribute Id. Field access lets JAXB marshal it without a getter.
    @XmlAttribute(name = "Id")
    protected String id;

    public void setId(String value) {
        this.id = value;
    }

}
