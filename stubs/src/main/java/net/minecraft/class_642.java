// Stand-in for the game's ServerData (class_642, ServerInfo).
package net.minecraft;

public class class_642 {
    public String field_3761;

    public class_642(String address) {
        this.field_3761 = address;
    }
}
