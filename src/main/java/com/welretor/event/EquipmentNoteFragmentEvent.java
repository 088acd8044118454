package com.welretor.event;

/**
 * Equipment note event. 10001 carries a picture path.
 */
public class EquipmentNoteFragmentEvent extends Event {

    private String value;

    /**
     * The only constructor, so every event carries a path string, possibly null.
     */
    public EquipmentNoteFragmentEvent(int eventType, String value) {
        super(eventType);
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
