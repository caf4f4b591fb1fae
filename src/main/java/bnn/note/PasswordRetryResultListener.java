/*
 * Finishes the password check started by PasswordRetryClickListener, taking the row, view and
 * popup from that listener. The spinner is hidden after either outcome.
 */
package bnn.note;

import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * When isSuccessful() is true, deletes the list at position and closes the popup. Otherwise it shows a toast
 * and keeps the popup.
 */
class PasswordRetryResultListener implements OnCompleteListener<Object> {
    final PasswordRetryClickListener retryListener;

    PasswordRetryResultListener(PasswordRetryClickListener retryListener) {
        this.retryListener = retryListener;
    }

    @Override
    public void onComplete(Task<Object> task) {
        if (task.isSuccessful()) {
            // Deletion happens before the popup closes, using the position captured when the popup
            // was built.
            retryListener.listener.listView.deleteListAt(retryListener.position, retryListener.view);
            retryListener.popup.dismiss();
        } else {
            Toast.makeText(retryListener.listener.listView.getApplicationContext(),
                    retryListener.listener.listView.getResources().getString(R.string.passwordinvalid)
                            +retryListener.listener.listView.getResources().getString(R.string.pleasetryagain),
                    Toast.LENGTH_SHORT).show();
        }
        // Runs after both branches, so the spinner is hidden whether the password passed or
        // failed.
        retryListener.listener.listView.progressBar.setVisibility(View.GONE);
    }
}
