/*
 * Shows the bundled terms-of-use HTML page in a web view and, when the accept button is pressed,
 * returns RESULT_OK to the launching activity and closes.
 */
package com.dorlerex.textbuster.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.dorlerex.textbuster.R;

public class TermsActivity extends Activity {

	Button acceptButton;
    WebView webView;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms);
		acceptButton = (Button) findViewById(R.id.acceptButton);
		
		webView = (WebView) findViewById(R.id.PrivacyPolicy);
        webView.loadUrl("file:///android_asset/terms_of_use_v1.html");
        
        acceptButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	            // The caller gets only the OK code from this empty intent; leaving with the back
	            // key skips this line, so the caller sees a non-OK result instead.
	            setResult(Activity.RESULT_OK, new Intent());
	            finish();
			}
		});
	}

}
