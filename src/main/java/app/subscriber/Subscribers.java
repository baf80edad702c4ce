package app.subscriber;

import app.logging.Logger;
import sh.f_2;

public interface Subscribers {

    /**
     * Shared instance: a and d do nothing, and b logs through Logger.logThrowable without a tag.
     */
    f_2<Object> LOGGING = new f_2<Object>() {
        @Override
        public void a() {

        }

        @Override
        public void b(final Throwable throwable) {
            Logger.logThrowable(throwable);
        }

        @Override
        public void d(final Object t) {

        }
    };

}
