/*
 * Maps keys of any type to values held by WeakReference in a HashMap, so a value may be collected
 * while its key remains. get, put, remove and removeAll take the ReentrantLock; store and peek do
 * not, and need the caller to hold lock() when other threads also use the cache.
 */
package app.cache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class WeakMapCache<K, T> implements Cache<K, T> {

    private final HashMap<K, Reference<T>> map = new HashMap();
    private final ReentrantLock mutex = new ReentrantLock();

    @Override
    public void store(K k, T t) {
        this.map.put(k, new WeakReference(t));
    }

    @Override
    public void removeAll(Iterable<K> it) {
        this.mutex.lock();
        try {
            for (K remove : it) {
                this.map.remove(remove);
            }
        } finally {
            this.mutex.unlock();
        }
    }

    @Override
    public T peek(K k) {
        Reference reference = this.map.get(k);
        // Returns null both for an absent key and for a value already cleared by the garbage
        // collector.
        return reference != null ? (T) reference.get() : null;
    }

    @Override
    public void reserveRoom(int count) {}

    @Override
    public T get(K k) {
        Reference reference;
        this.mutex.lock();
        try {
            reference = this.map.get(k);
        } finally {
            this.mutex.unlock();
        }
        return reference != null ? (T) reference.get() : null;
    }

    @Override
    public void lock() {
        this.mutex.lock();
    }

    @Override
    public void put(K k, T t) {
        this.mutex.lock();
        try {
            this.map.put(k, new WeakReference(t));
        } finally {
            this.mutex.unlock();
        }
    }

    @Override
    public void remove(K k) {
        this.mutex.lock();
        try {
            this.map.remove(k);
        } finally {
            this.mutex.unlock();
        }
    }

    @Override
    public void unlock() {
        this.mutex.unlock();
    }
}
