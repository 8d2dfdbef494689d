/*
 * Turns a millisecond duration into clock text, "MM:SS" or "HH:MM:SS" once it reaches an hour.
 */
package lorbelor.playmee.musicplayer.pro.promo;

public class TimeFormat {


    /**
     * Example: 3,725,000 ms gives 1 hour, 125,000 ms left over, which is 2 minutes and 5 seconds,
     * so "01:02:05"; 65,000 ms gives "01:05". Each field under 10 is zero-padded, and hours above
     * 99 print in full.
     */
    public static String formatDuration(long millis) {

        int hours = (int) (millis / MILLISECONDS_PER_HOUR);
        int minutes = (int) (millis % MILLISECONDS_PER_HOUR) / MILLISECONDS_PER_MINUTE;
        int seconds = (int) ((millis % MILLISECONDS_PER_HOUR) % MILLISECONDS_PER_MINUTE / MILLISECONDS_PER_SECOND);

        String format;
        if (hours > 0) {
            if (hours < 10) {
                format = "0"+hours+":";
            } else {
                format = hours + ":";
            }
        } else {
            format = "";
        }

        String secondsText;
        if (seconds < 10) {
            secondsText = "0"+seconds;
        } else {
            secondsText = ""+seconds;
        }

        if (minutes < 10) {
            format += "0"+minutes+":" + secondsText;
        } else {
            format += minutes+":" + secondsText;
        }


        return format;
    }

    /**
     * These are compile-time constants, so formatDuration can use them even though they are
     * declared after it.
     */
    private static final int SECONDS_PER_MINUTE = 60;
    private static final int SECONDS_PER_HOUR = 3600;
    private static final int MILLISECONDS_PER_SECOND = 1000;
    private static final int MILLISECONDS_PER_MINUTE = SECONDS_PER_MINUTE * MILLISECONDS_PER_SECOND;
    private static final int MILLISECONDS_PER_HOUR = SECONDS_PER_HOUR * MILLISECONDS_PER_SECOND;

}
