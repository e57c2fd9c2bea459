/*
 * Maps the AnzeigeTotgeburt XML type onto AnzeigeGeburt unchanged, declaring no fields of its own.
 */
package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnzeigeTotgeburt")
public class AnzeigeTotgeburt extends AnzeigeGeburt {

}
