/*
 * Abstract JAXB base for announcement requests; it adds no fields to VerfahrensRequest, so only
 * the concrete subclasses are instantiated.
 */
package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AnzeigeRequest complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnzeigeRequest")
@XmlSeeAlso({
    // Listing the subclasses lets JAXB bind them through this base type.
    AnzeigeTotgeburtRequest.class,
    AnzeigeGeburtRequest.class,
    AnzeigeTodRequest.class
})
public abstract class AnzeigeRequest
    extends VerfahrensRequest
{


}
