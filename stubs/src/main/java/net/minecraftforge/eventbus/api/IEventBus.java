// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventBus (Forge cannot be had here): an
// event bus. register takes an instance's non-static or a class's static @SubscribeEvent methods; a
// listener gets the events of its parameter's type; addListener finds that type with typetools, as
// Forge does.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.jodah.typetools.TypeResolver;

public interface IEventBus {
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> listener);

    boolean post(Event event);

    static IEventBus create() {
        record Listener(Class<?> type, Consumer<Event> call) {
        }
        List<Listener> listeners = new ArrayList<>();
        return new IEventBus() {
            public void register(Object target) {
                boolean isClass = target instanceof Class<?>;
                Class<?> owner = isClass ? (Class<?>) target : target.getClass();
                for (Method method : owner.getMethods()) {
                    if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers()) == isClass) {
                        // Unlike Forge, nothing checks that the method takes exactly one Event
                        // parameter.
                        listeners.add(new Listener(method.getParameterTypes()[0], event -> {
                            try {
                                method.invoke(isClass ? null : target, event);
                            } catch (ReflectiveOperationException e) {
                                throw new IllegalStateException("Listener " + method + " failed", e.getCause() == null ? e : e.getCause());
                            }
                        }));
                    }
                }
            }

            @SuppressWarnings("unchecked")
            public <T extends Event> void addListener(Consumer<T> listener) {
                Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
                listeners.add(new Listener(type, event -> listener.accept((T) event)));
            }

            public boolean post(Event event) {
                for (Listener listener : List.copyOf(listeners)) {
                    // All matching listeners run in the order they were added, even after one
                    // cancels the event. Forge orders listeners by priority and skips a canceled
                    // event for those not marked to receive canceled events.
                    if (listener.type.isInstance(event)) {
                        listener.call.accept(event);
                    }
                }
                return event.isCanceled();
            }
        };
    }
}
