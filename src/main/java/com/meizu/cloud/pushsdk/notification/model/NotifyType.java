/*
 * Holds three on/off flags for the alerts a notification makes. All start true, so a new instance
 * asks for sound, lights and vibration until a setter turns one off.
 */
package com.meizu.cloud.pushsdk.notification.model;

/**
 * Which alerts a notification makes.
 */
public class NotifyType {
    private boolean sound = true;
    private boolean lights = true;
    private boolean vibrate = true;

    public boolean isSound() {
        return sound;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public boolean isLights() {
        return lights;
    }

    public void setLights(boolean lights) {
        this.lights = lights;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }
}
