/*
 * Login screen. It pre-fills the email from the last successful login and starts TextbusterService
 * when created. A login click validates the two fields, shows a blocking progress dialog and calls
 * AuthApiHelper.login with this activity as receiver. On success the submitted email is saved,
 * MainActivity is opened, a new random UUID is stored as the local trip id, and the TextBusters
 * list is requested. Failures and errors dismiss the dialog and show an alert.
 */
package com.dorlerex.textbuster.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.dorlerex.textbuster.IntentExtras;
import com.dorlerex.textbuster.R;
import com.dorlerex.textbuster.api.AuthApiHelper;
import com.dorlerex.textbuster.api.TextbusterApiHelper;
import com.dorlerex.textbuster.service.TextbusterService;
import com.dorlerex.textbuster.util.Prefs;
import com.drarivio.android.api.ResponseReceiver;

import java.util.UUID;

public class LoginActivity extends Activity implements ResponseReceiver{

	private ProgressDialog pd;
	/**
	 * Holds the email as it was submitted, so onRequestSuccess saves that value rather than
	 * whatever is in the field when the response arrives.
	 */
	private String mail;
	private String passw;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		EditText email = (EditText) findViewById(R.id.edit_email);
		email.setText(
				Prefs.getStringProperty(this, R.string.key_saved_email));

        startService(new Intent(this, TextbusterService.class));
	}

	public void onLoginClick(View v)
	{
		EditText email = (EditText)findViewById(R.id.edit_email);
		EditText pass = (EditText)findViewById(R.id.edit_password);

		mail = email.getText().toString().trim();
		passw = pass.getText().toString();

		if(mail.equals("")||passw.equals(""))
		{
			showMessage("Please enter Email and Password."); 
		}
		else{
			pd = ProgressDialog.show(this, "Logging in...", "Please wait...", true, false);
			new AuthApiHelper(this, this).login(mail, passw);
		}
		
	}

	public void onSignUpClick(View v){
        Intent i = new Intent(this, SignupActivity.class);
        startActivity(i);
	}

	/**
	 * Opens the password-reset page in whatever app handles ACTION_VIEW for that web address.
	 */
	public void onForgotPasswrodClick(View v){
		Intent viewIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://api.service.example/admin/login"));

		startActivity(viewIntent);
	}

	private void showMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Login error!");
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * The null and isShowing checks let every callback call this whether or not the dialog was
	 * created or is still visible.
	 */
	private void hideDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	@Override
	public void onRequestSuccess(int token, Bundle result) {
		hideDialog();
		Prefs.setStringProperty(
                this, R.string.key_saved_email, mail);
		// This activity is not finished here, so it stays in the back stack beneath MainActivity.
		startActivity(new Intent(this, MainActivity.class));
		Prefs.setStringProperty(this, 
		        R.string.key_local_trip_id, UUID.randomUUID().toString());
		// It passes no receiver, so the outcome of this request is not reported back to this
		// activity.
		new TextbusterApiHelper(this, null).getMyTextBusters();
	}

	@Override
	public void onRequestFailure(int token, Bundle result) {
		hideDialog();
		showMessage(
                result.getString(IntentExtras.EXTRA_ERROR_MESSAGE));
	}

	@Override
	public void onError(int token, Exception e) {
		hideDialog();
		showMessage("Please try again...");	
	}
}
