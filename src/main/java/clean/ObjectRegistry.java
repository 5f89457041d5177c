/*
 * Keeps objects in a process-wide map under random UUID string tokens: register stores an object
 * and returns its token, and unregister returns the object and removes the entry. getInstance
 * lazily creates the single instance through the holder class.
 */
package clean;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ObjectRegistry {
    public Map<String, Object> store = new HashMap();

    private static class SingletonHolder {
        private static final ObjectRegistry INSTANCE = new ObjectRegistry();
    }

    private ObjectRegistry() {
    }

    public String register(Object obj) {
        String token = UUID.randomUUID().toString();
        this.store.put(token, obj);
        return token;
    }

    public Object unregister(String token) {
        Object obj = this.store.get(token);
        this.store.remove(token);
        return obj;
    }

    public static ObjectRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
