package bnn.note;

import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Handles the request started by PasswordReauthClickListener. When task.p() is true it passes
 * position and the row view to onReauthSuccess.
 */
class PasswordReauthListener implements OnCompleteListener<Object> {
    final PasswordReauthClickListener parent;

    PasswordReauthListener(PasswordReauthClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onComplete(Task<Object> task) {
        if (task.p()) {
            parent.listener.activity.onReauthSuccess(parent.position, parent.view);
            parent.popup.dismiss();
        } else {
            Toast.makeText(parent.listener.activity.getApplicationContext(), parent.listener.activity.getResources().getString(R.string.passwordinvalid) +
                    parent.listener.activity.getResources().getString(R.string.pleasetryagain), Toast.LENGTH_SHORT).show();
        }
        // Hidden on both branches, matching the VISIBLE set in onClick.
        parent.listener.activity.progressView.setVisibility(View.GONE);
    }
}
