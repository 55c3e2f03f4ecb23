/*
 * Sign-up form. onSubmitClick copies the three fields into member strings, which isFieldsValid and
 * its helpers then check. A valid set shows a progress dialog and calls AuthApiHelper.signup with
 * the TelephonyManager device id, the email and both passwords, with this activity as receiver.
 * Success hides the keyboard, shows a toast and finishes. A failure shows the server's message and
 * an error shows a generic message, both under the sign-up error title.
 */
package com.dorlerex.textbuster.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dorlerex.textbuster.IntentExtras;
import com.dorlerex.textbuster.R;
import com.dorlerex.textbuster.api.AuthApiHelper;
import com.drarivio.android.api.ResponseReceiver;

public class SignupActivity extends Activity implements ResponseReceiver {

	private ProgressDialog pd;
	private String mail;
	private String passw;
	private String passwRep;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
	}
	
	public void onSubmitClick(View v){
		EditText email = (EditText) findViewById(R.id.editText1);
		EditText pass = (EditText) findViewById(R.id.editText2);
		EditText passRep = (EditText) findViewById(R.id.editText3);
		
		// Only the email is trimmed, so an email made only of spaces is treated as empty by
		// isFieldsNotFillIn.
		mail = email.getText().toString().trim();
		passw = pass.getText().toString();
		passwRep = passRep.getText().toString();
		 
		if (isFieldsValid()) {
			pd = ProgressDialog.show(this, "Signing up ...", "Please wait.", true, false);
			TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			// The device id from TelephonyManager is sent as the first signup argument.
			new AuthApiHelper(this, this).signup(tm.getDeviceId(), mail, passw, passwRep);
		}
	}
	
	public void onCancelClick(View v){
		finish();
	}
	
	/**
	 * Returns true when the two passwords differ; TextUtils.equals compares their characters.
	 */
	private boolean isPasswordIncorrect() {
		boolean result = false;
		if (!TextUtils.equals(passw, passwRep)) {
			result = true;
		}
		return result;
	}
	
	private boolean isFieldsValid() {
		boolean result = true;
		if (isFieldsNotFillIn()) {
			result = false;
			Toast.makeText(this, 
					R.string.toast_all_fields_are_required, 
					Toast.LENGTH_SHORT).show();
		} else if (isPasswordIncorrect()) {
			result = false;
			Toast.makeText(this, 
					R.string.toast_passwords_do_not_match, 
					Toast.LENGTH_SHORT).show();
		}
		return result;
	}
	
	/**
	 * Returns true if any one of the three values is empty.
	 */
	private boolean isFieldsNotFillIn() {
		boolean result = false;
		if (TextUtils.isEmpty(mail) 
				|| TextUtils.isEmpty(passw) 
				|| TextUtils.isEmpty(passwRep)) {
			result = true;
		}
		return result;
		
	}
	
	private void showDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	@Override
	public void onRequestSuccess(int token, Bundle result) {
		// The window token of the confirm field is used to hide the soft keyboard before this
		// activity finishes.
		pd.dismiss();
		//hide keyboard
		EditText passRep = (EditText) findViewById(R.id.editText3);
		InputMethodManager inputManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);

		// also, tell the InputMethodManager to "hide" the IME
		inputManager.hideSoftInputFromWindow(passRep.getWindowToken(), 0);

		Toast.makeText(this, "You signed up with TextBuster", Toast.LENGTH_SHORT).show();
		finish();
	}
	
	@Override
	public void onRequestFailure(int token, Bundle result) {
		pd.dismiss();
		// The alert message comes from the failure bundle under EXTRA_ERROR_MESSAGE.
		showDialog(getString(R.string.text_sign_up_error), 
                result.getString(IntentExtras.EXTRA_ERROR_MESSAGE));
	}
	
	@Override
	public void onError(int token, Exception e) {
		pd.dismiss();
		showDialog(getString(R.string.text_sign_up_error), getString(R.string.error_occurred_try_again_later));
	}
}
