package lorbelor.playmee.musicplayer.pro.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;

/**
 * A single dialog for choosing the sort settings of a media list screen
 */
public class SortDialog implements View.OnClickListener {
    private static final String TAG = SortDialog.class.getSimpleName();

    private Dialog dialog;

    /**
     * Screen id. The same value picks the preference group in every read and save and the Listener
     * callback. Any value other than 93, 94, 97, 98, 99 or 100 reads nothing and saves nothing.
     */
    private int screen;

    private CheckBox ignoreArticleBox;
    private CheckBox descendingBox;
    private RadioButton radio0;
    private RadioButton radio1;
    private RadioButton radio2;
    private RadioButton radio4;
    private RadioButton radio3;
    private RadioButton radio5;

    private Listener listener;

    /**
     * Constructor
     * @param screen the screen id (93, 94, 97, 98, 99 or 100)
     */
    public SortDialog(int screen) {
        this.screen = screen;
    }

    /**
     * Sets the dialog listener
     * @param listener the instance of {@link Listener}
     * @return this
     */
    public SortDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Displays the dialog
     * @param context the context
     */
    public void show(Context context) {
        Log.d(TAG, "onClick showSortDialog show");
        dialog = new ThemedDialog(context, 400.0F);
        dialog.setContentView(R.layout.dialoug_sort);

        // Loaded from assets on every show and applied to each radio and check box below.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.Typeface_JosefinSans_Regular));

        ignoreArticleBox = dialog.findViewById(R.id.checkBox1);
        descendingBox = dialog.findViewById(R.id.checkBox2);

        radio0 = dialog.findViewById(R.id.radio0);
        radio1 = dialog.findViewById(R.id.radio1);
        radio2 = dialog.findViewById(R.id.radio2);
        radio4 = dialog.findViewById(R.id.radio4);
        radio3 = dialog.findViewById(R.id.radio3);
        radio5 = dialog.findViewById(R.id.radio5);

        radio0.setTypeface(typeface);
        radio1.setTypeface(typeface);
        radio2.setTypeface(typeface);
        radio4.setTypeface(typeface);
        radio3.setTypeface(typeface);
        radio5.setTypeface(typeface);

        // Screens 97, 98 and 99 hide the artist and album choices (radio1, radio2).
        if (screen == 99 || screen == 98 || screen == 97){
            radio2.setVisibility(View.GONE);
            radio1.setVisibility(View.GONE);
        }

        // Screen 93 keeps only radio1 and radio2 visible.
        if (screen == 93){
            radio0.setVisibility(View.GONE);
            radio4.setVisibility(View.GONE);
            radio3.setVisibility(View.GONE);
            radio5.setVisibility(View.GONE);
        }

        // Screen 94 keeps only radio1 visible.
        if (screen == 94){
            radio0.setVisibility(View.GONE);
            radio2.setVisibility(View.GONE);
            radio4.setVisibility(View.GONE);
            radio3.setVisibility(View.GONE);
            radio5.setVisibility(View.GONE);
        }

        ignoreArticleBox.setTypeface(typeface);
        descendingBox.setTypeface(typeface);

        dialog.findViewById(R.id.dBSOK).setOnClickListener(this);
        dialog.findViewById(R.id.dBSCancel).setOnClickListener(this);

        // Order column
        String orderColumn = readSortField(screen);
        // The read methods go through dialog.getContext(), so these reads must stay after the
        // dialog is created above. A null or unrecognised column leaves every radio unchecked, and
        // applySort then falls back to "title".
        if (orderColumn != null) {
            // These strings must match the column names applySort stores, or the saved choice is
            // not restored when the dialog reopens.
            switch (orderColumn) {
                case "title" :
                    radio0.setChecked(true);
                    break;

                case "artist" :
                    radio1.setChecked(true);
                    break;

                case "album" :
                    radio2.setChecked(true);
                    break;

                case "duration" :
                    radio4.setChecked(true);
                    break;

                case "date_added" :
                    radio3.setChecked(true);
                    break;

                case "year" :
                    radio5.setChecked(true);
                    break;
            }
        }

        // Ignore article
        String articleSuffix = readArticleSuffix(screen);
        String articlePrefix = readArticlePrefix(screen);
        // Ignore-article counts as on only when both stored parts are non-empty; applySort always
        // writes both together, as empty strings when the box is off.
        if (articleSuffix!=null && !articleSuffix.equals("") && articlePrefix!=null && !articlePrefix.equals("")) {
            ignoreArticleBox.setChecked(true);
        }

        // Descending
        String order = readSortOrder(screen);
        // Only the exact stored string "DESC" ticks the box; anything else, including null, reads
        // as ascending.
        if (order != null && order.equals("DESC")) {
            descendingBox.setChecked(true);
        }

        dialog.show();
    }

