#version 330 compatibility
// Vertex stage of the lines renderers: takes a point of the strip to window pixels and hands its
// width, color and distance along the strip on to the geometry stage. ShaderCompiler keeps the
// tagged blocks of the enabled tags.

layout(location = 0) in vec2 aPosition;
layout(location = 1) in float aDistance;
<perVertexThickness>
layout(location = 2) in float aThickness;
</perVertexThickness>
<perVertexColor>
layout(location = 3) in vec3 aColor;
</perVertexColor>
<perVertexTangent>
layout(location = 4) in vec2 aTangent;
</perVertexTangent>

uniform mat4 model_view;
uniform mat4 projection;
uniform vec2 Viewport;
<globalThickness>
uniform float uThickness;
</globalThickness>
<globalColor>
uniform vec3 uColor;
</globalColor>

out VertexData {
    vec2 position;
    vec2 tangent;
    float thickness;
    float distance;
    vec3 color;
} vOut;

// window pixels of a point given in the container's coordinates
vec2 toWindow(vec2 p) {
    vec4 clip = projection * model_view * vec4(p, 0.0, 1.0);
    return (clip.xy / clip.w * 0.5 + 0.5) * Viewport;
}

void main() {
    vOut.position = toWindow(aPosition);
    vOut.tangent = vec2(0.0);
<perVertexTangent>
    // the tangent is an offset from the point, so it is taken to window pixels as the difference
    vOut.tangent = toWindow(aPosition + aTangent) - vOut.position;
</perVertexTangent>
<perVertexThickness>
    vOut.thickness = aThickness;
</perVertexThickness>
<globalThickness>
    vOut.thickness = uThickness;
</globalThickness>
<perVertexColor>
    vOut.color = aColor;
</perVertexColor>
<globalColor>
    vOut.color = uColor;
</globalColor>
    vOut.distance = aDistance;
    gl_Position = vec4(vOut.position, 0.0, 1.0);
}
