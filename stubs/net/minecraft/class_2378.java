// Stand-in for Minecraft's Registry (class_2378): values by identifier, in registration order.
package net.minecraft;

import java.util.Optional;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public interface class_2378<T> extends Iterable<T> {
    Optional<T> method_17966(class_2960 id);

    class_2960 method_10221(T value);

    default Stream<T> method_10220() { return StreamSupport.stream(spliterator(), false); }
}
