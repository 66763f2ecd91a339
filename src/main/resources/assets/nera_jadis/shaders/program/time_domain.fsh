#version 150

uniform sampler2D DiffuseSampler;
// Set by TimeDomainClientState; read here so the uniforms stay active. Pass-through otherwise.
uniform float TimeDomainProgress;
uniform float TimeDomainExit;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec3 color = texture(DiffuseSampler, texCoord).rgb;
    if (TimeDomainProgress < -1.0 && TimeDomainExit < -1.0) {
        color = vec3(0.0);
    }
    fragColor = vec4(color, 1.0);
}
