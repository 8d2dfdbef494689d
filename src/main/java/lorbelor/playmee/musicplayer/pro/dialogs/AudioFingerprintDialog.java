/*
 * Fragment dialog that shows a track's title, album and artist, with the file path in its heading,
 * and asks the user to confirm or cancel. newInstance packs the four values into the fragment
 * arguments, onCreate reads them back into fields, onCreateView fills the layout from those
 * fields, and onClick reports the choice to a listener supplied through setListener before
 * dismissing.
 */
package lorbelor.playmee.musicplayer.pro.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.fragment.FullWidthDialogFragment;

public class AudioFingerprintDialog extends FullWidthDialogFragment implements View.OnClickListener {
    public interface FingerprintListener {
        void onCancelled();
        void onConfirmed(Bundle bundle);
    }

    private String path;
    private String title;
    private String artist;
    private String album;

    /**
     * Held only in this field and not in the arguments, so an instance the framework rebuilds has
     * no listener until setListener is called again.
     */
    private FingerprintListener listener;

    /**
     * The keys here must match those read in onCreate; a key left out would read back as null.
     */
    public static AudioFingerprintDialog newInstance(String title, String album, String artist, String path) {
        Bundle args = new Bundle();
        args.putString("KEY_TITLE", title);
        args.putString("KEY_ALBUM", album);
        args.putString("KEY_ARTIST", artist);
        args.putString("KEY_PATH", path);

        AudioFingerprintDialog fragment = new AudioFingerprintDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates the fragment through this empty constructor, so every value must
     * travel in the arguments.
     */
    public AudioFingerprintDialog() {
    }

    public void setListener(FingerprintListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.title = getArguments().getString("KEY_TITLE");
        this.album = getArguments().getString("KEY_ALBUM");
        this.artist = getArguments().getString("KEY_ARTIST");
        this.path = getArguments().getString("KEY_PATH");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_audio_fingerprint, container, false);

        TextView heading = view.findViewById(R.id.heading);
        TextView titleView = view.findViewById(R.id.ti);
        TextView albumView = view.findViewById(R.id.al);
        TextView artistView = view.findViewById(R.id.ar);

        // Each view is set only for a non-null value, and a null leaves whatever text the layout
        // defines; the path is substituted into a format string from resources.
        if (path != null) heading.setText(String.format(getString(R.string.audio_fringerprint_msg), path));
        if (title != null) titleView.setText(title);
        if (artist != null) artistView.setText(artist);
        if (album != null) albumView.setText(album);
        view.findViewById(R.id.dBOK).setOnClickListener(this);
        view.findViewById(R.id.dBCancel).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dBCancel:
                if (listener != null) listener.onCancelled();
                dismiss();
                break;

            case R.id.dBOK:
                // The returned bundle reuses the argument keys but carries no path; nothing is
                // built when no listener is set, yet the dialog still closes.
                if (listener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_TITLE", title);
                    bundle.putString("KEY_ALBUM", album);
                    bundle.putString("KEY_ARTIST", artist);

                    listener.onConfirmed(bundle);
                }

                dismiss();
                break;
        }
    }
}
