package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Persondata type IdentificationType; no element of it is read or written here.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IdentificationType", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
public class IdentificationType {

}
