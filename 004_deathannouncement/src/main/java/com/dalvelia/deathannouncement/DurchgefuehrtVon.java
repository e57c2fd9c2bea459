/*
 * JAXB bean that pairs a required Organisation with an optional Benutzer string, written in that
 * order; EntityInfo carries one in its DurchgefuehrtVon element.
 */
package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DurchgefuehrtVon", propOrder = {
    "organisation",
    "benutzer"
})
public class DurchgefuehrtVon {

    @XmlElement(name = "Organisation", required = true)
    protected Organisation organisation;
    // Not required, so a null Benutzer leaves the element out.
    @XmlElement(name = "Benutzer")
    protected String benutzer;

    public Organisation getOrganisation() {
        return organisation;
    }

    public void setOrganisation(Organisation value) {
        this.organisation = value;
    }

    public String getBenutzer() {
        return benutzer;
    }

    public void setBenutzer(String value) {
        this.benutzer = value;
    }

}
