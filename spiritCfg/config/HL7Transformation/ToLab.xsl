<?xml version="1.0" encoding="UTF-8"?>
<!-- V2TransformationHandler of the V2Server sample: copies the message (HL7 v2 XML) and sets its receiving application (MSH-5) to LAB. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:v2="urn:hl7-org:v2xml">
	<xsl:template match="@*|node()">
		<xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
	</xsl:template>
	<xsl:template match="v2:MSH/v2:MSH.5/v2:HD.1/text()">LAB</xsl:template>
</xsl:stylesheet>
