package app.subscriber;

import logging.Logger;
import rx.Subscriber;

/**
 * onCompleted does nothing and onError logs the throwable under tag; onNext stays abstract.
 */
public abstract class LoggingSubscriber<T> extends Subscriber<T> {

    private final String tag;

    public LoggingSubscriber(final String tag) {
        this.tag = tag;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(final Throwable throwable) {
        Logger.log(tag, throwable);
    }

}
