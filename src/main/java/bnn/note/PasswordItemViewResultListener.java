/*
 * Completes the password check for opening a note: the outcome decides between launching aItemView
 * and showing a toast, and the progress bar shown by the click listener is hidden on both paths.
 */
package bnn.note;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Handles the result of the request started by PasswordItemViewClickListener. When task.isSuccessful() is true
 * it opens aItemView for the note at position; otherwise it shows a retry toast.
 */
class PasswordItemViewResultListener implements OnCompleteListener<Object> {
    final PasswordItemViewClickListener parent;

    PasswordItemViewResultListener(PasswordItemViewClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onComplete(Task<Object> task) {
        if (task.isSuccessful()) {
            Bundle bundle = new Bundle();
            // Same extras as ItemViewLaunchTask, so aItemView gets identical input whether the
            // note was unlocked by password or fingerprint; position must still index listList.
            bundle.putString("listID", parent.listener.search.listList.get(parent.position).getListName());
            bundle.putInt("listposition", parent.position);
            Intent intent = new Intent(parent.listener.search, aItemView.class);
            intent.putExtras(bundle);
            parent.listener.search.startActivity(intent);
            parent.listener.search.overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
            parent.popup.dismiss();
        } else {
            // The two strings are joined with no separator, so any spacing must come from the
            // resources themselves.
            Toast.makeText(parent.listener.search.getApplicationContext(), parent.listener.search.getResources().getString(R.string.passwordinvalid) +
                    parent.listener.search.getResources().getString(R.string.pleasetryagain), Toast.LENGTH_SHORT).show();
        }
        parent.listener.search.progressBar.setVisibility(View.GONE);
    }
}
