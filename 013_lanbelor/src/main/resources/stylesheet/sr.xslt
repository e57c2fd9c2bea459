<?xml version="1.0" encoding="UTF-8"?>
<!-- Default stylesheet of SRDataset2Html: a DICOM Structured Report, as Dataset2Xml writes it, as plain
     HTML: the document title (concept name of the root), the observer (Person Observer Name, 121008)
     and the tree of content items (concept name: value). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8" indent="yes"/>

  <xsl:variable name="title" select="/dataset/attr[@tag='0040A043']/item/attr[@tag='00080104']"/>

  <xsl:template match="/dataset">
    <html>
      <head><title><xsl:value-of select="$title"/></title></head>
      <body>
        <h1><xsl:value-of select="$title"/></h1>
        <p>Observer: <xsl:value-of select="translate(//item[attr[@tag='0040A043']/item/attr[@tag='00080100']='121008']/attr[@tag='0040A123'], '^', ' ')"/></p>
        <ul><xsl:apply-templates select="attr[@tag='0040A730']/item"/></ul>
      </body>
    </html>
  </xsl:template>

  <!-- one content item and its children -->
  <xsl:template match="item">
    <li>
      <b><xsl:value-of select="attr[@tag='0040A043']/item/attr[@tag='00080104']"/></b>
      <xsl:text>: </xsl:text>
      <!-- TEXT, PNAME, DATETIME, DATE, TIME, UIDREF -->
      <xsl:value-of select="translate(attr[@tag='0040A160' or @tag='0040A123' or @tag='0040A120' or @tag='0040A121' or @tag='0040A122' or @tag='0040A124'], '^', ' ')"/>
      <!-- CODE -->
      <xsl:value-of select="attr[@tag='0040A168']/item/attr[@tag='00080104']"/>
      <!-- NUM: value and unit -->
      <xsl:for-each select="attr[@tag='0040A300']/item">
        <xsl:value-of select="concat(attr[@tag='0040A30A'], ' ', attr[@tag='004008EA']/item/attr[@tag='00080100'])"/>
      </xsl:for-each>
      <!-- IMAGE, COMPOSITE, WAVEFORM: the referenced instance -->
      <xsl:for-each select="attr[@tag='00081199']/item">
        <xsl:value-of select="attr[@tag='00081155']"/>
      </xsl:for-each>
      <xsl:if test="attr[@tag='0040A730']">
        <ul><xsl:apply-templates select="attr[@tag='0040A730']/item"/></ul>
      </xsl:if>
    </li>
  </xsl:template>
</xsl:stylesheet>
