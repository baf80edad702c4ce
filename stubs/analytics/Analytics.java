// Stand-in for the outside analytics service, which can't be had here: events are written to
// the log and go nowhere else.
package analytics;

import logging.Logger;

public final class Analytics {
    private Analytics() {
    }

    public static void track(AnalyticsEvent event) {
        Logger.debug("Analytics", "%s %s", event.getName(), event.getParams());
    }
}
