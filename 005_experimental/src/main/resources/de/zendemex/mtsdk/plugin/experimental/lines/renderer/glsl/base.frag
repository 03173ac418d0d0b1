#version 330 compatibility
// Fragment stage of the lines renderers. The renderer blends with ONE, ONE_MINUS_SRC_ALPHA, so the
// color leaves premultiplied by the alpha.

uniform float uAlpha;

in vec3 gColor;
in float gDistance;

out vec4 fragColor;

void main() {
    fragColor = vec4(gColor * uAlpha, uAlpha);
}
