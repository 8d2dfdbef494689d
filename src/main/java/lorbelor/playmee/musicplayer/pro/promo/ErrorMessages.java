package lorbelor.playmee.musicplayer.pro.promo;

public class ErrorMessages {

    /**
     * The exception's message, or its class name when it has none.
     */
    public static String messageOf(Exception e) {
        String message = e.getLocalizedMessage();
        return message != null ? message : e.getClass().getSimpleName();
    }
}
