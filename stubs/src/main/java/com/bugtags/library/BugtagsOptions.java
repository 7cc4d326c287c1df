// Stand-in for Bugtags' BugtagsOptions (bug-reporting service, not served): what Bugtags is asked to track.
package com.bugtags.library;

/**
 * Only trackingUserSteps has an effect here, deciding whether Bugtags logs resume, pause and tap
 * steps. The location, crash log, console log and network URL filter settings are only stored and
 * printed by toString, while Bugtags acts on them.
 */
public class BugtagsOptions {
    final boolean trackingLocation;
    final boolean trackingCrashLog;
    final boolean trackingConsoleLog;
    final boolean trackingUserSteps;
    final String networkUrlFilter;

    private BugtagsOptions(Builder builder) {
        trackingLocation = builder.trackingLocation;
        trackingCrashLog = builder.trackingCrashLog;
        trackingConsoleLog = builder.trackingConsoleLog;
        trackingUserSteps = builder.trackingUserSteps;
        networkUrlFilter = builder.networkUrlFilter;
    }

    @Override
    public String toString() {
        return "location=" + trackingLocation + " crash=" + trackingCrashLog + " console=" + trackingConsoleLog
                + " steps=" + trackingUserSteps + " urls=" + networkUrlFilter;
    }

    public static class Builder {
        private boolean trackingLocation;
        private boolean trackingCrashLog;
        private boolean trackingConsoleLog;
        private boolean trackingUserSteps;
        private String networkUrlFilter;

        public Builder trackingLocation(boolean track) {
            trackingLocation = track;
            return this;
        }

        public Builder trackingCrashLog(boolean track) {
            trackingCrashLog = track;
            return this;
        }

        public Builder trackingConsoleLog(boolean track) {
            trackingConsoleLog = track;
            return this;
        }

        public Builder trackingUserSteps(boolean track) {
            trackingUserSteps = track;
            return this;
        }

        public Builder trackingNetworkURLFilter(String filter) {
            networkUrlFilter = filter;
            return this;
        }

        public BugtagsOptions build() {
            return new BugtagsOptions(this);
        }
    }
}
