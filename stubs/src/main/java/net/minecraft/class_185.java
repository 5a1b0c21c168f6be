// Stand-in for the game's DisplayInfo (class_185): how an advancement is shown, here its title.
package net.minecraft;

public class class_185 {
    private final class_2561 title;

    public class_185(class_2561 title) {
        this.title = title;
    }

    public class_2561 method_811() {
        return title;
    }

    // Equal when the titles read the same.
    @Override
    public boolean equals(Object o) {
        return o instanceof class_185 d && d.title.getString().equals(title.getString());
    }

    @Override
    public int hashCode() {
        return title.getString().hashCode();
    }
}
