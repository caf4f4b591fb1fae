package bnn.note;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Handles the result of the password check started by PasswordSubmitListener, leading to the edit
 * screen.
 */
class PasswordAuthListener implements OnCompleteListener<Object> {
    final PasswordSubmitListener submitListener;

    // stores values used by this
    PasswordAuthListener(PasswordSubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    // check for successful reauthentication
    @Override
    public void onComplete(Task<Object> task) {
        // task.isSuccessful() picks the branch. The progress bar shown by PasswordSubmitListener is hidden
        // after either branch.
        if (task.isSuccessful()) {
            // if true, start listEdit activity
            Bundle bundle = new Bundle();
            // The name is read from listItems when the result arrives, using the position captured
            // when the popup opened.
            bundle.putString("uuid", submitListener.listener.listView.listItems.get(submitListener.position).getListName());// passes position and note id
            bundle.putInt("listposition", submitListener.position);
            Intent intent = new Intent(submitListener.listener.listView, aListEdit.class);// create and call edit activity
            intent.putExtras(bundle);
            submitListener.listener.listView.startActivity(intent);
            submitListener.popup.dismiss();
        } else {
            // otherwise display failure
            Toast.makeText(submitListener.listener.listView.getApplicationContext(), submitListener.listener.listView.getResources().getString(R.string.passwordinvalid) + submitListener.listener.listView.getResources().getString(R.string.pleasetryagain), Toast.LENGTH_SHORT).show();
        }
        // stop the progress bar in both cases
        submitListener.listener.listView.progressBar.setVisibility(View.GONE);
    }
}
