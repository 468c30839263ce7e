// Stand-in for Leonids' com.plattysoft.leonids.ParticleSystem (library not served by any registry), written from
// its caller (MainActivity's confetti): a plain stand-in that keeps the settings it is given and draws nothing.
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;

/**
 * Keeps the settings and the emitter it is given and draws nothing: emit ignores the rate and the
 * duration, whereas Leonids animates particles out of the emitter view for that time.
 */
public class ParticleSystem {
    private final int maxParticles;
    private final int drawableResId;
    private final long timeToLive;
    private float speedMin;
    private float speedMax;
    private int minAngle;
    private int maxAngle;
    private float rotationSpeed;
    private float acceleration;
    private int accelerationAngle;
    private View emitter;
    private boolean emitting;

    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
        this.maxParticles = maxParticles;
        this.drawableResId = drawableResId;
        this.timeToLive = timeToLive;
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
        return this;
    }

    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        this.acceleration = acceleration;
        this.accelerationAngle = angle;
        return this;
    }

    public void emit(View emitter, int particlesPerSecond, int emittingTime) {
        this.emitter = emitter;
        this.emitting = true;
    }

    public void stopEmitting() {
        emitting = false;
    }
}
