package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Abstrakter DETAIL-Basistyp fuer alle REQUESTS
 *
 *
 * <p>
 * Java-Klasse für RequestDetail complex type.
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestDetail")
@XmlSeeAlso({ VerfahrensRequest.class })
public abstract class RequestDetail {

}
