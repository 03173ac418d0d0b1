// Shared by the geometry stages: emits a vertex given in window pixels.
uniform vec2 Viewport;

out vec3 gColor;
out float gDistance;

void emit(vec2 windowPosition, vec3 color, float distance) {
    gColor = color;
    gDistance = distance;
    gl_Position = vec4(windowPosition / Viewport * 2.0 - 1.0, 0.0, 1.0);
    EmitVertex();
}
