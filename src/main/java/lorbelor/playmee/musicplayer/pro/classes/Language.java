package lorbelor.playmee.musicplayer.pro.classes;

import lorbelor.playmee.musicplayer.pro.R;

/**
 * Languages the user can pick (intro page, settings). The int value is what AppPrefs stores under
 * "language"; the locale is applied by AppConfig.applySettings.
 */
public enum Language {
    EN(0, "en", "English", R.string.language_en),
    DE(1, "de", "Deutsch", R.string.language_de),
    ES(2, "es", "Español", R.string.language_es),
    FR(3, "fr", "Français", R.string.language_fr),
    IT(4, "it", "Italiano", R.string.language_it),
    PT(5, "pt", "Português", R.string.language_pt),
    RU(6, "ru", "Русский", R.string.language_ru);

    private final int value;
    private final String locale;
    private final String label;
    private final int nameRes;

    Language(int value, String locale, String label, int nameRes) {
        this.value = value;
        this.locale = locale;
        this.label = label;
        this.nameRes = nameRes;
    }

    public int getValue() {
        return value;
    }

    /** The code IntroFragment saves through AppPrefs.setLanguageIndex: the stored value. */
    public int getCode() {
        return value;
    }

    public String getLocale() {
        return locale;
    }

    public String getLabel() {
        return label;
    }

    public int getNameRes() {
        return nameRes;
    }

    /** The language stored under value, EN for an unknown one. */
    public static Language fromValue(int value) {
        for (Language language : values()) {
            if (language.value == value) {
                return language;
            }
        }
        return EN;
    }
}
