package recurrence;

/** A recurrence rule (RFC 5545 RRULE) that cannot be read. */
public class InvalidRuleException extends Exception {
    public InvalidRuleException(String message) {
        super(message);
    }
}
