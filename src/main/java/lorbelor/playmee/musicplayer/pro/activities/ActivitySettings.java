package lorbelor.playmee.musicplayer.pro.activities;

/**
 * The settings screen.
 */
public class ActivitySettings extends AdBaseActivity {

    @Override
    public void closeScreen() {
        finish();
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    protected String getScreenTitle() {
        return "Settings";
    }
}
