// Distance-field glyphs: the atlas (texture unit 0) holds 0.5 on the outline, more inside. The
// edge is smoothed over glyphScale.x * ascale, which is about one screen pixel of distance.
uniform sampler2D atlas;
uniform vec4 glyphColor;
uniform vec2 glyphScale;

void main()
{
	float distance = texture2D(atlas, gl_TexCoord[0].st).r;
	float width = glyphScale.x * gl_TexCoord[0].p;
	float coverage = smoothstep(0.5 - 0.5 * width, 0.5 + 0.5 * width, distance);
	gl_FragColor = vec4(glyphColor.rgb, glyphColor.a * coverage);
}
