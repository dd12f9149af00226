#version 330 core
// Debris colour; pieces in the fog band are dithered out, since the pass does not blend.

in vec3 vColor;
in float vFade;

out vec4 fragColor;

void main() {
    if (fract(sin(dot(gl_FragCoord.xy, vec2(12.9898, 78.233))) * 43758.5453) < vFade) discard;
    fragColor = vec4(vColor, 1.0);
}
