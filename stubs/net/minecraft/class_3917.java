// Stand-in for Minecraft's ScreenHandlerType (class_3917): the chest screen sizes the mod opens.
package net.minecraft;

public final class class_3917<T extends class_1703> {
    public static final class_3917<class_1707> field_18664 = new class_3917<>(); // GENERIC_9X1
    public static final class_3917<class_1707> field_18665 = new class_3917<>(); // GENERIC_9X2
    public static final class_3917<class_1707> field_17326 = new class_3917<>(); // GENERIC_9X3
    public static final class_3917<class_1707> field_17327 = new class_3917<>(); // GENERIC_9X6
}
