package com.lorreza.flashlight.mycallback;

/**
 * Told by ProgressPopWindow when its slider changes HorseInfo.size or HorseInfo.speed.
 */
public interface HorseInterface {
    void setSize(int size);

    void setSpeed(int speed);
}
