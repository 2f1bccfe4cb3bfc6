// Stand-in for Minecraft's HoverEvent (class_2568); ShowText shows a text on hover.
package net.minecraft;

public interface class_2568 {
    record class_10613(class_2561 comp_3510) implements class_2568 {}
}
