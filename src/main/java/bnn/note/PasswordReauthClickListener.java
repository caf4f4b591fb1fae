package bnn.note;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Click handler for the password popup that leads to deleteList.
 */
class PasswordReauthClickListener implements View.OnClickListener {
    final SearchItemClickListener listener;
    final int position;
    /**
     * The list row view handed to deleteList. The onClick parameter of the same name is the
     * clicked view, not this one.
     */
    final View view;
    final PopupWindow popup;

    PasswordReauthClickListener(SearchItemClickListener listener, int position, View view, PopupWindow popup) {
        this.listener = listener;
        this.position = position;
        this.view = view;
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        // Empty text shows the passwordblank toast and sends no request. Whitespace is not
        // trimmed.
        if (!listener.search.passwordEditText.getText().toString().equals("")) {
            listener.search.progressBar.setVisibility(View.VISIBLE);
            listener.search.firebaseAuth = FirebaseAuth.getInstance();
            listener.search.firebaseAuth.signInWithEmailAndPassword(FirebaseAuth.getInstance().getCurrentUser().getEmail().toString(), listener.search.passwordEditText.getText().toString()).addOnCompleteListener(listener.search, new PasswordReauthListener(this));
        } else {
            Toast.makeText(listener.search.getApplicationContext(), listener.search.getResources().getString(R.string.passwordblank), Toast.LENGTH_SHORT).show();
        }
    }
}
