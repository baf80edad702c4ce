package app.cache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.greendao.internal.LongHashMap;

/**
 * Values are held weakly, so get can return null for a stored key once its value has been
 * collected.
 */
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
    public void trim(int i) {
        // Runs without taking the mutex.
        this.store.reserveRoom(i);
    }

    @Override
    public T get(Long l) {
        return getLocked(l);
    }

    /**
     * Only the map read is locked; the weak reference is dereferenced after the lock is released.
     */
    public T getLocked(long j) {
        Reference reference;
        this.mutex.lock();
        try {
            reference = (Reference)this.store.get(j);
        } finally {
            this.mutex.unlock();
        }
        return reference != null ? (T) reference.get() : null;
    }

    /**
     * Does not take the mutex; call it between lock() and unlock() when other threads may write.
     */
    public T peekReference(long j) {
        Reference reference = (Reference)this.store.get(j);
        return reference != null ? (T) reference.get() : null;
    }

    @Override
    public T peek(Long l) {
        return peekReference(l);
    }

    @Override
    public void put(Long l, T t) {
        putLocked(l, t);
    }

    public void putLocked(long j, T t) {
        this.mutex.lock();
        try {
            this.store.put(j, new WeakReference<>(t));
        } finally {
            this.mutex.unlock();
        }
    }

    /**
     * Does not take the mutex, like peekReference.
     */
    public void storeReference(long j, T t) {
        this.store.put(j, new WeakReference<>(t));
    }

    @Override
    public void store(Long l, T t) {
        storeReference(l, t);
    }

    @Override
    public void lock() {
        this.mutex.lock();
    }

    @Override
    public void remove(Long l) {
        this.mutex.lock();
        try {
            this.store.remove(l);
        } finally {
            this.mutex.unlock();
        }
    }

    @Override
    public void unlock() {
        this.mutex.unlock();
    }
}
