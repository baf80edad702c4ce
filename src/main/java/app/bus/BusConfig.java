/*
 * Stores feature objects keyed by runtime class, read back through b or by key through a, plus an
 * append-only BusHandler list filled by c and exposed by d as a read-only live view.
 */
package app.bus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.bus.handler.BusHandler;

import net.engio.mbassy.bus.config.IBusConfiguration;

public class BusConfig implements IBusConfiguration {

    private final Map<Object, Object> services = new HashMap();
    private final List<BusHandler> handlers = new ArrayList();

    @Override
    public <T> T a(String key, T defaultval) {
        return this.services.containsKey(key) ? (T) this.services.get(key) : defaultval;
    }

    @Override
    public <T extends BusFactory> T b(Class<T> clazz) {
        return (T) this.services.get(clazz);
    }

    @Override
    public final BusConfig c(BusHandler handler) {
        this.handlers.add(handler);
        return this;
    }

    @Override
    public Collection<BusHandler> d() {
        return Collections.unmodifiableCollection(this.handlers);
    }

    public IBusConfiguration addFeature(BusFactory busFactory) {
        // Keyed by getClass(), so b finds it only with that exact class, never a supertype; a
        // second feature of the same class replaces the first.
        this.services.put(busFactory.getClass(), busFactory);
        return this;
    }
}
