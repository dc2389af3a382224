package co.ronash.pushe.task.a;

/** Stand-in for the Pushe SDK's task parameters (not served). */
public class d {
    private final long windowStart;
    private final long windowEnd;
    private final Long period;
    private final boolean needsNetwork;
    private final boolean updateCurrent;

    public d(long windowStart, long windowEnd, Long period, boolean needsNetwork, boolean updateCurrent) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
        this.period = period;
        this.needsNetwork = needsNetwork;
        this.updateCurrent = updateCurrent;
    }

    /** End of the execution window, in ms. */
    public long a() {
        return windowEnd;
    }

    /** Start of the execution window, in ms. */
    public long b() {
        return windowStart;
    }

    /** Period in ms; zero or less runs the task once. */
    public Long c() {
        return period;
    }

    /** Whether the task needs a network connection. */
    public boolean g() {
        return needsNetwork;
    }

    /** Whether scheduling replaces the task's current job. */
    public boolean h() {
        return updateCurrent;
    }
}
