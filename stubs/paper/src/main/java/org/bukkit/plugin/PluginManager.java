// Stand-in for the Bukkit API's org.bukkit.plugin.PluginManager: enables plugins and hands each event
// to the @EventHandler methods of registered listeners whose parameter type takes it.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Handlers run without priorities, and a handler's exception stops dispatch and reaches the
 * caller, whereas Bukkit logs it and goes on.
 */
public class PluginManager {
    private final List<Listener> listeners = new ArrayList<>();

    public void enablePlugin(Plugin plugin) { ((JavaPlugin) plugin).onEnable(); }

    public void registerEvents(Listener listener, Plugin plugin) { listeners.add(listener); }

    public void callEvent(Event event) {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (!method.isAnnotationPresent(EventHandler.class) || method.getParameterCount() != 1
                        || !method.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    method.invoke(listener, event);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
