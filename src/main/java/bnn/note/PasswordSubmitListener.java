/*
 * Handles the OK button of the password popup that ItemClickListener opens for the edit swipe on a
 * vault item. When text has been typed, it starts a Firebase sign-in and hands the result to
 * PasswordAuthListener. That listener uses the stored position and popup to open the editor or
 * report failure.
 */
package bnn.note;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;

class PasswordSubmitListener implements View.OnClickListener {
    final ItemClickListener listener;
    final int position;
    final PopupWindow popup;

    // stores values to be used by PasswordAuthListener
    PasswordSubmitListener(ItemClickListener listener, int position, PopupWindow popup) {
        this.listener = listener;
        this.position = position;
        this.popup = popup;
    }

    // check password field if blank, else sign in with credentials
    @Override
    public void onClick(View view) {
        // Only an exactly empty entry is rejected; spaces alone still send a sign-in request.
        if (!listener.listView.passwordEdit.getText().toString().equals("")) {
            // PasswordAuthListener hides this progress bar again after success or failure.
            listener.listView.progressBar.setVisibility(View.VISIBLE);
            listener.listView.auth = FirebaseAuth.getInstance();
            // Signs in again with the current user's email; the completion listener is tied to the
            // listView activity.
            listener.listView.auth.signInWithEmailAndPassword(FirebaseAuth.getInstance().getCurrentUser().getEmail().toString(), listener.listView.passwordEdit.getText().toString()).addOnCompleteListener(listener.listView, new PasswordAuthListener(this));
        } else {
            Toast.makeText(listener.listView.getApplicationContext(), listener.listView.getResources().getString(R.string.passwordblank), Toast.LENGTH_SHORT).show();
        }
    }
}
