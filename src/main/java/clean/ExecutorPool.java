package clean;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide pool for short background jobs, such as the file deletes of a junk clean.
 */
public class ExecutorPool {

    public static final Executor executor = Executors.newFixedThreadPool(
            Runtime.getRuntime().availableProcessors() + 1, new ThreadFactory() {
                private final AtomicInteger count = new AtomicInteger();

                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "executor-pool-" + count.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });
}
