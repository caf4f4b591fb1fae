package bnn.note;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Handles the result of the request started by PasswordVerifyClickListener. When task.p() is true
 * it opens aItemView for the note at position; otherwise it shows a retry toast.
 */
class PasswordListEditListener implements OnCompleteListener<Object> {
    final PasswordVerifyClickListener parent;

    PasswordListEditListener(PasswordVerifyClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onComplete(Task<Object> task) {
        if (task.p()) {
            Bundle bundle = new Bundle();
            bundle.putString("listID", parent.listener.activity.notes.get(parent.position).getListName());
            bundle.putInt("listposition", parent.position);
            Intent intent = new Intent(parent.listener.activity, aItemView.class);
            intent.putExtras(bundle);
            parent.listener.activity.startActivity(intent);
            parent.listener.activity.overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
            parent.popup.dismiss();
        } else {
            Toast.makeText(parent.listener.activity.getApplicationContext(), parent.listener.activity.getResources().getString(R.string.passwordinvalid) +
                    parent.listener.activity.getResources().getString(R.string.pleasetryagain), Toast.LENGTH_SHORT).show();
        }
        // Runs on both branches and hides the progress view shown before the request.
        parent.listener.activity.progressView.setVisibility(View.GONE);
    }
}
