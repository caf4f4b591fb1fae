/*
 * Completes the password check that guards deleting a note: only a successful sign-in deletes and
 * closes the popup, a failed one leaves it open with a retry toast, and the progress bar is hidden
 * in both cases.
 */
package bnn.note;

import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Handles the request started by PasswordReauthClickListener. When task.isSuccessful() is true it passes
 * position and the row view to deleteList.
 */
class PasswordReauthListener implements OnCompleteListener<Object> {
    final PasswordReauthClickListener parent;

    PasswordReauthListener(PasswordReauthClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onComplete(Task<Object> task) {
        if (task.isSuccessful()) {
            // Deletion runs before dismiss, in the same order as the fingerprint path in
            // FingerprintReauthTask.
            parent.listener.search.deleteList(parent.position, parent.view);
            parent.popup.dismiss();
        } else {
            Toast.makeText(parent.listener.search.getApplicationContext(), parent.listener.search.getResources().getString(R.string.passwordinvalid) +
                    parent.listener.search.getResources().getString(R.string.pleasetryagain), Toast.LENGTH_SHORT).show();
        }
        parent.listener.search.progressBar.setVisibility(View.GONE);
    }
}
