package clean;

import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.IInterface;

import java.lang.reflect.Proxy;

/**
 * The token the system's screen-capture consent hands back (EXTRA_MEDIA_PROJECTION), standing for
 * the system's projection service: it allows everything and records nothing.
 */
public class FakeMediaProjection extends Binder {

    public static final String EXTRA = "android.media.projection.extra.EXTRA_MEDIA_PROJECTION";

    private final IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(
            IMediaProjection.class.getClassLoader(), new Class<?>[] {IMediaProjection.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "asBinder":
                        return this;
                    case "applyVirtualDisplayFlags":
                        return args[0];
                    case "toString":
                        return "FakeMediaProjection";
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == args[0];
                    default:
                        Class<?> type = method.getReturnType();
                        if (type == boolean.class) {
                            return true;
                        }
                        if (type == int.class) {
                            return 0;
                        }
                        if (type == long.class) {
                            return 0L;
                        }
                        return null;
                }
            });

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return projection;
    }
}
