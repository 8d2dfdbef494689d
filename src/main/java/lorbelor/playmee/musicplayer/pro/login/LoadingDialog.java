/*
 * Holds one shared progress dialog for the whole app, plus static values that other screens read
 * and write.
 */
package lorbelor.playmee.musicplayer.pro.login;

import android.app.Activity;
import android.app.ProgressDialog;

public class LoadingDialog {
	/**
	 * Created by show only while null, so the Activity passed to show is used only on the first
	 * call after start or after a dismiss.
	 */
	private static ProgressDialog progressDialog;

	public static int retryLimit=20;
	/**
	 * Sentinel that findCountryCode returns when no Language name matches.
	 */
	public static int noCountryCode=100;
	public static boolean unlocked=false;
	public static boolean locked=false;
	
	public static void  show(Activity context, String message)
	{
		if(progressDialog == null)
			progressDialog = new ProgressDialog(context);

		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	public static void dismiss()
	{
		try
		{
			
			if(progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		 catch (IllegalArgumentException e) {
	      
	    } catch (Exception e) {
	
	    } finally {
	        // Cleared in every case, even if dismiss threw, so the next show builds a fresh
	        // dialog.
	        progressDialog = null;
	    }

		
	}

	
}
