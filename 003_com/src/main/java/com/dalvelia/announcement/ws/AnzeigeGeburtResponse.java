package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AnzeigeGeburtResponse complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AnzeigeGeburtResponse">
 *   &lt;complexContent>
 *     &lt;extension base="{https://formulare.bmi.gv.at/BVD/HAA}AnzeigeResponse">
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnzeigeGeburtResponse")
public class AnzeigeGeburtResponse
    extends AnzeigeResponse
{


}
