package lorbelor.playmee.musicplayer.pro.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Toast;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;

import java.io.File;

/**
 * Displays dialog to allow user to share the media player and/or what they are listening to
 */
public class ShareDialog implements View.OnClickListener {
    private Dialog dialog;

    private MediaTrack track; // the media track whose path is to be shared

    /**
     * Leaves track null, so choosing the song row only shows an error toast.
     */
    public ShareDialog() {

    }

    public ShareDialog(MediaTrack track) {
        this.track = track;
    }

    public void show(Context context) {
        dialog = new ThemedDialog(context, 200.0F);
        dialog.setContentView(R.layout.dialoge_share);

        // Row click listeners
        View rowPlayer = dialog.findViewById(R.id.dialog_share_player);
        rowPlayer.setOnClickListener(this);

        View rowSong = dialog.findViewById(R.id.dialog_share_song);
        rowSong.setOnClickListener(this);

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_share_player : // Share the music player
                sharePlayer();
                break;

            case R.id.dialog_share_song : // Share the media track
                shareSong();
                break;
        }
    }

    /**
     * Display a chooser for sharing the player
     */
    private void sharePlayer() {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        // The store link is built from the running package name, so it follows whatever id the app
        // is installed under.
        String shareBody = "The way this music player looks is totally out of the world. No words for it!! https://play.google.com/store/apps/details?id=" + dialog.getContext().getPackageName();
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "La Musique");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        // The chooser is launched from the dialog's context before the dismiss below.
        dialog.getContext().startActivity(Intent.createChooser(sharingIntent, "Share via"));
        dialog.dismiss();
    }

    /**
     * A content Uri of the app's FileProvider for a song file, readable by the app that takes it
     * once the intent grants read access; a file Uri would be refused on Android 7 and later.
     */
    public static Uri songUri(Context context, String path) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }

    /**
     * Sends the track's file to an app that can handle audio
     */
    private void shareSong() {
        if (track!=null){
            //Send to any apps that can handle songs
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("audio/*");

            sharingIntent.putExtra(Intent.EXTRA_STREAM, songUri(dialog.getContext(), track.getPath()));
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            dialog.getContext().startActivity(sharingIntent);
            dialog.dismiss();
        } else {
            // With no track the dialog stays open, so the user can still pick the player row.
            Toast.makeText(dialog.getContext(), dialog.getContext().getString(R.string.an_error_occurred), Toast.LENGTH_SHORT).show();
        }
    }
}
