/*
 * Caches values by primitive long key in a greenDAO LongHashMap, holding each value only through a
 * WeakReference, so the garbage collector may clear it while the key stays mapped. get, put,
 * remove and removeAll each take the internal ReentrantLock; peek, store and reserveRoom touch the
 * map without it, so callers using those from several threads must bracket them with lock() and
 * unlock().
 */
package app.cache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.greendao.internal.LongHashMap;

public class LongKeyWeakCache<T> implements Cache<Long, T> {

    private final LongHashMap<Reference<T>> store = new LongHashMap<>();
    private final ReentrantLock mutex = new ReentrantLock();

    @Override
    public void removeAll(Iterable<Long> set) {
        this.mutex.lock();
        try {
            for (Long longValue : set) {
                this.store.remove(longValue);
            }
        } finally {
            this.mutex.unlock();
        }
    }

    @Override
    public void reserveRoom(int count) {
        this.store.reserveRoom(count);
    }

    @Override
    public T get(Long key) {
        return getLocked(key);
    }

    public T getLocked(long key) {
        Reference reference;
        this.mutex.lock();
        try {
            reference = this.store.get(key);
        } finally {
            this.mutex.unlock();
        }
        // The reference is dereferenced after unlocking; a cleared reference yields null, the same
        // result as a missing key.
        return reference != null ? (T) reference.get() : null;
    }

    public T peekReference(long key) {
        Reference reference = this.store.get(key);
        return reference != null ? (T) reference.get() : null;
    }

    @Override
    public T peek(Long key) {
        return peekReference(key);
    }

    @Override
    public void put(Long key, T t) {
        putLocked(key, t);
    }

    public void putLocked(long key, T t) {
        this.mutex.lock();
        try {
            this.store.put(key, new WeakReference<>(t));
        } finally {
            this.mutex.unlock();
        }
    }

    public void storeReference(long key, T t) {
        this.store.put(key, new WeakReference<>(t));
    }

    @Override
    public void store(Long key, T t) {
        storeReference(key, t);
    }

    /**
     * The lock is reentrant, so a thread holding it may still call get or put without blocking
     * itself.
     */
    @Override
    public void lock() {
        this.mutex.lock();
    }

    @Override
    public void remove(Long key) {
        this.mutex.lock();
        try {
            this.store.remove(key);
        } finally {
            this.mutex.unlock();
        }
    }

    @Override
    public void unlock() {
        this.mutex.unlock();
    }
}
