/*
 * Hands out the same ReentrantReadWriteLock for the same key, making it on first request and
 * keeping it in a static map for the life of the process.
 */
package pl.bramevex.myconf.locks;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * One read-write lock per congress database, shared by all its readers and writers.
 */
public class DatabaseLocks {
    private static final HashMap<String, ReentrantReadWriteLock> locks = new HashMap<String, ReentrantReadWriteLock>();

    /**
     * Synchronized so that two first callers for one key cannot each create their own lock.
     */
    public static synchronized ReentrantReadWriteLock lockFor(String key) {
        ReentrantReadWriteLock lock = locks.get(key);
        if (lock == null) {
            lock = new ReentrantReadWriteLock();
            locks.put(key, lock);
        }
        return lock;
    }
}
