package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AnzeigeTotgeburtResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnzeigeTotgeburtResponse")
public class AnzeigeTotgeburtResponse
    extends AnzeigeResponse
{


}
