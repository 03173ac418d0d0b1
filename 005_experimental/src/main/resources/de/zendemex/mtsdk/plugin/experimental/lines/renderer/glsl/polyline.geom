#version 330 compatibility
// Geometry stage of Line: turns each segment p1-p2 of a line strip with adjacency into a band of
// the point's thickness (window pixels). p0 and p3 are the neighbours, which give the joins:
// miter (cut to a bevel beyond MiterLimit half widths), bevel or round. A join is drawn with the
// segment that starts there, on the outer side of the turn.

layout(lines_adjacency) in;
layout(triangle_strip, max_vertices = 32) out;

uniform float MiterLimit;

in VertexData {
    vec2 position;
    vec2 tangent;
    float thickness;
    float distance;
    vec3 color;
} vIn[4];

<import window.glsl>

vec2 perpendicular(vec2 v) {
    return vec2(-v.y, v.x);
}

// direction from a to b, or the fallback where the two meet
vec2 direction(vec2 a, vec2 b, vec2 fallback) {
    vec2 d = b - a;
    return length(d) > 0.0001 ? normalize(d) : fallback;
}

// Sets offset to the offset of the corners at a join between directions va and vb, for a segment
// with normal n: the miter while it stays within MiterLimit half widths, else the butt end along n.
// Returns whether it is the miter.
bool miterOffset(vec2 va, vec2 vb, vec2 n, float halfWidth, out vec2 offset) {
    offset = n * halfWidth;
    vec2 miter = perpendicular(va) + perpendicular(vb);
    if (length(miter) < 0.0001) {
        return false;
    }
    miter = normalize(miter);
    float miterLength = halfWidth / dot(miter, n);
<-joinBevel,joinRound>
    if (miterLength <= MiterLimit * halfWidth) {
        offset = miter * miterLength;
        return true;
    }
</-joinBevel,joinRound>
    return false;
}

void main() {
    vec2 p0 = vIn[0].position;
    vec2 p1 = vIn[1].position;
    vec2 p2 = vIn[2].position;
    vec2 p3 = vIn[3].position;
    if (length(p2 - p1) < 0.0001) {
        return;
    }
    vec2 v1 = normalize(p2 - p1);
    vec2 v0 = direction(p0, p1, v1);
    vec2 v2 = direction(p2, p3, v1);
    vec2 n1 = perpendicular(v1);
    float w1 = vIn[1].thickness * 0.5;
    float w2 = vIn[2].thickness * 0.5;

    vec2 offsetStart;
    vec2 offsetEnd;
    bool miterStart = miterOffset(v0, v1, n1, w1, offsetStart);
    miterOffset(v1, v2, n1, w2, offsetEnd);

    // the join at p1 where no miter closes the gap between the segments
    float turn = v0.x * v1.y - v0.y * v1.x;
    if (abs(turn) > 0.0001 && !miterStart) {
        float side = turn > 0.0 ? -1.0 : 1.0;
        vec2 from = perpendicular(v0) * side;
        vec2 to = n1 * side;
        int steps = 1;
<joinRound>
        steps = 8;
</joinRound>
        for (int i = 0; i < steps; i++) {
            emit(p1, vIn[1].color, vIn[1].distance);
            emit(p1 + normalize(mix(from, to, float(i) / float(steps))) * w1, vIn[1].color, vIn[1].distance);
            emit(p1 + normalize(mix(from, to, float(i + 1) / float(steps))) * w1, vIn[1].color, vIn[1].distance);
            EndPrimitive();
        }
    }

    emit(p1 + offsetStart, vIn[1].color, vIn[1].distance);
    emit(p1 - offsetStart, vIn[1].color, vIn[1].distance);
    emit(p2 + offsetEnd, vIn[2].color, vIn[2].distance);
    emit(p2 - offsetEnd, vIn[2].color, vIn[2].distance);
    EndPrimitive();
}
