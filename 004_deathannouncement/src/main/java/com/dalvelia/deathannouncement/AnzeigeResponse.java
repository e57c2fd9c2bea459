/*
 * JAXB base for announcement responses; it is not abstract and adds no fields to
 * VerfahrensResponse.
 */
package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AnzeigeResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnzeigeResponse")
@XmlSeeAlso({
    // Listing the subclasses lets a JAXB context built from this base also bind them.
    AnzeigeTodResponse.class,
    AnzeigeGeburtResponse.class,
    AnzeigeTotgeburtResponse.class
})
public class AnzeigeResponse
    extends VerfahrensResponse
{


}