    /**
     * Reads the stored sort order for the given screen
     * @param screen the screen
     * @return the sort order, or null for an unknown screen
     */
    private String readSortOrder(int screen) {
        String order = null;
        // The read methods share one screen-to-preference mapping with saveSortSettings; a screen
        // added there has to be added to all four readers too.
        switch (screen) {
            case 99:
                order = AppPrefs.getGenreSortOrder(dialog.getContext());
                break;

            case 93:
                order = AppPrefs.getAlbumsSortOrder(dialog.getContext());
                break;

            case 94:
                order = AppPrefs.getArtistsSortOrder(dialog.getContext());
                break;

            case 100:
                order = AppPrefs.getSongSortOrder(dialog.getContext());
                break;

            case 97:
                order = AppPrefs.getAlbumSortOrder(dialog.getContext());
                break;

            case 98:
                order = AppPrefs.getArtistSortOrder(dialog.getContext());
                break;
        }

        return order;
    }

    /**
     * Reads the stored query part placed before the sort column for the given screen
     * @param screen the screen
     * @return the stored value, or null for an unknown screen
     */
    private String readArticlePrefix(int screen) {
        String prefix = null;
        switch (screen) {
            case 99:
                prefix = AppPrefs.getGenreSecondIgnoreCase(dialog.getContext());
                break;

            case 93:
                prefix = AppPrefs.getAlbumsSecondIgnoreCase(dialog.getContext());
                break;

            case 94:
                prefix = AppPrefs.getArtistsSecondIgnoreCase(dialog.getContext());
                break;

            case 100:
                prefix = AppPrefs.getSongSecondIgnoreCase(dialog.getContext());
                break;

            case 97:
                prefix = AppPrefs.getAlbumSecondIgnoreCase(dialog.getContext());
                break;

            case 98:
                prefix = AppPrefs.getArtistSecondIgnoreCase(dialog.getContext());
                break;
        }

        return prefix;
    }

    /**
     * Reads the stored query part placed after the sort column for the given screen
     * @param screen the screen
     * @return the stored value, or null for an unknown screen
     */
    private String readArticleSuffix(int screen) {
        String suffix = null;
        switch (screen) {
            case 99:
                suffix = AppPrefs.getGenreFirstIgnoreCase(dialog.getContext());
                break;

            case 93:
                suffix = AppPrefs.getAlbumsFirstIgnoreCase(dialog.getContext());
                break;

            case 94:
                suffix = AppPrefs.getArtistsFirstIgnoreCase(dialog.getContext());
                break;

            case 100:
                suffix = AppPrefs.getSongFirstIgnoreCase(dialog.getContext());
                break;

            case 97:
                suffix = AppPrefs.getAlbumFirstIgnoreCase(dialog.getContext());
                break;

            case 98:
                suffix = AppPrefs.getArtistFirstIgnoreCase(dialog.getContext());
                break;
        }

        return suffix;
    }

