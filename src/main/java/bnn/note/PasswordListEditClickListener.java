/*
 * Re-authenticates the current Firebase user with the typed password before a note's edit screen
 * opens; a non-empty field starts the sign-in and hands its outcome to
 * PasswordListEditResultListener, an empty one gets the passwordblank toast.
 */
package bnn.note;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;

class PasswordListEditClickListener implements View.OnClickListener {
    final SearchItemClickListener listener;
    final int position;
    final PopupWindow popup;

    PasswordListEditClickListener(SearchItemClickListener listener, int position, PopupWindow popup) {
        this.listener = listener;
        this.position = position;
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        // Whitespace counts as input; only "" is refused.
        if (!listener.search.passwordEditText.getText().toString().equals("")) {
            // PasswordListEditResultListener hides this again once the request ends.
            listener.search.progressBar.setVisibility(View.VISIBLE);
            listener.search.firebaseAuth = FirebaseAuth.getInstance();
            // Needs a signed-in user with an email; the completion listener is scoped to the
            // activity and removed if it stops before the result.
            listener.search.firebaseAuth.signInWithEmailAndPassword(FirebaseAuth.getInstance().getCurrentUser().getEmail().toString(), listener.search.passwordEditText.getText().toString()).addOnCompleteListener(listener.search, new PasswordListEditResultListener(this));
        } else {
            Toast.makeText(listener.search.getApplicationContext(), listener.search.getResources().getString(R.string.passwordblank), Toast.LENGTH_SHORT).show();
        }
    }
}
