/*
 * gravity is the only entry point. Each call looks up a State by entity id in the static STATES
 * map, then either resets it and returns straight down or advances the spring, and finally runs
 * sweep. lastSweep and lastLog are shared by all entities, so pruning and logging are throttled
 * for all of them together, not per entity.
 */
package dev.departed.cache.armor;

import dev.departed.cache.DepartedCache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.joml.Vector3f;

/**
 * Per-entity damped spring that swings the returned gravity direction against horizontal
 * movement. Velocity is measured between distinct render frames; integration uses fixed
 * sub-steps over at most 0.1 s, and an entity unseen for longer than REST_AFTER_NANOS
 * starts again at rest.
 */
final class RacePhysics {

    /**
     * With unit mass, STIFFNESS 25 and DAMPING 7 give a damping ratio of 7 / (2 × 5) = 0.7, so the
     * offset settles on its target with only a slight overshoot.
     */
    private static final float STIFFNESS = 25f;
    private static final float DAMPING = 7f;
    /**
     * The spring target is the horizontal velocity times -DRAG: moving 4 blocks/s along x gives a
     * target of -0.8 in x, and 6 blocks/s or faster is capped at MAX_OFFSET.
     */
    private static final float DRAG = 0.2f;
    private static final float MAX_OFFSET = 1.2f;
    private static final long REST_AFTER_NANOS = 500_000_000L;
    private static final long FORGET_NANOS = 5_000_000_000L;

    private static final class State {
        double x, y, z;
        double frame = Double.NaN;
        final Vector3f offset = new Vector3f();
        final Vector3f offsetVel = new Vector3f();
        long lastNanos;
    }

    private static final Map<Integer, State> STATES = new HashMap<>();
    private static long lastSweep;
    private static long lastLog;

    private RacePhysics() {
    }

    static Vector3f gravity(int entity, double x, double y, double z, double frame) {
        long now = System.nanoTime();
        State s = STATES.get(entity);
        // Resetting after a long gap keeps an old position from being read as one huge jump; the
        // call that resets returns plain down.
        if (s == null || now - s.lastNanos > REST_AFTER_NANOS) {
            if (s == null) {
                s = new State();
                STATES.put(entity, s);
            }
            s.x = x;
            s.y = y;
            s.z = z;
            s.frame = frame;
            s.offset.zero();
            s.offsetVel.zero();
            s.lastNanos = now;
            sweep(now);
            return new Vector3f(0f, -1f, 0f);
        }
        // A call with an unchanged frame skips the update and keeps lastNanos, so dt keeps growing
        // until a new frame arrives.
        float dt = (now - s.lastNanos) / 1.0e9f;
        if (frame != s.frame && dt > 0f) {
            s.frame = frame;
            Vector3f target = new Vector3f(
                    (float) (x - s.x), 0f, (float) (z - s.z)).div(dt).mul(-DRAG);
            if (target.length() > MAX_OFFSET) {
                target.normalize(MAX_OFFSET);
            }
            // Sub-steps are at most 8 ms: dt 0.05 s gives ceil(6.25) = 7 steps of about 7.1 ms,
            // and any dt above 0.1 s is clamped to 13 steps totalling 0.1 s.
            float span = Math.min(dt, 0.1f);
            int steps = Math.max(1, (int) Math.ceil(span / 0.008f));
            float h = span / steps;
            for (int i = 0; i < steps; i++) {
                Vector3f accel = new Vector3f(target).sub(s.offset).mul(STIFFNESS)
                        .sub(new Vector3f(s.offsetVel).mul(DAMPING));
                s.offsetVel.fma(h, accel);
                s.offset.fma(h, s.offsetVel);
            }
            if (now - lastLog > 3_000_000_000L && s.offset.length() > 0.05f) {
                lastLog = now;
                DepartedCache.LOGGER.info("[Departed] Race physics: entity {} moving {} blocks/s, swing offset {}",
                        entity, String.format("%.1f", Math.hypot(x - s.x, z - s.z) / dt),
                        String.format("%.2f", s.offset.length()));
            }
            s.x = x;
            s.y = y;
            s.z = z;
            s.lastNanos = now;
        }
        sweep(now);
        // The offset never gets a y part, so the result is (offset.x, -1, offset.z) and is not
        // normalized.
        return new Vector3f(0f, -1f, 0f).add(s.offset);
    }

    private static void sweep(long now) {
        // Drop entities not updated within FORGET_NANOS so the map doesn't keep growing.
        if (now - lastSweep < FORGET_NANOS) {
            return;
        }
        lastSweep = now;
        Iterator<State> it = STATES.values().iterator();
        while (it.hasNext()) {
            if (now - it.next().lastNanos > FORGET_NANOS) {
                it.remove();
            }
        }
    }
}
