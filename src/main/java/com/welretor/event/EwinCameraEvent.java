package com.welretor.event;

/**
 * Type-only event of the image compression: 110 done, 111 failed.
 */
public class EwinCameraEvent extends Event {

    /**
     * Only the code tells success from failure; no error detail is carried.
     */
    public EwinCameraEvent(int eventType) {
        super(eventType);
    }
}
