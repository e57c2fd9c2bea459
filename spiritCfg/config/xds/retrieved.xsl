<?xml version="1.0" encoding="UTF-8"?>
<!-- Applied by XdsAttachmentXSLTTransformerHandler to each retrieved document (an XML document): a copy with the attribute
     deliveredBy (the handler's variable) on its root element -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:param name="deliveredBy"/>
	<xsl:template match="/*">
		<xsl:copy>
			<xsl:attribute name="deliveredBy"><xsl:value-of select="$deliveredBy"/></xsl:attribute>
			<xsl:apply-templates select="@*|node()"/>
		</xsl:copy>
	</xsl:template>
	<xsl:template match="@*|node()">
		<xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
	</xsl:template>
</xsl:stylesheet>
