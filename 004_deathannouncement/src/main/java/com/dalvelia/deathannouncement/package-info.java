/**
 * Puts this package's XML-bound types in the service namespace with qualified elements.
 */
@XmlSchema(namespace = "http://bmi.gv.at/namespace/zps/20120930", elementFormDefault = XmlNsForm.QUALIFIED)
package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
