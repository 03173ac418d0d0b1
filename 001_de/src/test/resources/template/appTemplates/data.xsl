<?xml version="1.0" encoding="UTF-8"?>
<!-- maps the content server's document (the boxes module among others) to data.xsd -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/">
    <data><xsl:copy-of select="//box"/></data>
  </xsl:template>
</xsl:stylesheet>
