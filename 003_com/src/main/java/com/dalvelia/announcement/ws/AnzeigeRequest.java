package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AnzeigeRequest complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AnzeigeRequest">
 *   &lt;complexContent>
 *     &lt;extension base="VerfahrensRequest">
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnzeigeRequest")
@XmlSeeAlso({
    // The class is abstract, so unmarshalling needs an xsi:type naming one of these subclasses.
    // Each subclass listed here is registered with the JAXB context.
    AnzeigeTotgeburtRequest.class,
    AnzeigeGeburtRequest.class,
    AnzeigeTodRequest.class
})
public abstract class AnzeigeRequest
    extends VerfahrensRequest
{


}
