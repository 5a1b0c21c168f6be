// Stand-in for the game's ConnectionProtocol (class_2539): the protocol phases and their ids.
package net.minecraft;

public enum class_2539 {
    field_45671("configuration"),
    field_20591("play");

    private final String id;

    class_2539(String id) {
        this.id = id;
    }

    public String method_10785() {
        return id;
    }
}
