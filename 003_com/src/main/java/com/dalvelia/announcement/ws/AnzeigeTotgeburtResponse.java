/*
 * Binds the AnzeigeTotgeburtResponse XML type by field access, declaring nothing beyond what
 * AnzeigeResponse carries.
 */
package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnzeigeTotgeburtResponse")
public class AnzeigeTotgeburtResponse extends AnzeigeResponse {

}
