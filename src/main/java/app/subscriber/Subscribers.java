package app.subscriber;

import logging.Logger;
import rx.Observer;

public interface Subscribers {

    /**
     * Shared instance: onCompleted and onNext do nothing, and onError logs through Logger.logThrowable without a tag.
     */
    Observer<Object> LOGGING = new Observer<Object>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(final Throwable throwable) {
            Logger.logThrowable(throwable);
        }

        @Override
        public void onNext(final Object t) {

        }
    };

}
