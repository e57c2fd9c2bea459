package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Staatsangehoerigkeitsangaben
 *
 *
 * <p>
 * Java-Klasse für StaatsangehoerigkeitTyp complex type.
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StaatsangehoerigkeitTyp", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", propOrder = {
        "isoCode3", "staatsnameDE", "staatsnameEN", "staatsnameFR" })
public class StaatsangehoerigkeitTyp {

    // The XML name is ISOCode3 and the accessors are getISOCode3 and setISOCode3. Only the field
    // name isoCode3 has to match propOrder.
    @XmlElement(name = "ISOCode3")
    protected String isoCode3;
    // All four elements are optional, and any of them may be null after unmarshalling. Nothing
    // here keeps the code and the three names consistent with each other.
    @XmlElement(name = "StaatsnameDE")
    protected String staatsnameDE;
    @XmlElement(name = "StaatsnameEN")
    protected String staatsnameEN;
    @XmlElement(name = "StaatsnameFR")
    protected String staatsnameFR;

    /**
     * Ruft den Wert der isoCode3-Eigenschaft ab.
     *
     * @return possible object is {@link String }
     *
     */
    public String getISOCode3() {
        return isoCode3;
    }

    /**
     * Legt den Wert der isoCode3-Eigenschaft fest.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setISOCode3(String value) {
        this.isoCode3 = value;
    }

    /**
     * Ruft den Wert der staatsnameDE-Eigenschaft ab.
     *
     * @return possible object is {@link String }
     *
     */
    public String getStaatsnameDE() {
        return staatsnameDE;
    }

    /**
     * Legt den Wert der staatsnameDE-Eigenschaft fest.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setStaatsnameDE(String value) {
        this.staatsnameDE = value;
    }

    /**
     * Ruft den Wert der staatsnameEN-Eigenschaft ab.
     *
     * @return possible object is {@link String }
     *
     */
    public String getStaatsnameEN() {
        return staatsnameEN;
    }

    /**
     * Legt den Wert der staatsnameEN-Eigenschaft fest.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setStaatsnameEN(String value) {
        this.staatsnameEN = value;
    }

    /**
     * Ruft den Wert der staatsnameFR-Eigenschaft ab.
     *
     * @return possible object is {@link String }
     *
     */
    public String getStaatsnameFR() {
        return staatsnameFR;
    }

    /**
     * Legt den Wert der staatsnameFR-Eigenschaft fest.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setStaatsnameFR(String value) {
        this.staatsnameFR = value;
    }

}