    /**
     * Reads the stored column being sorted on for the given screen
     * @param screen the screen
     * @return the column name, or null for an unknown screen
     */
    private String readSortField(int screen) {
        String sortField = null;
        switch (screen) {
            case 99:
                sortField = AppPrefs.getGenreSortColumn(dialog.getContext());
                break;

            case 93:
                sortField = AppPrefs.getAlbumsSortColumn(dialog.getContext());
                break;

            case 94:
                sortField = AppPrefs.getArtistsSortColumn(dialog.getContext());
                break;

            case 100:
                sortField = AppPrefs.getSongSortColumn(dialog.getContext());
                break;

            case 97:
                sortField = AppPrefs.getAlbumSortColumn(dialog.getContext());
                break;

            case 98:
                sortField = AppPrefs.getArtistSortColumn(dialog.getContext());
                break;
        }

        return sortField;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dBSCancel: // Close the sort dialog window
                // Dismisses first, then notifies the listener.
                dialog.dismiss();

                if (listener != null) {
                    listener.onCancel();
                }
                break;

            case R.id.dBSOK: // The ok button
                applySort();
                break;
        }
    }

    /**
     * Collects the sort settings from the views and saves them
     */
    private void applySort() {
        // Collect sortQuery
        String orderBy = "ASC";
        // Stored as is; show ticks the box only for exactly "DESC".
        if (descendingBox.isChecked()) {orderBy = "DESC";}

        String articleFirst = "";
        // This part goes after the column and closes the REPLACE call that articleSecond opens, so
        // the two are set from the same check box.
        if (ignoreArticleBox.isChecked()) {articleFirst = ", '<BEGIN>The ', '<BEGIN>')";}

        String articleSecond = "";
        if (ignoreArticleBox.isChecked()) {articleSecond = "REPLACE ('<BEGIN>' || ";}

        // Default when no radio is checked.
        String sortField = "title";
        if (radio0.isChecked()) {
            if (screen == 93) {
                sortField = "album";
            } else {
                sortField = "title";
            }
        } else if (radio1.isChecked()) {
            if (screen == 94) {
                sortField = "artist";
            } else {
                sortField = "artist";
            }
        } else if (radio2.isChecked()) {
            sortField = "album";
        } else if (radio4.isChecked()) {
            sortField = "duration";
        } else if (radio3.isChecked()) {
            sortField = "date_added";
        }else if (radio5.isChecked()) {
            sortField = "year";
        }

        String collate = " COLLATE NOCASE ";
        // With ignore-article on, radio0 on screen 100 and descending, this gives "REPLACE
        // ('<BEGIN>' || title, '<BEGIN>The ', '<BEGIN>') COLLATE NOCASE DESC"; with both boxes
        // off, "title COLLATE NOCASE ASC". The string is only logged; the parts are saved
        // separately below.
        String sortQuery = articleSecond + sortField + articleFirst + collate + orderBy;
        Log.d(TAG, "Final sort query: " + sortQuery);

        // Save settings
        saveSortSettings(sortField, articleFirst, articleSecond, orderBy, screen);
    }

    /**
     * Saves the sort settings to preferences
     * @param sortField column being sorted
     * @param firstIgnoreCase query part placed after the column
     * @param secondIgnoreCase query part placed before the column
     * @param orderBy order
     * @param screen the screen
     */
    private void saveSortSettings(String sortField, String firstIgnoreCase, String secondIgnoreCase, String orderBy, int screen){
        // Each branch calls its listener only after all four setters have run. An unmatched screen
        // writes nothing and calls no listener, but the dialog still closes.
        if(screen == 100) { // All songs
            AppPrefs.setSongSortColumn(dialog.getContext(), sortField);
            AppPrefs.setSongFirstIgnoreCase(dialog.getContext(), firstIgnoreCase);
            AppPrefs.setSongSecondIgnoreCase(dialog.getContext(), secondIgnoreCase);
            AppPrefs.setSongSortOrder(dialog.getContext(), orderBy);

            if (listener != null) {
                listener.onSortSavedScreen100();
            }
        } else if (screen == 99){
            AppPrefs.setGenreSortColumn(dialog.getContext(), sortField);
            AppPrefs.setGenreFirstIgnoreCase(dialog.getContext(), firstIgnoreCase);
            AppPrefs.setGenreSecondIgnoreCase(dialog.getContext(), secondIgnoreCase);
            AppPrefs.setGenreSortOrder(dialog.getContext(), orderBy);

            if (listener != null) {
                listener.onSortSavedScreen99();
            }
        } else if (screen == 97){ // Tracks in album
            AppPrefs.setAlbumSortColumn(dialog.getContext(), sortField);
            AppPrefs.setAlbumFirstIgnoreCase(dialog.getContext(), firstIgnoreCase);
            AppPrefs.setAlbumSecondIgnoreCase(dialog.getContext(), secondIgnoreCase);
            AppPrefs.setAlbumSortOrder(dialog.getContext(), orderBy);

            if (listener != null) {
                listener.onSortSavedScreen97();
            }
        } else if (screen == 98){ // Tracks in artist
            AppPrefs.setArtistSortColumn(dialog.getContext(), sortField);
            AppPrefs.setArtistFirstIgnoreCase(dialog.getContext(), firstIgnoreCase);
            AppPrefs.setArtistSecondIgnoreCase(dialog.getContext(), secondIgnoreCase);
            AppPrefs.setArtistSortOrder(dialog.getContext(), orderBy);

            if (listener != null) {
                listener.onSortSavedScreen98();
            }
        }else if (screen == 93){
            AppPrefs.setAlbumsSortColumn(dialog.getContext(), sortField);
            AppPrefs.setAlbumsFirstIgnoreCase(dialog.getContext(), firstIgnoreCase);
            AppPrefs.setAlbumsSecondIgnoreCase(dialog.getContext(), secondIgnoreCase);
            AppPrefs.setAlbumsSortOrder(dialog.getContext(), orderBy);

            if (listener != null) {
                listener.onSortSavedScreen93();
            }
        }else if (screen == 94){
            AppPrefs.setArtistsSortColumn(dialog.getContext(), sortField);
            AppPrefs.setArtistsFirstIgnoreCase(dialog.getContext(), firstIgnoreCase);
            AppPrefs.setArtistsSecondIgnoreCase(dialog.getContext(), secondIgnoreCase);
            AppPrefs.setArtistsSortOrder(dialog.getContext(), orderBy);

            if (listener != null) {
                listener.onSortSavedScreen94();
            }
        }

        // Runs for every screen, after any listener callback.
        dialog.dismiss(); // Close dialog window
    }

    /**
     * Interface implemented by an object that wishes to listen to events in {@link SortDialog}
     */
    public interface Listener {
        /**
         * Screen 100 has saved its sort settings
         */
        void onSortSavedScreen100();

        /**
         * Screen 99 has saved its sort settings
         */
        void onSortSavedScreen99();

        /**
         * Screen 97 has saved its sort settings
         */
        void onSortSavedScreen97();

        /**
         * Screen 93 has saved its sort settings
         */
        void onSortSavedScreen93();

        /**
         * Screen 98 has saved its sort settings
         */
        void onSortSavedScreen98();

        /**
         * Screen 94 has saved its sort settings
         */
        void onSortSavedScreen94();

        /**
         * Action was cancelled
         */
        void onCancel();
    }
}
