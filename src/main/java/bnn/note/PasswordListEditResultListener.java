/*
 * Finishes the password gate for editing: success launches aListEdit and closes the popup, failure
 * shows a toast and keeps the popup open for another try, and either way the spinner goes away.
 */
package bnn.note;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Handles the request started by PasswordListEditClickListener. When task.isSuccessful() is true it opens
 * aListEdit under "uuid", with no slide transition.
 */
class PasswordListEditResultListener implements OnCompleteListener<Object> {
    final PasswordListEditClickListener parent;

    PasswordListEditResultListener(PasswordListEditClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onComplete(Task<Object> task) {
        if (task.isSuccessful()) {
            Bundle bundle = new Bundle();
            // Keys match ListEditLaunchTask, so aListEdit gets the same extras after a password or
            // a fingerprint; position must still be valid in listList.
            bundle.putString("uuid", parent.listener.search.listList.get(parent.position).getListName());
            bundle.putInt("listposition", parent.position);
            Intent intent = new Intent(parent.listener.search, aListEdit.class);
            intent.putExtras(bundle);
            parent.listener.search.startActivity(intent);
            parent.popup.dismiss();
        } else {
            Toast.makeText(parent.listener.search.getApplicationContext(), parent.listener.search.getResources().getString(R.string.passwordinvalid) +
                    parent.listener.search.getResources().getString(R.string.pleasetryagain), Toast.LENGTH_SHORT).show();
        }
        // Placed after the if/else so the spinner also clears when the sign-in fails.
        parent.listener.search.progressBar.setVisibility(View.GONE);
    }
}
