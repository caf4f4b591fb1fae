/*
 * Click handler for the OK button of a password popup that opens the list at position. Empty input
 * gets a passwordblank toast and no request. Otherwise the spinner is shown and the email and
 * password sign-in starts. PasswordSubmitResultListener then opens aItemView and closes popup.
 */
package bnn.note;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Sends the string of getCurrentUser().getEmail() and the typed password to auth.signInWithEmailAndPassword(). The result goes to
 * PasswordSubmitResultListener.
 */
class PasswordSubmitClickListener implements View.OnClickListener {
    final ItemClickListener listener;
    final int position;
    final PopupWindow popup;

    PasswordSubmitClickListener(ItemClickListener listener, int position, PopupWindow popup) {
        this.listener = listener;
        this.position = position;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        // Only an exact empty string is rejected; spaces alone still count as a password.
        if (!listener.listView.passwordEdit.getText().toString().equals("")) {
            listener.listView.progressBar.setVisibility(View.VISIBLE);

            listener.listView.auth = FirebaseAuth.getInstance();
            // getCurrentUser() is assumed to be non-null at click time. The listener is registered
            // with the activity, so it follows that activity's lifecycle.
            listener.listView.auth.signInWithEmailAndPassword(
                    FirebaseAuth.getInstance().getCurrentUser().getEmail().toString(),
                    listener.listView.passwordEdit.getText().toString()
            ).addOnCompleteListener(listener.listView, new PasswordSubmitResultListener(this));
        } else {
            Toast.makeText(listener.listView.getApplicationContext(),
                    listener.listView.getResources().getString(R.string.passwordblank), Toast.LENGTH_SHORT).show();
        }
    }
}
