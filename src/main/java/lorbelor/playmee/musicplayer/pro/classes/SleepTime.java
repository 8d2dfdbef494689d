package lorbelor.playmee.musicplayer.pro.classes;

/**
 * A sleep timer setting: hours and minutes, as AppPrefs stores it.
 */
public class SleepTime {
    private final int hour;
    private final int minute;

    public SleepTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }
}
