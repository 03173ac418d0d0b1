<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns="http://www.zendemex.de/mtxml">
  <xsl:template match="/data">
    <MTProject width="800" height="600">
      <xsl:for-each select="box">
        <Container id="{@id}" posX="{position() * 100}" posY="100" width="80" height="80">
          <ContainerStyle><FillStyle color="{@color}" alpha="1.0"/></ContainerStyle>
        </Container>
      </xsl:for-each>
    </MTProject>
  </xsl:template>
</xsl:stylesheet>
