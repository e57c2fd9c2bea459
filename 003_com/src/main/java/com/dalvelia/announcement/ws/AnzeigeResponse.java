package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AnzeigeResponse complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AnzeigeResponse">
 *   &lt;complexContent>
 *     &lt;extension base="VerfahrensResponse">
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnzeigeResponse")
@XmlSeeAlso({
    // Registers the three response subclasses with the JAXB context. Unlike AnzeigeRequest, this
    // base is concrete and can also be instantiated on its own.
    AnzeigeTodResponse.class,
    AnzeigeGeburtResponse.class,
    AnzeigeTotgeburtResponse.class
})
public class AnzeigeResponse
    extends VerfahrensResponse
{


}
