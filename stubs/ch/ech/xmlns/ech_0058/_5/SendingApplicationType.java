/*
 * Stand-in for the generated eCH-0058 v5 bindings (see package-info): the application that sends
 * a message.
 */
package ch.ech.xmlns.ech_0058._5;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Setters only here; bindings generated by xjc also have a getter for each field.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sendingApplicationType", propOrder = { "manufacturer", "product", "productVersion" })
public class SendingApplicationType {

	@XmlElement(required = true)
	protected String manufacturer;
	@XmlElement(required = true)
	protected String product;
	@XmlElement(required = true)
	protected String productVersion;

	public void setManufacturer(String value) {
		this.manufacturer = value;
	}

	public void setProduct(String value) {
		this.product = value;
	}

	public void setProductVersion(String value) {
		this.productVersion = value;
	}
}
