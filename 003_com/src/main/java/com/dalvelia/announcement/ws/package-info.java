/**
 * Places this package's elements in the ZPS namespace and qualifies local elements too.
 */
@XmlSchema(namespace = "http://bmi.gv.at/namespace/zps/20120930", elementFormDefault = XmlNsForm.QUALIFIED)
package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
