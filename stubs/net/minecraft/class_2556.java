// Stand-in for Minecraft's MessageType (class_2556) and its Parameters (class_7602), handed on with chat.
package net.minecraft;

public final class class_2556 {
    public record class_7602() {}
}
