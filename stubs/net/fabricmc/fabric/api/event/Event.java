// Stand-in for Fabric API's Event: keeps its listeners; the invoker calls every one of them.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final Function<List<T>, T> invokerFactory;

    private Event(Function<List<T>, T> invokerFactory) {
        this.invokerFactory = invokerFactory;
    }

    /** Host part: an event whose invoker hands its argument to each listener in turn. */
    public static <C> Event<Consumer<C>> create() {
        return new Event<>(listeners -> argument -> listeners.forEach(listener -> listener.accept(argument)));
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    /** Host part: one listener that calls each registered listener in order. */
    public T invoker() {
        return invokerFactory.apply(List.copyOf(listeners));
    }
}
