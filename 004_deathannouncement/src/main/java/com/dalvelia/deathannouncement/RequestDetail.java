/*
 * Empty abstract JAXB base for a request's detail; XmlSeeAlso makes a context built from it also
 * bind VerfahrensRequest.
 */
package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestDetail")
@XmlSeeAlso({
    VerfahrensRequest.class
})
public abstract class RequestDetail {


}
