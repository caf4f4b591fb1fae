/*
 * Click handler for the OK button of the password popup built in ItemOpenAdListener. An empty
 * field only shows a passwordblank toast and sends nothing. Otherwise the spinner is shown and
 * FirebaseAuth checks the typed password against the current user's email.
 */
package bnn.note;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Sends the string of getCurrentUser().getEmail() and the typed password to auth.signInWithEmailAndPassword(). The result goes to
 * PasswordAuthResultListener.
 */
class PasswordOkClickListener implements View.OnClickListener {
    final ItemOpenAdListener adListener;
    final PopupWindow popup;

    PasswordOkClickListener(ItemOpenAdListener adListener, PopupWindow popup) {
        this.adListener = adListener;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        // The check is only against "", so a field that holds spaces alone is still sent.
        if (!adListener.listener.listView.passwordEdit.getText().toString().equals("")) {
            adListener.listener.listView.progressBar.setVisibility(View.VISIBLE);

            adListener.listener.listView.auth = FirebaseAuth.getInstance();
            // getCurrentUser() is dereferenced without a check. ItemOpenAdListener built this
            // popup only when a user was signed in, and the user must still be signed in at click
            // time. Passing the activity scopes the listener to that activity's lifecycle.
            adListener.listener.listView.auth.signInWithEmailAndPassword(
                    FirebaseAuth.getInstance().getCurrentUser().getEmail().toString(),
                    adListener.listener.listView.passwordEdit.getText().toString()
            ).addOnCompleteListener(adListener.listener.listView, new PasswordAuthResultListener(this));
        } else {
            Toast.makeText(adListener.listener.listView.getApplicationContext(),
                    adListener.listener.listView.getResources().getString(R.string.passwordblank), Toast.LENGTH_SHORT).show();
        }
    }
}
