/*
 * Receives the result of the password sign-in started by PasswordOkClickListener in the ad-closed
 * flow. It reaches the activity through okListener.adListener.listener.listView and the row
 * through adListener.position. A passed check opens aItemView for that row and closes
 * okListener.popup. A failed check keeps the popup open. The spinner is hidden in both cases.
 */
package bnn.note;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class PasswordAuthResultListener implements OnCompleteListener<Object> {
    final PasswordOkClickListener okListener;

    PasswordAuthResultListener(PasswordOkClickListener okListener) {
        this.okListener = okListener;
    }

    @Override
    public void onComplete(Task<Object> task) {
        // When isSuccessful() is true, the item opens and the popup closes. Otherwise a toast appears and the
        // popup stays for another try.
        if (task.isSuccessful()) {
            Bundle bundle = new Bundle();
            // The row is read when the task completes, so adListener.position must still index
            // listItems at that moment.
            bundle.putString("listID", okListener.adListener.listener.listView.listItems.get(okListener.adListener.position).getListName());
            bundle.putInt("listposition", okListener.adListener.position);

            Intent intent = new Intent(okListener.adListener.listener.listView, aItemView.class);
            intent.putExtras(bundle);

            okListener.adListener.listener.listView.startActivity(intent);
            okListener.adListener.listener.listView.overridePendingTransition(
                    R.anim.slideinfromright, R.anim.slideouttoleft);
            okListener.popup.dismiss();
        } else {
            // The two strings are joined directly, with no separator added between them.
            Toast.makeText(okListener.adListener.listener.listView.getApplicationContext(),
                    okListener.adListener.listener.listView.getResources().getString(R.string.passwordinvalid)
                            +okListener.adListener.listener.listView.getResources().getString(R.string.pleasetryagain),
                    Toast.LENGTH_SHORT).show();
        }
        // This runs after both branches, so the spinner that PasswordOkClickListener made visible
        // is always hidden, whatever the result.
        okListener.adListener.listener.listView.progressBar.setVisibility(View.GONE);
    }
}
