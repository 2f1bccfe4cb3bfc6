// Stand-in for Fabric API's Event: holds its listeners and an invoker that calls them all.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {
    private static final List<Event<?>> ALL = new CopyOnWriteArrayList<>();
    private final List<T>               listeners = new CopyOnWriteArrayList<>();
    private final T                     invoker;

    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
        ALL.add(this);
    }

    public void register(T listener) { listeners.add(listener); }

    public T invoker() { return invoker; }

    /** The events are static, so a new stand-in server drops the listeners of an earlier one. */
    public static void clearAllListeners() { ALL.forEach(event -> event.listeners.clear()); }
}
