// Copies the old atlas texture (texture unit 0) unchanged.
uniform sampler2D atlas;

void main()
{
	gl_FragColor = texture2D(atlas, gl_TexCoord[0].st);
}
