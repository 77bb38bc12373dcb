package recurrence;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import datetime.EventDateTime;

/**
 * A calendar event's recurrence rule (RFC 5545 RRULE, as CalendarContract.Events.RRULE holds it):
 * FREQ DAILY, WEEKLY (with BYDAY), MONTHLY or YEARLY, with INTERVAL, COUNT and UNTIL. Its
 * iterator walks the event's start times from the first one.
 */
public class RecurRule {
    private static final String[] DAYS = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    private final int freq;
    private int interval = 1;
    private int count = -1;
    private long until = Long.MAX_VALUE;
    /** Calendar.DAY_OF_WEEK values of BYDAY (weekly rules); empty for none. */
    private final Set<Integer> byDay = new HashSet<>();

    public RecurRule(String rule) throws InvalidRuleException {
        if (rule == null) {
            throw new InvalidRuleException("no rule");
        }
        int freq = -1;
        for (String part : rule.trim().replaceFirst("^RRULE:", "").split(";")) {
            String[] kv = part.split("=", 2);
            if (kv.length != 2) {
                continue;
            }
            String value = kv[1].trim();
            try {
                switch (kv[0].trim().toUpperCase(Locale.ROOT)) {
                    case "FREQ":
                        freq = parseFreq(value);
                        break;
                    case "INTERVAL":
                        interval = Math.max(1, Integer.parseInt(value));
                        break;
                    case "COUNT":
                        count = Integer.parseInt(value);
                        break;
                    case "UNTIL":
                        until = parseUntil(value);
                        break;
                    case "BYDAY":
                        for (String day : value.split(",")) {
                            String code = day.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ROOT);
                            for (int i = 0; i < DAYS.length; i++) {
                                if (DAYS[i].equals(code)) {
                                    byDay.add(i + 1);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (NumberFormatException | ParseException e) {
                throw new InvalidRuleException(rule);
            }
        }
        if (freq < 0) {
            throw new InvalidRuleException(rule);
        }
        this.freq = freq;
    }

    private static int parseFreq(String value) throws ParseException {
        switch (value.toUpperCase(Locale.ROOT)) {
            case "DAILY":
                return Calendar.DAY_OF_MONTH;
            case "WEEKLY":
                return Calendar.WEEK_OF_YEAR;
            case "MONTHLY":
                return Calendar.MONTH;
            case "YEARLY":
                return Calendar.YEAR;
            default:
                throw new ParseException(value, 0);
        }
    }

    private static long parseUntil(String value) throws ParseException {
        SimpleDateFormat format;
        if (value.length() == 8) {
            format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
            // A date-only UNTIL includes that whole day.
            return format.parse(value).getTime() + 24 * 3600 * 1000L - 1;
        }
        format = new SimpleDateFormat(value.endsWith("Z") ? "yyyyMMdd'T'HHmmss'Z'" : "yyyyMMdd'T'HHmmss",
                Locale.ROOT);
        if (value.endsWith("Z")) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format.parse(value).getTime();
    }

    /** The event's start times, the first being start. */
    public RuleIterator iterator(EventDateTime start) {
        return new RuleIterator(start.getTimestamp());
    }

    /** Walks the start times in order. */
    public class RuleIterator {
        private final Calendar first = Calendar.getInstance();
        private final Calendar next = Calendar.getInstance();
        private int produced;

        RuleIterator(long start) {
            first.setTimeInMillis(start);
            next.setTimeInMillis(start);
        }

        public boolean hasNext() {
            return (count < 0 || produced < count) && next.getTimeInMillis() <= until;
        }

        public EventDateTime nextDateTime() {
            EventDateTime result = new EventDateTime(next.getTimeInMillis());
            produced++;
            advance();
            return result;
        }

        /** Skips the start times before millis. */
        public void fastForward(long millis) {
            while (hasNext() && next.getTimeInMillis() < millis) {
                produced++;
                advance();
            }
        }

        private void advance() {
            if (freq == Calendar.WEEK_OF_YEAR && !byDay.isEmpty()) {
                // The next listed weekday, in a week that is a multiple of interval from the first.
                do {
                    next.add(Calendar.DAY_OF_MONTH, 1);
                } while (!byDay.contains(next.get(Calendar.DAY_OF_WEEK)) || weeksFromFirst() % interval != 0);
            } else {
                // Counted from the first start, so a day clamped in a short month does not carry on.
                next.setTimeInMillis(first.getTimeInMillis());
                next.add(freq, produced * interval);
            }
        }

        private long weeksFromFirst() {
            long days = Math.round((next.getTimeInMillis() - first.getTimeInMillis()) / (24 * 3600 * 1000.0));
            int firstDay = first.get(Calendar.DAY_OF_WEEK) - 1;
            return (days + firstDay) / 7;
        }
    }
}
