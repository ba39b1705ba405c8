/*
 * Shows a fixed credits page bundled with the app in a portrait-locked web view. The page is
 * loaded from the application's assets through the android_asset file URL, so no network is
 * needed. The options menu is inflated from its own resource, and the configuration and token
 * callbacks only delegate to AbstractActivity without adding behaviour.
 */
package fr.pridalix.cleemy;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;

/**
 * = écran affichant la page Credentials.html embarquée dans l'appli
 *
 */
public class S7_CredentialsActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_s7__credentials);

		WebView credentialWebView = (WebView)findViewById(R.id.S7_CredentialsWebView);
	    credentialWebView.loadUrl("file:///android_asset/Credentials.html");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.s7__credentials, menu);
		return true;
	}
	
	@Override
	public void onConfigurationStartDownloading() {
		super.onConfigurationStartDownloading();
	}
	
	@Override
	public void onConfigurationDownloadSuccess(String configuration) {
		super.onConfigurationDownloadSuccess(configuration);
	}
	
	@Override
	public void onConfigurationDownloadFail(int codeError) {
		super.onConfigurationDownloadFail(codeError);
	}
	
	@Override
	public void onConfigurationDownloadFinished() {
		super.onConfigurationDownloadFinished();
	}
	
	@Override
	public void onTokenRejected() {
		super.onTokenRejected();
	}

}
