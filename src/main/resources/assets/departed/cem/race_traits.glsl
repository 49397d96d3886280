// Race parts drawn on 3D armor, per race and slot (0 head, 1 body). Positions and sizes are in armor pixels
// from the front face of the head or body box (x right, y up, z out of the face).
#define RACE_COUNT 1

// Scales for the two lift bits of the armor colour.
const float RACE_LIFT_SCALE[4] = float[4](0.0, 1.0, 2.0, 3.0);

// Per race and slot: first part, part count. Race 1: an ear on the head, a tail on the body.
const int RACE_RANGE[4] = int[4](0, 1, 1, 1);

const vec3 RACE_POS[2] = vec3[2](vec3(3.0, 6.5, -5.0), vec3(0.0, -4.0, -9.0));
const vec3 RACE_SIZE[2] = vec3[2](vec3(2.0, 3.0, 1.0), vec3(2.0, 2.0, 6.0));
const vec3 RACE_EULER[2] = vec3[2](vec3(0.0, 0.0, 0.0), vec3(0.0, 0.0, 0.0));
const vec3 RACE_PIVOT[2] = vec3[2](vec3(3.0, 5.0, -5.0), vec3(0.0, -4.0, -6.0));
const vec3 RACE_AXIS[2] = vec3[2](vec3(1.0, 0.0, 0.0), vec3(1.0, 0.0, 0.0));
const vec3 RACE_LIFT[2] = vec3[2](vec3(0.0, 1.0, 0.0), vec3(0.0, 0.0, 0.0));

// Animation: kind (1 swing, 2 sine, 3 burst), amplitude in degrees, period in ticks, phase offset.
const vec4 RACE_ANIM[2] = vec4[2](vec4(2.0, 10.0, 40.0, 0.0), vec4(0.0, 0.0, 0.0, 0.0));

// Colour role: 0 armor colour, 1 darker, 2 lighter, 3 pink, 4 pale at full light.
const int RACE_ROLE[2] = int[2](2, 1);

// How far a part hangs toward gravity (0 stiff).
const float RACE_HANG[2] = float[2](0.0, 0.8);

// The 16 cosmetic dyes.
const vec3 DEP_RACE_DYES[16] = vec3[16](
    vec3(1.0, 1.0, 1.0), vec3(0.98, 0.5, 0.11), vec3(0.78, 0.31, 0.74), vec3(0.23, 0.7, 0.85),
    vec3(1.0, 0.85, 0.24), vec3(0.5, 0.78, 0.12), vec3(0.95, 0.55, 0.67), vec3(0.28, 0.31, 0.32),
    vec3(0.62, 0.62, 0.59), vec3(0.09, 0.61, 0.61), vec3(0.54, 0.2, 0.72), vec3(0.24, 0.27, 0.67),
    vec3(0.51, 0.33, 0.2), vec3(0.37, 0.49, 0.09), vec3(0.69, 0.18, 0.15), vec3(0.11, 0.11, 0.13));
