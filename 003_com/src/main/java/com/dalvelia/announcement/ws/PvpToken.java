package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The &lt;a>pvpToken&lt;/a> is a container element describing the
 * necessary information for the authentication and authorization in
 * the cooperation platform of public administration (Portalverbund).
 * Additionally it supports the identification of the authenticating
 * system and of the individual user and is issued from an identity
 * provider.
 *
 * The attribute &lt;a>version&lt;/a> describes the schema version for the token.
 *
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;extension base="{http://egov.gv.at/pvp1.xsd}pvpTokenType">
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "pvpToken", namespace = "http://egov.gv.at/pvp1.xsd")
public class PvpToken extends PvpTokenType {


}
