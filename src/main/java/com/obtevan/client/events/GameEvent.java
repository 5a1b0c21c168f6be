package com.obtevan.client.events;

import com.google.gson.JsonObject;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A single game event with timestamp, type, position and data.
 * Immutable value object — passed to Recorder as JSON.
 */
@Environment(EnvType.CLIENT)
public record GameEvent(
        int timestamp,
        EventType type,
        double x, double y, double z,
        JsonObject data
) {
    /**
     * Creates a compact JSON representation of this event.
     */
    public String toJson() {
        // Example output:
        // {"t":1200,"type":"block_place","pos":{"x":1.0,"y":64.0,"z":-3.0},"data":{"block":"stone"}}.
        JsonObject obj = new JsonObject();
        // The recorder's elapsed milliseconds, not wall-clock time.
        obj.addProperty("t", timestamp);
        obj.addProperty("type", type.name().toLowerCase(Locale.ROOT));
        JsonObject pos = new JsonObject();
        pos.addProperty("x", x);
        pos.addProperty("y", y);
        pos.addProperty("z", z);
        obj.add("pos", pos);
        // A null data object omits the "data" key entirely rather than writing null.
        if (data != null) {
            obj.add("data", data);
        }
        return obj.toString();
    }

    /**
     * Creates a GameEvent from a recorder timestamp and position.
     */
    public static GameEvent create(int elapsedMs, EventType type, double x, double y, double z, JsonObject data) {
        // data is stored as given, so later changes to that JsonObject change this event's JSON.
        return new GameEvent(elapsedMs, type, x, y, z, data);
    }
}
