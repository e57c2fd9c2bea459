/*
 * JAXB bean that records a document kind, a document number and an issuing Behoerde, written in
 * that order. All three elements are optional, so any of them may be null and is then omitted.
 */
package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Identitaetsnachweis", propOrder = {
    "artDokument",
    "dokumentnummer",
    "behoerde"
})
public class Identitaetsnachweis {

    // ArtDokument and Dokumentnummer are plain strings; no format, length or allowed-value check
    // is applied here.
    @XmlElement(name = "ArtDokument")
    protected String artDokument;
    @XmlElement(name = "Dokumentnummer")
    protected String dokumentnummer;
    // Holds a reference to the Behoerde object, so later changes to that object show through this
    // field.
    @XmlElement(name = "Behoerde")
    protected Behoerde behoerde;

    public String getArtDokument() {
        return artDokument;
    }

    public void setArtDokument(String value) {
        this.artDokument = value;
    }

    public String getDokumentnummer() {
        return dokumentnummer;
    }

    public void setDokumentnummer(String value) {
        this.dokumentnummer = value;
    }

    public Behoerde getBehoerde() {
        return behoerde;
    }

    public void setBehoerde(Behoerde value) {
        this.behoerde = value;
    }

}
