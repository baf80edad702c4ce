package app.subscriber;

import app.logging.Logger;
import sh.f_2;

/**
 * a does nothing and b logs the throwable under tag; other methods stay abstract.
 */
public abstract class LoggingSubscriber<T> implements f_2<T> {

    private final String tag;

    public LoggingSubscriber(final String tag) {
        this.tag = tag;
    }

    @Override
    public void a() {
    }

    @Override
    public void b(final Throwable throwable) {
        Logger.log(tag, throwable);
    }

}
