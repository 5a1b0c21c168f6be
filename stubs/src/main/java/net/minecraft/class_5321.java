// Stand-in for the game's ResourceKey (class_5321, RegistryKey): a registry id plus an element id.
package net.minecraft;

/**
 * Compared by value; the game interns its keys and compares identity.
 */
public class class_5321<T> {
    private final class_2960 registry;
    private final class_2960 location;

    public class_5321(class_2960 registry, class_2960 location) {
        this.registry = registry;
        this.location = location;
    }

    public class_2960 method_29177() {
        return location;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5321<?> k && registry.equals(k.registry) && location.equals(k.location);
    }

    @Override
    public int hashCode() {
        return 31 * registry.hashCode() + location.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
