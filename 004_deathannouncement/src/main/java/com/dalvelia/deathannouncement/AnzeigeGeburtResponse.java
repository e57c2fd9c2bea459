/*
 * Adds no content of its own; it only gives AnzeigeResponse a distinct XML type name for birth
 * announcements.
 */
package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnzeigeGeburtResponse")
public class AnzeigeGeburtResponse extends AnzeigeResponse {
}
