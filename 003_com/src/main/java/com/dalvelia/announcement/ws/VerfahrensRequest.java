package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * DETAIL-Basistyp für Meldeverfahren-Requests
 *
 *
 * <p>
 * Java-Klasse für VerfahrensRequest complex type.
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VerfahrensRequest")
@XmlSeeAlso({ AnzeigeRequest.class })
public abstract class VerfahrensRequest extends RequestDetail {

}
