package com.raldedex.hotpicket.event;

/**
 * A named event with a value, e.g. "workareactivity" after a profile field is saved, "touxiang"
 * after the avatar changes.
 */
public class CommonEvents {
    private final String eventsName;

    public CommonEvents(String eventsName, String value) {
        this.eventsName = eventsName;
    }

    public String getEventsName() {
        return eventsName;
    }
}
