package datetime;

/** A point in time of a calendar event, in milliseconds since the epoch. */
public class EventDateTime {
    private final long timestamp;

    public EventDateTime(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
