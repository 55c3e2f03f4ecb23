/*
 * Displays the privacy policy HTML bundled in the app's assets inside a WebView.
 */
package com.dorlerex.textbuster.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;

import com.dorlerex.textbuster.R;

public class PrivacyActivity extends Activity {

	Button back;
	WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy);
		
		webView = (WebView) findViewById(R.id.PrivacyPolicy);
		webView.loadUrl("file:///android_asset/privacy_policy.html");
	}
}
