#version 330 core
// Debris of one cast: 18 vertices per instance draw the three camera-facing faces of a small
// tumbling box. The defines are inserted after the first line. Instance i reads four texels of
// Table, column i % WIDTH, rows (i / WIDTH) * 4 + r:
// r0 = start offset from Base (xyz), edge size; r1 = launch velocity (xyz), launch time;
// r2 = landing offset (xyz), landing time; r3 = atlas uv, light (block * 16 + sky), spin.
// Times are in Clock units (seconds after the detonation). DebrisInstance.offsetAt moves the
// pieces the same way on the CPU.

uniform sampler2D Atlas;
uniform sampler2D Light;
uniform sampler2D Table;
uniform mat4 ViewProj;
uniform vec3 Base;
uniform float Clock;
uniform float Pixel;
uniform vec4 Shade;
uniform float Fireball;
uniform vec2 Fog;
uniform int WardCount;
uniform vec4 Wards[8];

out vec3 vColor;
out float vFade;

const float GRAVITY = 16.0;

vec4 row(int r) {
    return texelFetch(Table, ivec2(gl_InstanceID % WIDTH, (gl_InstanceID / WIDTH) * 4 + r), 0);
}

mat3 tumble(vec3 axis, float angle) {
    float c = cos(angle), s = sin(angle), k = 1.0 - c;
    vec3 a = axis;
    return mat3(c + a.x * a.x * k, a.y * a.x * k + a.z * s, a.z * a.x * k - a.y * s,
                a.x * a.y * k - a.z * s, c + a.y * a.y * k, a.z * a.y * k + a.x * s,
                a.x * a.z * k + a.y * s, a.y * a.z * k - a.x * s, c + a.z * a.z * k);
}

void main() {
    vec4 r0 = row(0), r1 = row(1), r2 = row(2), r3 = row(3);
    float t = Clock;
    float flight = clamp(t, r1.w, r2.w) - r1.w;
    vec3 offset;
    if (t >= r2.w) {
        offset = r2.xyz - vec3(0.0, LIE * r0.w, 0.0);
    } else {
        float d = (1.0 - exp(-DRAG * flight)) / DRAG;
        offset = r0.xyz + r1.xyz * d + vec3(0.0, GRAVITY / DRAG * (d - flight), 0.0);
    }
    vec3 centre = Base + offset;
    float size = r0.w * (1.0 - clamp((t - r2.w - REST) / SHRINK, 0.0, 1.0));
    bool hidden = size <= 0.0;
    for (int w = 0; w < WardCount && w < 8; w++) {
        hidden = hidden || distance(centre, Wards[w].xyz) < Wards[w].w;
    }
    if (hidden) {
        gl_Position = vec4(2.0, 2.0, 2.0, 1.0);
        vColor = vec3(0.0);
        vFade = 1.0;
        return;
    }
    float dist = length(centre);
    size = max(size, 1.5 * dist / max(Pixel, 1.0));

    vec3 axis = normalize(vec3(sin(r3.w * 7.1), cos(r3.w * 3.3), sin(r3.w * 5.7) + 0.01));
    mat3 basis = tumble(axis, r3.w * flight);
    int face = gl_VertexID / 6;
    int corner = gl_VertexID % 6;
    ivec2 quad[6] = ivec2[6](ivec2(-1, -1), ivec2(1, -1), ivec2(-1, 1), ivec2(-1, 1), ivec2(1, -1), ivec2(1, 1));
    vec3 n = basis[face];
    n = dot(n, centre) > 0.0 ? -n : n;
    vec3 pos = centre + 0.5 * size * (n + float(quad[corner].x) * basis[(face + 1) % 3]
        + float(quad[corner].y) * basis[(face + 2) % 3]);
    gl_Position = ViewProj * vec4(pos, 1.0);

    float shade = n.y * n.y * (n.y > 0.0 ? Shade.x : Shade.y) + n.z * n.z * Shade.z + n.x * n.x * Shade.w;
    vec2 light = (vec2(floor(r3.z / 16.0), mod(r3.z, 16.0)) + 0.5) / 16.0;
    vec3 colour = textureLod(Atlas, r3.xy, 0.0).rgb * texture(Light, light).rgb * shade;
    float heat = gl_InstanceID < HOT ? exp(-2.0 * t) * clamp(1.0 - length(offset) / max(Fireball, 0.001), 0.0, 1.0) : 0.0;
    vColor = mix(colour, vec3(1.0, 0.55, 0.2), heat);
    vFade = clamp((dist - Fog.x) / max(Fog.y - Fog.x, 0.001), 0.0, 1.0);
}
