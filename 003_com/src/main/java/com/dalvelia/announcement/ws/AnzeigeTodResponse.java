/*
 * Binds the AnzeigeTodResponse XML type by field access, adding no elements to those
 * AnzeigeResponse declares.
 */
package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnzeigeTodResponse")
public class AnzeigeTodResponse extends AnzeigeResponse {

}
