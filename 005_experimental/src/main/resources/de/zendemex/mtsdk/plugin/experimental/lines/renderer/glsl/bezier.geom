#version 330 compatibility
// Geometry stage of BezierSpline: turns each pair of curve points into a band of the points'
// thickness (window pixels) along the cubic Bezier curve from p1 to p2, whose inner control points
// are p1 + its tangent and p2 - its tangent. Segments pieces make up the curve, at most 49.

layout(lines) in;
layout(triangle_strip, max_vertices = 100) out;

uniform int Segments;

in VertexData {
    vec2 position;
    vec2 tangent;
    float thickness;
    float distance;
    vec3 color;
} vIn[2];

<import window.glsl>

void main() {
    vec2 b0 = vIn[0].position;
    vec2 b3 = vIn[1].position;
    vec2 b1 = b0;
    vec2 b2 = b3;
    int segments = 1;
<drawArc>
    b1 = b0 + vIn[0].tangent;
    b2 = b3 - vIn[1].tangent;
    segments = clamp(Segments, 1, 49);
</drawArc>
    for (int i = 0; i <= segments; i++) {
        float t = float(i) / float(segments);
        float s = 1.0 - t;
        vec2 point = s * s * s * b0 + 3.0 * s * s * t * b1 + 3.0 * s * t * t * b2 + t * t * t * b3;
        vec2 derivative = 3.0 * s * s * (b1 - b0) + 6.0 * s * t * (b2 - b1) + 3.0 * t * t * (b3 - b2);
        if (length(derivative) < 0.0001) {
            derivative = b3 - b0;
        }
        vec2 normal = normalize(vec2(-derivative.y, derivative.x));
        float halfWidth = mix(vIn[0].thickness, vIn[1].thickness, t) * 0.5;
        vec3 color = mix(vIn[0].color, vIn[1].color, t);
        float distance = mix(vIn[0].distance, vIn[1].distance, t);
        emit(point + normal * halfWidth, color, distance);
        emit(point - normal * halfWidth, color, distance);
    }
    EndPrimitive();
}
