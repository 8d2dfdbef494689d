package lorbelor.playmee.musicplayer.pro.promo;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Text helpers for search filters. Each accepts null, which reads as an empty string.
 */
public class StringNormalizer {

    /**
     * Drops accents, so "Beyoncé" gives "Beyonce".
     */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    public static String lowerCase(String text) {
        return text == null ? "" : text.toLowerCase(Locale.ROOT);
    }

    /**
     * Lower-cased and trimmed, so that a query and a title compare like for like.
     */
    public static String toSearchKey(String text) {
        return lowerCase(text).trim();
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
