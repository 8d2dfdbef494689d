/*
 * Receives action ids, such as R.id.action_next, forwarded from a screen.
 */
package lorbelor.playmee.musicplayer.pro.login;

public interface NavigationListener {

	public void onAction(int action);
}
