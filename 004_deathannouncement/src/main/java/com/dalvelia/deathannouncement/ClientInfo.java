/*
 * JAXB bean that carries a calling Organisation, a client string and an optional SessionToken,
 * written in that fixed order; the getters and setters only read and write the bound fields.
 */
package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClientInfo", propOrder = {
    "organisation",
    "client",
    "sessionToken"
})
public class ClientInfo {

    // Organisation and Client are marked required, so schema validation rejects a ClientInfo that
    // lacks either one, even though the setters accept null.
    @XmlElement(name = "Organisation", required = true)
    protected Organisation organisation;
    @XmlElement(name = "Client", required = true)
    protected String client;
    // Not required, so a null token is left out of the marshalled XML.
    @XmlElement(name = "SessionToken")
    protected SessionToken sessionToken;

    public Organisation getOrganisation() {
        return organisation;
    }

    public void setOrganisation(Organisation value) {
        this.organisation = value;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String value) {
        this.client = value;
    }

    public SessionToken getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(SessionToken value) {
        this.sessionToken = value;
    }

}
