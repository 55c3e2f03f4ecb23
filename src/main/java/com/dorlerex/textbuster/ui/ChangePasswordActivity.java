/*
 * Lets the user change their password by entering the old password and the new one twice. The
 * fields are checked locally first, and only a valid set is sent through AuthApiHelper with this
 * activity as the ResponseReceiver. A non-cancelable progress dialog is shown just before the
 * request. Whichever of the three callbacks reports the outcome dismisses it. Success shows a
 * toast and closes the screen. A failure or error shows an alert and leaves the form open so the
 * user can try again.
 */
package com.dorlerex.textbuster.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorlerex.textbuster.IntentExtras;
import com.dorlerex.textbuster.R;
import com.dorlerex.textbuster.api.AuthApiHelper;
import com.drarivio.android.api.ResponseReceiver;

public class ChangePasswordActivity extends Activity implements ResponseReceiver {
    
    private EditText oldPw;
    private EditText newPw;
    private EditText newPwRep;
    /**
     * Assigned only when validation passes, just before the request is sent. The callbacks call
     * dismiss() on it directly, so it must exist before the request goes out.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        
        oldPw = (EditText) findViewById(R.id.text_old_pass);
        newPw = (EditText) findViewById(R.id.text_new_pass);
        newPwRep = (EditText) findViewById(R.id.text_new_pass_confirm);
    }
    
    /**
     * The checks run in order and stop at the first problem: any empty field shows the
     * required-fields toast, then a mismatch shows the mismatch toast. For example, "old", "abc"
     * and "abd" are all filled but differ, so the mismatch toast appears and no request is made.
     */
    public void onSubmitClick(View v) {
        String oldPass = oldPw.getText().toString();
        String newPass = newPw.getText().toString();
        String newPassRep = newPwRep.getText().toString();
        
        if (TextUtils.isEmpty(oldPass) 
                || TextUtils.isEmpty(newPass) 
                || TextUtils.isEmpty(newPassRep)) {
            Toast.makeText(this, 
                    R.string.toast_all_fields_are_required, 
                    Toast.LENGTH_LONG).show();
        } else {
            if (!newPass.equals(newPassRep)) {
                Toast.makeText(this, 
                        R.string.toast_passwords_do_not_match, 
                        Toast.LENGTH_LONG).show();
            } else {
                // Indeterminate and not cancelable, so the user cannot dismiss it while the
                // request is running; only the response callbacks close it.
                pd = ProgressDialog.show(
                        this,
                        "Changing password...",
                        "Please wait...",
                        true,
                        false);
                // The repeated new password is sent along with the other two values, even though
                // it has already been checked against the new password.
                new AuthApiHelper(this, this)
                    .changePassword(oldPass, newPass, newPassRep);
            }
        }
    }
    
    public void onCancelClick(View v) {
        finish();
    }

    private void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Failed to change password!");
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
        pd.dismiss();
        Toast.makeText(
                this, 
                R.string.toast_password_successfully_changed,
                Toast.LENGTH_LONG).show();
        // Finishing returns the user to whichever screen opened this one.
        finish();
    }

    @Override
    public void onRequestFailure(int token, Bundle result) {
        pd.dismiss();
        // The alert text is the server's message, read from the result bundle under
        // EXTRA_ERROR_MESSAGE.
        showMessage(
                result.getString(IntentExtras.EXTRA_ERROR_MESSAGE));
    }

    @Override
    public void onError(int token, Exception e) {
        pd.dismiss();
        // The exception itself is not shown; the user only sees a generic retry prompt.
        showMessage("Please try again...");
    }
    
}
