/*
 * Checks the typed password by signing in again as the current Firebase user before a note opens;
 * PasswordItemViewResultListener handles the outcome, and an empty field just shows a toast.
 */
package bnn.note;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;

class PasswordItemViewClickListener implements View.OnClickListener {
    final SearchItemClickListener listener;
    final int position;
    final PopupWindow popup;

    PasswordItemViewClickListener(SearchItemClickListener listener, int position, PopupWindow popup) {
        this.listener = listener;
        this.position = position;
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        // Only the exact empty string is rejected; a password made of spaces is still sent.
        if (!listener.search.passwordEditText.getText().toString().equals("")) {
            // PasswordItemViewResultListener hides this again, whatever the result.
            listener.search.progressBar.setVisibility(View.VISIBLE);
            listener.search.firebaseAuth = FirebaseAuth.getInstance();
            // getCurrentUser() must be non-null here; the listener is tied to the activity, so it
            // is removed if the activity stops before the result arrives.
            listener.search.firebaseAuth.signInWithEmailAndPassword(FirebaseAuth.getInstance().getCurrentUser().getEmail().toString(), listener.search.passwordEditText.getText().toString()).addOnCompleteListener(listener.search, new PasswordItemViewResultListener(this));
        } else {
            Toast.makeText(listener.search.getApplicationContext(), listener.search.getResources().getString(R.string.passwordblank), Toast.LENGTH_SHORT).show();
        }
    }
}
