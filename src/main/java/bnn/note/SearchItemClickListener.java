/*
 * Handles clicks on the search activity's list rows and turns each one into a delete, an edit or
 * an open, depending on whether the activity's swipe detector reports a swipe and in which
 * direction. A row whose NoteItem status is 0 is acted on at once. Any other status first needs
 * the signed-in Firebase user to re-authenticate, by a password popup for the "[password]"
 * provider or by a fingerprint popup for "[google.com]". Each popup hands the row position to a
 * listener or callback that finishes the chosen action once the check passes. The handler also
 * writes the popup's password field, progress bar and crypto object into fields of the activity.
 */
package bnn.note;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Stateless apart from the activity reference, so one instance can serve every click on the list.
 */
class SearchItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * The activity whose list, swipe detector, fingerprint helpers and password-popup fields this
     * listener reads and overwrites.
     */
    final aSearch search;

    SearchItemClickListener(aSearch search) {
        this.search = search;
    }

    /**
     * The position indexes search.listList directly and the element is cast to NoteItem, so the
     * list must hold only NoteItem objects and stay aligned with the adapter's rows.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
        // Swipe state is checked before anything else, so a gesture the detector counts as a swipe
        // never opens the row as a plain tap would.
        if (search.swipeListener.isSwiping()) {
            // Left-to-right means delete and right-to-left means edit. A swipe in any other
            // direction falls through both branches and the click does nothing.
            if (search.swipeListener.getDirection() == SwipeDetector.Direction.LR) {
                // A new tracker is built for every swipe, and the event is sent before the status
                // check, so it is logged even when the user later cancels re-authentication.
                final Tracker DeleteTracker = GoogleAnalytics.getInstance(search.getApplicationContext()).newTracker("UA-00000000-0");
                DeleteTracker.setScreenName("aListView");
                DeleteTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("UI")
                        .setAction("Swipe")
                        .setLabel("Left to Right Delete")
                        .build());
                // The status decides the route: 0 deletes immediately, and any other value asks
                // the user to prove identity first.
                if (((NoteItem) search.listList.get(position)).getStatus() == 0) {
                    search.deleteList(position, view);
                } else {
                    // When getCurrentUser() returns null, the click has no effect at all: no popup is shown and
                    // nothing is deleted.
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        // The provider list is turned into its string form and matched exactly. A
                        // single provider "password" gives "[password]". A user with both
                        // providers gives "[password, google.com]", which matches neither branch,
                        // so nothing happens.
                        String userAuthType = FirebaseAuth.getInstance().getCurrentUser().getProviders().toString();
                        if (userAuthType.equals("[password]")) {
                            LayoutInflater LayoutInflaterDE = (LayoutInflater) search.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            @SuppressLint("InflateParams") final View popupView = LayoutInflaterDE.inflate(R.layout.popuppassword, (ViewGroup) search.findViewById(R.layout.listview));
                            // Passing true makes the popup focusable, which the password EditText
                            // needs in order to take keyboard input.
                            PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                            // ADJUST_RESIZE lets the popup shrink, instead of being covered, when
                            // the soft keyboard opens over it.
                            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            popupWindow.setAnimationStyle(R.style.PopupAnimation);
                            // setElevation exists only from API 21, so older devices skip it and
                            // show the popup without a shadow.
                            if (Build.VERSION.SDK_INT >= 21) {
                                popupWindow.setElevation(24);
                            }
                            // Showing is deferred by posting a task to the listmain view's queue,
                            // so it runs after this click handler returns. Each path posts its own
                            // task class with the same popup.
                            search.findViewById(R.id.listmain).post(new DeletePasswordPopupShowTask(this, popupWindow));
                            // These activity fields are overwritten by every password popup, so
                            // only the most recently inflated popup's field and progress bar are
                            // reachable through them.
                            search.passwordEditText = (EditText) popupView.findViewById(R.id.editPassword);
                            search.progressBar = (ProgressBar) popupView.findViewById(R.id.progressBar);
                            Button passwordSubmitButton = (Button) popupView.findViewById(R.id.buttonpsok);
                            // The submit listener gets the row position and view, so after a
                            // successful password check it can delete the same row this swipe
                            // targeted.
                            passwordSubmitButton.setOnClickListener(new PasswordReauthClickListener(this, position, view, popupWindow));
                            Button passwordCancelButton = (Button) popupView.findViewById(R.id.buttonpscancel);
                            // Cancelling only dismisses the popup. The row is left untouched.
                            passwordCancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popupWindow.dismiss();
                                }
                            });
                        } else if (userAuthType.equals("[google.com]")) {
                            // With no usable fingerprint hardware, the protected row cannot be
                            // deleted this way and the swipe has no effect.
                            if (search.isFingerprintAvailable()) {
                                try {
                                    // If key creation throws, the stack trace is printed and the
                                    // flow still goes on to initCipher. Only a true result from
                                    // that call opens the popup.
                                    search.createKey();
                                } catch (bnn.note.KeyInitException e) {
                                    e.printStackTrace();
                                }
                                if (search.initCipher()) {
                                    // Wrapping the activity's cipher ties the fingerprint check to
                                    // that cipher. The object is kept on the activity for later
                                    // use.
                                    search.cryptoObject = new FingerprintManager.CryptoObject(search.cipher);
                                    LayoutInflater LayoutInflaterFPDE = (LayoutInflater) search.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    @SuppressLint("InflateParams") final View popupView = LayoutInflaterFPDE.inflate(R.layout.popupfingerprint, (ViewGroup) search.findViewById(R.layout.listview));
                                    PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                                    popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                    popupWindow.setAnimationStyle(R.style.PopupAnimation);
                                    if (Build.VERSION.SDK_INT >= 21) {
                                        popupWindow.setElevation(24);
                                    }
                                    // A separate show task is used for the delete fingerprint
                                    // popup, apart from the password one.
                                    search.findViewById(R.id.listmain).post(new DeleteFingerprintPopupShowTask(this, popupWindow));
                                    Button passwordCancelButton = (Button) popupView.findViewById(R.id.buttonpscancel);
                                    passwordCancelButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            popupWindow.dismiss();
                                        }
                                    });
                                    // With flags 0 and a null handler, FingerprintManager delivers
                                    // the callbacks on the main thread. Dismissing the popup, by the
                                    // cancel button or otherwise, stops the sensor listening.
                                    search.fingerprintManager.authenticate(search.cryptoObject, FingerprintPopupSignal.cancelledOnDismiss(popupWindow), 0, new FingerprintReauthCallback(this, popupView, position, view, popupWindow), null);
                                }
                            }
                        }
                    }
                }
            } else if (search.swipeListener.getDirection() == SwipeDetector.Direction.RL) {
                // Launch Edit
                final Tracker EditTracker = GoogleAnalytics.getInstance(search.getApplicationContext()).newTracker("UA-00000000-0");
                // Logged before the status check, as in the delete path, so cancelled edits are
                // counted too.
                EditTracker.setScreenName("aListView");
                EditTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("UI")
                        .setAction("Swipe")
                        .setLabel("Right to Left Edit")
                        .build());
                // Unprotected rows open the editor directly without any authentication.
                if (((NoteItem) search.listList.get(position)).getStatus() == 0) {
                    Bundle listIDBundle = new Bundle();
                    // The editor reads the row's list name under the key "uuid", while the open
                    // path below passes the same value under "listID".
                    listIDBundle.putString("uuid", ((NoteItem) search.listList.get(position)).getListName());
                    listIDBundle.putInt("listposition", position); // Current List Position in List
                    // Started without overridePendingTransition, so the editor uses the default
                    // transition, unlike the open path.
                    Intent aListEdit = new Intent(search, aListEdit.class);
                    aListEdit.putExtras(listIDBundle);
                    search.startActivity(aListEdit);
                } else {
                    // A null user leaves the edit swipe without effect, as in the delete path.
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        String userAuthType2 = FirebaseAuth.getInstance().getCurrentUser().getProviders().toString();
                        if (userAuthType2.equals("[password]")) {
                            LayoutInflater LayoutInflaterRLE = (LayoutInflater) search.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            @SuppressLint("InflateParams") final View popupView = LayoutInflaterRLE.inflate(R.layout.popuppassword, (ViewGroup) search.findViewById(R.layout.listview));
                            PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            popupWindow.setAnimationStyle(R.style.PopupAnimation);
                            if (Build.VERSION.SDK_INT >= 21) {
                                popupWindow.setElevation(24);
                            }
                            // The edit path has its own show task for the password popup.
                            search.findViewById(R.id.listmain).post(new EditPasswordPopupShowTask(this, popupWindow));
                            search.passwordEditText = (EditText) popupView.findViewById(R.id.editPassword);
                            search.progressBar = (ProgressBar) popupView.findViewById(R.id.progressBar);
                            Button passwordSubmitButton = (Button) popupView.findViewById(R.id.buttonpsok);
                            // Unlike the delete listener, this one is not given the row's view,
                            // only its position and the popup to close.
                            passwordSubmitButton.setOnClickListener(new PasswordListEditClickListener(this, position, popupWindow));
                            Button passwordCancelButton = (Button) popupView.findViewById(R.id.buttonpscancel);
                            passwordCancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popupWindow.dismiss();
                                }
                            });
                        } else if (userAuthType2.equals("[google.com]")) {
                            // Without fingerprint support, a protected row cannot be edited from
                            // this path.
                            if (search.isFingerprintAvailable()) {
                                try {
                                    // A failure here is printed and not rethrown. initCipher alone
                                    // decides whether the popup appears.
                                    search.createKey();
                                } catch (bnn.note.KeyInitException e) {
                                    e.printStackTrace();
                                }
                                if (search.initCipher()) {
                                    // This replaces any crypto object left on the activity by an
                                    // earlier fingerprint popup.
                                    search.cryptoObject = new FingerprintManager.CryptoObject(search.cipher);
                                    LayoutInflater LayoutInflaterFPRLE = (LayoutInflater) search.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    @SuppressLint("InflateParams") final View popupView = LayoutInflaterFPRLE.inflate(R.layout.popupfingerprint, (ViewGroup) search.findViewById(R.layout.listview));
                                    PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                                    popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                    popupWindow.setAnimationStyle(R.style.PopupAnimation);
                                    if (Build.VERSION.SDK_INT >= 21) {
                                        popupWindow.setElevation(24);
                                    }
                                    // The edit fingerprint popup is shown through PopupShowTask,
                                    // not a task named for the edit flow.
                                    search.findViewById(R.id.listmain).post(new PopupShowTask(this, popupWindow));
                                    Button passwordCancelButton = (Button) popupView.findViewById(R.id.buttonpscancel);
                                    passwordCancelButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            popupWindow.dismiss();
                                        }
                                    });
                                    // Callbacks arrive on the main thread. A successful match
                                    // leads to the edit flow through SearchFingerprintEditCallback.
                                    // Dismissing the popup stops the sensor listening.
                                    search.fingerprintManager.authenticate(search.cryptoObject, FingerprintPopupSignal.cancelledOnDismiss(popupWindow), 0, new SearchFingerprintEditCallback(this, popupView, position, popupWindow), null);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Launch List Activity
            if (((NoteItem) search.listList.get(position)).getStatus() == 0) {
                // A plain tap on an unprotected row opens the note view straight away.
                Bundle listIDBundle = new Bundle();
                // The note view reads the list name under "listID" and the row index under
                // "listposition".
                listIDBundle.putString("listID", ((NoteItem) search.listList.get(position)).getListName());
                listIDBundle.putInt("listposition", position); // Current List Position in List
                Intent aItemView = new Intent(search, aItemView.class);
                aItemView.putExtras(listIDBundle);
                search.startActivity(aItemView);
                // Called right after startActivity, so the slide-in and slide-out animations apply
                // to this launch.
                search.overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
            } else {
                // As in the swipe paths, a null getCurrentUser() leaves the tap without effect.
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    // The same exact-string provider match as the swipe paths. Mixed-provider
                    // users get no popup.
                    String userAuthType3 = FirebaseAuth.getInstance().getCurrentUser().getProviders().toString();
                    if (userAuthType3.equals("[password]")) {
                        LayoutInflater LayoutInflaterIV = (LayoutInflater) search.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        @SuppressLint("InflateParams") final View popupView = LayoutInflaterIV.inflate(R.layout.popuppassword, (ViewGroup) search.findViewById(R.layout.listview));
                        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        popupWindow.setAnimationStyle(R.style.PopupAnimation);
                        if (Build.VERSION.SDK_INT >= 21) {
                            popupWindow.setElevation(24);
                        }
                        // The open path posts its own password-popup show task.
                        search.findViewById(R.id.listmain).post(new OpenPasswordPopupShowTask(this, popupWindow));
                        // Overwrites the activity fields again. Whichever popup was inflated last
                        // owns them.
                        search.passwordEditText = (EditText) popupView.findViewById(R.id.editPassword);
                        search.progressBar = (ProgressBar) popupView.findViewById(R.id.progressBar);
                        Button passwordSubmitButton = (Button) popupView.findViewById(R.id.buttonpsok);
                        // A different listener from the edit path's PasswordListEditClickListener,
                        // so a verified tap leads to the note view rather than the editor.
                        passwordSubmitButton.setOnClickListener(new PasswordItemViewClickListener(this, position, popupWindow));
                        Button passwordCancelButton = (Button) popupView.findViewById(R.id.buttonpscancel);
                        passwordCancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                            }
                        });
                    } else if (userAuthType3.equals("[google.com]")) {
                        // No fingerprint support means a protected row cannot be opened by tap for
                        // a Google-provider user.
                        if (search.isFingerprintAvailable()) {
                            try {
                                // As in the other fingerprint paths, a key-creation error is
                                // printed and not rethrown.
                                search.createKey();
                            } catch (bnn.note.KeyInitException e) {
                                e.printStackTrace();
                            }
                            // The popup and sensor start only when the cipher initialises.
                            if (search.initCipher()) {
                                // Stored on the activity, so the callback created below can rely
                                // on the same crypto object.
                                search.cryptoObject = new FingerprintManager.CryptoObject(search.cipher);
                                LayoutInflater LayoutInflaterFPIV = (LayoutInflater) search.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                @SuppressLint("InflateParams") final View popupView = LayoutInflaterFPIV.inflate(R.layout.popupfingerprint, (ViewGroup) search.findViewById(R.layout.listview));
                                PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                                popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                popupWindow.setAnimationStyle(R.style.PopupAnimation);
                                if (Build.VERSION.SDK_INT >= 21) {
                                    popupWindow.setElevation(24);
                                }
                                // The open fingerprint popup is shown through its own posted task.
                                search.findViewById(R.id.listmain).post(new OpenFingerprintPopupShowTask(this, popupWindow));
                                // The fingerprint layout reuses the password popup's cancel-button
                                // id. Tapping it only dismisses the popup.
                                Button passwordCancelButton = (Button) popupView.findViewById(R.id.buttonpscancel);
                                passwordCancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        popupWindow.dismiss();
                                    }
                                });
                                // Callbacks arrive on the main thread. A successful match leads to
                                // the note view through FingerprintItemViewCallback. Dismissing the
                                // popup stops the sensor listening.
                                search.fingerprintManager.authenticate(search.cryptoObject, FingerprintPopupSignal.cancelledOnDismiss(popupWindow), 0, new FingerprintItemViewCallback(this, popupView, position, popupWindow), null);
                            }
                        }
                    }
                }
            }
        }
    }
}
