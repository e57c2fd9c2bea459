package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Die Struktur StaatsangehoerigkeitTyp enthaelt angaben ueber eine Staatsangehoerigkeit einer natuerlichen Person.
 * 
 * <p>
 * Java-Klasse für StaatsangehoerigkeitTyp complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="StaatsangehoerigkeitTyp">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="ISOCode3" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
 *         &lt;element name="StaatsnameDE" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *         &lt;element name="StaatsnameEN" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
 *         &lt;element name="StaatsnameFR" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "StaatsangehoerigkeitTyp", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", propOrder = { "isoCode3", "staatsnameDE",
        "staatsnameEN", "staatsnameFR" })
public class StaatsangehoerigkeitTyp {

    // With FIELD access JAXB reads and writes these fields directly, so the setters play no part
    // in marshalling. Each field name must appear in propOrder, and that list fixes the element
    // order: ISOCode3, StaatsnameDE, StaatsnameEN, StaatsnameFR.
    @XmlElement(name = "ISOCode3")
    protected String isoCode3;
    // Only StaatsnameDE is mandatory in the schema. A null field of any of the four produces no
    // element at all.
    @XmlElement(name = "StaatsnameDE")
    protected String staatsnameDE;
    @XmlElement(name = "StaatsnameEN")
    protected String staatsnameEN;
    @XmlElement(name = "StaatsnameFR")
    protected String staatsnameFR;

    /**
     * Ruft den Wert der ISOCode3-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     */
    public String getISOCode3() {
	return isoCode3;
    }

    /**
     * Legt den Wert der ISOCode3-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link String }
     */
    public void setISOCode3(String value) {
	// The code is stored exactly as given. It is not checked for length or case here.
	this.isoCode3 = value;
    }

    /**
     * Ruft den Wert der staatsnameDE-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     */
    public String getStaatsnameDE() {
	return staatsnameDE;
    }

    /**
     * Legt den Wert der staatsnameDE-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link String }
     */
    public void setStaatsnameDE(String value) {
	this.staatsnameDE = value;
    }

    /**
     * Ruft den Wert der staatsnameEN-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     */
    public String getStaatsnameEN() {
	return staatsnameEN;
    }

    /**
     * Legt den Wert der staatsnameEN-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link String }
     */
    public void setStaatsnameEN(String value) {
	this.staatsnameEN = value;
    }

    /**
     * Ruft den Wert der staatsnameFR-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     */
    public String getStaatsnameFR() {
	return staatsnameFR;
    }

    /**
     * Legt den Wert der staatsnameFR-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link String }
     */
    public void setStaatsnameFR(String value) {
	this.staatsnameFR = value;
    }

}
