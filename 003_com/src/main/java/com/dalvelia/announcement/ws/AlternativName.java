package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Person name extended by the type of the alternative name.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "AlternativName", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
public class AlternativName extends PersonenNameTyp {

	/**
	 * Type is written as an attribute of AlternativName, not as a child element. The attribute is
	 * left out while the field is null.
	 */
	@XmlAttribute(name = "Type")
	protected DefinierterAlternativNamenTypTyp type;

	/**
	 * Gets the value of the type property.
	 * 
	 * @return possible object is {@link DefinierterAlternativNamenTypTyp }
	 * 
	 */
	public DefinierterAlternativNamenTypTyp getType() {
		// Returns null when the Type attribute was absent.
		return type;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 * @param value
	 *            allowed object is {@link DefinierterAlternativNamenTypTyp }
	 * 
	 */
	public void setType(DefinierterAlternativNamenTypTyp value) {
		this.type = value;
	}

}
