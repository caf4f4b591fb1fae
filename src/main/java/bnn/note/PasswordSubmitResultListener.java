/*
 * Completes the password check started by PasswordSubmitClickListener, reaching the activity, row
 * and popup through submitListener. On success it puts the list name under listID and the index
 * under listposition, then opens aItemView with a right-to-left slide. The spinner is hidden in
 * every case.
 */
package bnn.note;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class PasswordSubmitResultListener implements OnCompleteListener<Object> {
    final PasswordSubmitClickListener submitListener;

    PasswordSubmitResultListener(PasswordSubmitClickListener submitListener) {
        this.submitListener = submitListener;
    }

    @Override
    public void onComplete(Task<Object> task) {
        // When isSuccessful() is true, aItemView opens and the popup closes. Otherwise a toast appears and
        // the popup stays.
        if (task.isSuccessful()) {
            Bundle bundle = new Bundle();
            // submitListener.position must still index listItems when the task completes, or get
            // throws.
            bundle.putString("listID", submitListener.listener.listView.listItems.get(submitListener.position).getListName());
            bundle.putInt("listposition", submitListener.position);

            Intent intent = new Intent(submitListener.listener.listView, aItemView.class);
            intent.putExtras(bundle);

            submitListener.listener.listView.startActivity(intent);
            submitListener.listener.listView.overridePendingTransition(
                    R.anim.slideinfromright, R.anim.slideouttoleft);
            submitListener.popup.dismiss();
        } else {
            // passwordinvalid and pleasetryagain are joined with no separator added, so any
            // spacing must already be in the strings.
            Toast.makeText(submitListener.listener.listView.getApplicationContext(),
                    submitListener.listener.listView.getResources().getString(R.string.passwordinvalid)
                            +submitListener.listener.listView.getResources().getString(R.string.pleasetryagain),
                    Toast.LENGTH_SHORT).show();
        }

        // Placed after the if/else so the spinner shown on click is hidden on both success and
        // failure.
        submitListener.listener.listView.progressBar.setVisibility(View.GONE);
    }
}
