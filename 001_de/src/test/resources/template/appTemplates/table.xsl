<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/">
    <table name="Boxes">
      <tr><th>id</th><th>color</th></tr>
      <xsl:for-each select="//box">
        <tr><td><xsl:value-of select="@id"/></td><td><xsl:value-of select="@color"/></td></tr>
      </xsl:for-each>
    </table>
  </xsl:template>
</xsl:stylesheet>
