/*
 * Decides what happens to a tapped list once an ad is closed. Row 0 with answer "Yes" opens
 * aItemViewImportant. A row whose status is 0 opens aItemView directly. Any other row needs the
 * signed-in user to confirm again. A password account gets a password popup handled by
 * PasswordOkClickListener. A Google account on a fingerprint-capable device gets a fingerprint
 * popup handled by FingerprintPopupCallback. Both popups are shown by posting a shower runnable to
 * listmain, and the helper classes read listener and position back from this object.
 */
package bnn.note;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.google.android.gms.ads.AdListener;
import com.google.firebase.auth.FirebaseAuth;

class ItemOpenAdListener extends AdListener {
    final ItemClickListener listener;
    final int position;
    /**
     * Compared with "Yes" only when position is 0. The && short-circuits, so a null answer throws
     * only for row 0.
     */
    final String answer;

    ItemOpenAdListener(ItemClickListener listener, int position, String answer) {
        this.listener = listener;
        this.position = position;
        this.answer = answer;
    }

    @Override
    public void onAdClosed() {
        // Row 0 with "Yes" opens aItemViewImportant with no extras, so that screen receives no
        // listID or listposition.
        if (position == 0 && answer.equals("Yes")) {
            Intent intent = new Intent(listener.listView, aItemViewImportant.class);
            listener.listView.startActivity(intent);
            listener.listView.overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
        } else {
            // A status of 0 opens the list with no check; any other status takes the
            // re-authentication path below.
            if (listener.listView.listItems.get(position).getStatus() == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("listID", listener.listView.listItems.get(position).getListName());
                bundle.putInt("listposition", position);

                Intent intent = new Intent(listener.listView, aItemView.class);
                intent.putExtras(bundle);

                listener.listView.startActivity(intent);
                listener.listView.overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
            } else {
                // When getCurrentUser() is null, nothing opens and no popup appears.
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    // getProviders() returns a list, so toString gives a bracketed form. A user
                    // with only the password provider yields "[password]". A user with two
                    // providers yields "[password, google.com]", matches neither branch, and
                    // nothing opens.
                    String authMethod = FirebaseAuth.getInstance().getCurrentUser().getProviders().toString();

                    if (authMethod.equals("[password]")) {
                        LayoutInflater layoutInflater = (LayoutInflater) listener.listView.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = layoutInflater.inflate(R.layout.popuppassword,
                                (ViewGroup) listener.listView.findViewById(R.layout.listview));
                        // The last argument makes the popup focusable, so the password field can
                        // receive typing and the keyboard can appear.
                        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        popup.setAnimationStyle(R.style.PopupAnimation);

                        // setElevation exists only from Lollipop on; earlier devices show the
                        // popup without a shadow.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            popup.setElevation(24);

                        // Posting to listmain delays showAtLocation until that view has taken its
                        // turn on the UI queue, because a popup cannot be shown before its anchor
                        // has a window.
                        listener.listView.findViewById(R.id.listmain).post(new PasswordPopupShower(this, popup));

                        // passwordEdit and progressBar are stored on the shared listView activity
                        // so PasswordOkClickListener and PasswordAuthResultListener can read the
                        // typed text and toggle the spinner. A later popup overwrites them.
                        listener.listView.passwordEdit = view.findViewById(R.id.editPassword);
                        listener.listView.progressBar = view.findViewById(R.id.progressBar);
                        Button btnok = view.findViewById(R.id.buttonpsok);
                        btnok.setOnClickListener(new PasswordOkClickListener(this,popup));

                        Button btncancel = view.findViewById(R.id.buttonpscancel);
                        btncancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popup.dismiss();
                            }
                        });
                    } else if (authMethod.equals("[google.com]")) {
                        // If the device cannot use fingerprints, or initCipher returns false, no
                        // popup is shown and the tap has no effect.
                        if (listener.listView.canUseFingerprint()) {
                            try {
                                // A KeyInitException is only printed; the flow still goes on to
                                // initCipher, whose result decides whether the popup appears.
                                listener.listView.createEncryptionKey();
                            } catch (bnn.note.KeyInitException e) {
                                e.printStackTrace();
                            }

                            if (listener.listView.initCipher()) {
                                // The CryptoObject wraps the cipher that initCipher just prepared;
                                // authenticate below receives this object.
                                listener.listView.cryptoObject = new FingerprintManager.CryptoObject(listener.listView.cipher);

                                LayoutInflater inflater = (LayoutInflater) listener.listView.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View view = inflater.inflate(R.layout.popupfingerprint,
                                        (ViewGroup) listener.listView.findViewById(R.layout.listview));
                                final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                                popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                popup.setAnimationStyle(R.style.PopupAnimation);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                    popup.setElevation(24);

                                listener.listView.findViewById(R.id.listmain).post(new FingerprintPopupShower(this, popup));

                                Button btncancel = view.findViewById(R.id.buttonpscancel);
                                btncancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        popup.dismiss();
                                    }
                                });

                                // The result goes to FingerprintPopupCallback, which updates this
                                // popup's view and, on success, opens the item. A flags value of 0
                                // and a null handler are passed, and the signal from
                                // FingerprintPopupSignal is tied to this popup.
                                listener.listView.fingerprintManager.authenticate(listener.listView.cryptoObject, FingerprintPopupSignal.cancelledOnDismiss(popup), 0, new FingerprintPopupCallback(this, view, popup), null);
                            }
                        }
                    }
                }
            }
        }
    }
}
