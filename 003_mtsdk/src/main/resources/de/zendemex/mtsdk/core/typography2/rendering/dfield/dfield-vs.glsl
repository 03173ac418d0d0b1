// Distance-field glyphs: hands the atlas coordinates (st) and the glyph's ascale (p, 18 / font size)
// on to the fragment shader.
void main()
{
	gl_TexCoord[0] = gl_MultiTexCoord0;
	gl_FrontColor = gl_Color;
	gl_Position = ftransform();
}
