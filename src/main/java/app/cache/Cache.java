/*
 * Keyed cache contract; shown implementations lock in get, put, remove and removeAll, not store or
 * peek.
 */
package app.cache;

public interface Cache<K, T> {
    void store(K k, T t);

    void removeAll(Iterable<K> iterable);

    T peek(K k);

    void reserveRoom(int count);

    T get(K k);

    void lock();

    void put(K k, T t);

    void remove(K k);

    void unlock();
}
