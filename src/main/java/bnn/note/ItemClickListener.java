package bnn.note;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Handles taps and swipes on list rows. A left-to-right swipe deletes, right-to-left edits and a
 * plain tap opens. Items whose status is not 0 first need the user to reauthenticate by password
 * or fingerprint.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
    final aListView listView;

    // passes in listview-this instance to get variables and methods from aListView
    ItemClickListener(aListView listView) {
        this.listView = listView;
    }

    /**
     * When showImportantList is "Yes" (also the default when unset), row 0 is the important list
     * and is handled before listItems is read. Every other position indexes listItems directly.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
        // check for swipe and which direction it went, left to right:delete item, right to left: go to edit
        if (listView.touchListener.isSwiping()) {
            // Only LR and RL act. Any other direction during a swipe does nothing.
            if (listView.touchListener.getDirection() == SwipeDetector.Direction.LR) {
                // google analytics
                Tracker tracker = GoogleAnalytics.getInstance(listView.getApplicationContext()).newTracker("UA-00000000-0");
                // The event is sent before the important-list check, so blocked swipes are logged
                // as well.
                tracker.setScreenName("aListView");
                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
                builder.setCategory("UI").setAction("Swipe").setLabel("Left to Right Delete");
                tracker.send(builder.build());
                SharedPreferences sharedPref = listView.getSharedPreferences(listView.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                String showImportant = sharedPref.getString("showImportantList", "Yes");
                // Row 0 cannot be deleted or edited while it is the important list.
                if (position == 0 && showImportant.equals("Yes")) {// check if the important list is selected
                    Toast.makeText(listView.getApplicationContext(),listView.getResources().getString(R.string.importantlistlimitations), Toast.LENGTH_SHORT).show();
                } else {
                    // Status 0 deletes at once with no confirmation. Any other status must pass a
                    // password or fingerprint check first.
                    if (listView.listItems.get(position).getStatus() == 0) {// not a vault type item, proceed with delete
                        listView.deleteListAt(position, view);
                    } else {// a vault type item, reauthenticate and handle info
                        // If getCurrentUser() returns null, the swipe is ignored and no message is shown.
                        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                            // Only the strings "[password]" and "[google.com]" are handled. Any
                            // other value ignores the swipe.
                            String authMethod = FirebaseAuth.getInstance().getCurrentUser().getProviders().toString();
                            if (authMethod.equals("[password]")) {// password auth
                                LayoutInflater inflater = (LayoutInflater) listView.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View popupView = inflater.inflate(R.layout.popuppassword, (ViewGroup) listView.findViewById(R.layout.listview));  // popupView will now pull from popuppassword and do a inflate, the inflated content will be displayed in this PopupWindow instance
                                // The popup is focusable so the password field can take the
                                // keyboard.
                                final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);// width height and if the window is focusable
                                popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// for when he keyboard displays
                                popup.setAnimationStyle(R.style.PopupAnimation);// load up the animation
                                // setElevation exists only from API 21, so older devices get a
                                // flat popup.
                                if (Build.VERSION.SDK_INT >= 21) {
                                    popup.setElevation(24);
                                }
                                listView.findViewById(R.id.listmain).post(new SearchPopupShower(this, popup));// post is for the root layout to make sure it gets build before showing the popup
                                // These listView fields are overwritten for every password popup,
                                // so only the latest popup's field and spinner can be reached
                                // through them.
                                listView.passwordEdit = (EditText) popupView.findViewById(R.id.editPassword);
                                listView.progressBar = (ProgressBar) popupView.findViewById(R.id.progressBar);
                                ((Button) popupView.findViewById(R.id.buttonpsok)).setOnClickListener(new PasswordRetryClickListener(this, position, view, popup));// apply the button
                                ((Button) popupView.findViewById(R.id.buttonpscancel)).setOnClickListener(new View.OnClickListener() {// also, cancel button
                                    public void onClick(View v) {
                                        popup.dismiss();
                                    }
                                });
                            } else if (authMethod.equals("[google.com]")) {// google auth
                                // When canUseFingerprint() is false, the "[google.com]" case shows
                                // nothing.
                                if (listView.canUseFingerprint()) {
                                    try {
                                        // A KeyInitException is only printed, and initCipher()
                                        // then decides whether the popup appears.
                                        listView.createEncryptionKey();
                                    } catch (bnn.note.KeyInitException e) {
                                        e.printStackTrace();
                                    }
                                    // If initCipher() returns false, no popup is shown and nothing
                                    // is reported.
                                    if (listView.initCipher()) {
                                        // The cipher is wrapped after init so the scan is tied to
                                        // the freshly initialised cipher.
                                        listView.cryptoObject = new FingerprintManager.CryptoObject(listView.cipher);
                                        LayoutInflater inflater = (LayoutInflater) listView.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        final View popupView = inflater.inflate(R.layout.popupfingerprint, (ViewGroup) listView.findViewById(R.layout.listview));  // popupView will now pull from popupfingerprint and do a inflate, the inflated content will be displayed in this PopupWindow instance
                                        final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);// width height and if the window is focusable
                                        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// for when he keyboard displays
                                        popup.setAnimationStyle(R.style.PopupAnimation);// load up the animation
                                        if (Build.VERSION.SDK_INT >= 21) {
                                            popup.setElevation(24);
                                        }
                                        listView.findViewById(R.id.listmain).post(new ListPopupShower(this, popup));// post is for the root layout to make sure it gets build before showing the popup
                                        ((Button) popupView.findViewById(R.id.buttonpscancel)).setOnClickListener(
                                                new View.OnClickListener() {// cancel button
                                                    // Cancel closes the popup, which stops the
                                                    // scan below.
                                                    public void onClick(View v) {
                                                        popup.dismiss();
                                                    }
                                                });
                                        // A null handler delivers callbacks on the main thread.
                                        // FingerprintAuthCallback deletes the row at position on
                                        // success.
                                        listView.fingerprintManager.authenticate(listView.cryptoObject, FingerprintPopupSignal.cancelledOnDismiss(popup), 0, new FingerprintAuthCallback(this, popupView, position, view, popup), null);
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (listView.touchListener.getDirection() == SwipeDetector.Direction.RL) {
                // google analytics
                Tracker tracker = GoogleAnalytics.getInstance(listView.getApplicationContext()).newTracker("UA-00000000-0");
                // This logs the same event as the delete swipe, with the edit label.
                tracker.setScreenName("aListView");
                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
                builder.setCategory("UI").setAction("Swipe").setLabel("Right to Left Edit");
                tracker.send(builder.build());
                SharedPreferences sharedPref = listView.getSharedPreferences(listView.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                String showImportant = sharedPref.getString("showImportantList", "Yes");
                if (position == 0 && showImportant.equals("Yes")) {// check if the important list is selected
                    Toast.makeText(listView.getApplicationContext(),listView.getResources().getString(R.string.importantlistlimitations), Toast.LENGTH_SHORT).show();
                } else {
                    // Status 0 opens aListEdit straight away with the name under "uuid", while a
                    // plain tap sends it to aItemView under "listID".
                    if (listView.listItems.get(position).getStatus() == 0) {// not a vault item, go direct to aListEdit
                        Bundle bundle = new Bundle();
                        bundle.putString("uuid", listView.listItems.get(position).getListName());// passes position and note id
                        bundle.putInt("listposition", position);
                        Intent intent = new Intent(listView, aListEdit.class);// create and call edit activity
                        intent.putExtras(bundle);
                        listView.startActivity(intent);
                    } else { // See vault item, handle reauthentication of user
                        // The same getCurrentUser() and string checks apply as in the delete swipe, and
                        // unmatched values do nothing.
                        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                            String authMethod = FirebaseAuth.getInstance().getCurrentUser().getProviders().toString();
                            if (authMethod.equals("[password]")) {// if user is password auth
                                LayoutInflater inflater = (LayoutInflater) listView.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View popupView = inflater.inflate(R.layout.popuppassword, (ViewGroup) listView.findViewById(R.layout.listview));  // popupView will now pull from popuppassword and do a inflate, the inflated content will be displayed in this PopupWindow instance
                                final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);// width height and if the window is focusable
                                popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// for when he keyboard displays
                                popup.setAnimationStyle(R.style.PopupAnimation);// load up the animation
                                if (Build.VERSION.SDK_INT >= 21) {
                                    popup.setElevation(24);
                                }
                                // Each swipe direction and the tap use their own Runnable to show
                                // the popup, and all of them are posted to listmain.
                                listView.findViewById(R.id.listmain).post(new ShowPopupTask(this, popup));// post is for the root layout to make sure it gets build before showing the popup
                                // PasswordSubmitListener reads passwordEdit and progressBar from
                                // listView on each tap, so both must point at this popup before OK
                                // is pressed.
                                listView.passwordEdit = (EditText) popupView.findViewById(R.id.editPassword);
                                listView.progressBar = (ProgressBar) popupView.findViewById(R.id.progressBar);
                                ((Button) popupView.findViewById(R.id.buttonpsok)).setOnClickListener(new PasswordSubmitListener(this, position, popup));
                                ((Button) popupView.findViewById(R.id.buttonpscancel)).setOnClickListener(new View.OnClickListener() {// cancel button
                                    public void onClick(View v) {
                                        popup.dismiss();
                                    }
                                });
                            } else if (authMethod.equals("[google.com]")) {// google auth
                                if (listView.canUseFingerprint()) {
                                    try {
                                        listView.createEncryptionKey();
                                    } catch (bnn.note.KeyInitException e) {
                                        e.printStackTrace();
                                    }
                                    if (listView.initCipher()) {
                                        listView.cryptoObject = new FingerprintManager.CryptoObject(listView.cipher);
                                        LayoutInflater inflater = (LayoutInflater) listView.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        final View popupView = inflater.inflate(R.layout.popupfingerprint, (ViewGroup) listView.findViewById(R.layout.listview));  // popupView will now pull from popupfingerprint and do a inflate, the inflated content will be displayed in this PopupWindow instance
                                        final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);// width height and if the window is focusable
                                        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// for when he keyboard displays
                                        popup.setAnimationStyle(R.style.PopupAnimation);// load up the animation
                                        if (Build.VERSION.SDK_INT >= 21) {
                                            popup.setElevation(24);
                                        }
                                        listView.findViewById(R.id.listmain).post(new PopupShower(this, popup));// post is for the root layout to make sure it gets build before showing the popup
                                        ((Button) popupView.findViewById(R.id.buttonpscancel)).setOnClickListener(
                                                new View.OnClickListener() {// cancel button
                                                    public void onClick(View v) {
                                                        popup.dismiss();
                                                    }
                                                });
                                        // Unlike the delete swipe, FingerprintEditCallback is
                                        // given no row view.
                                        listView.fingerprintManager.authenticate(listView.cryptoObject, FingerprintPopupSignal.cancelledOnDismiss(popup), 0, new FingerprintEditCallback(this, popupView, position, popup), null);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {// this happens when not swiping/normal click select, we will open aItemView
            // The setting is read before the ad branch so ItemOpenAdListener gets the same value
            // this tap saw.
            SharedPreferences sharedPref = listView.getSharedPreferences(listView.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            String showImportant = sharedPref.getString("showImportantList", "Yes");
            final Main application = (Main) listView.getApplication();
            final InterstitialAd interstitial = application.getInterstitialAd();
            // The ad path runs only when isAdsEnabled() is false and isLoaded() on the ad returns true.
            // Otherwise the item opens right away.
            if (!application.isAdsEnabled() && interstitial.isLoaded()) {// an ad is loaded, so display it
                interstitial.show();
                application.setAdsEnabled(true);// not to display another one
                // In this branch the item is opened by ItemOpenAdListener rather than below, using
                // the position and showImportant captured now.
                interstitial.setAdListener(new ItemOpenAdListener(this, position, showImportant));// start item after ad event completes
            } else {
                // ad event not needed, item opening code nested here to support use as a listener
                if (position == 0 && showImportant.equals("Yes")) {// the important list button
                    // Here row 0 opens the important view instead of being blocked as in the swipe
                    // cases.
                    Intent intent = new Intent(listView, aItemViewImportant.class);// start the important item view
                    listView.startActivity(intent);
                    listView.overridePendingTransition(R.anim.slideinfromright,R.anim.slideouttoleft);
                } else {
                    // Status 0 opens aItemView directly, while other statuses need
                    // reauthentication first.
                    if (listView.listItems.get(position).getStatus() == 0) {// normal item
                        Bundle bundle = new Bundle();// for when transferring between activities
                        bundle.putString("listID", listView.listItems.get(position).getListName());// passes position and note id
                        bundle.putInt("listposition", position);
                        Intent intent = new Intent(listView, aItemView.class);// start item view
                        intent.putExtras(bundle);
                        listView.startActivity(intent);
                        // The slide animation is set right after startActivity so that it applies
                        // to this transition.
                        listView.overridePendingTransition(R.anim.slideinfromright,R.anim.slideouttoleft);
                    } else {// secure item
                        // If getCurrentUser() returns null, the tap is ignored and no message is shown.
                        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                            String authMethod = FirebaseAuth.getInstance().getCurrentUser().getProviders().toString();
                            if (authMethod.equals("[password]")) {// password auth
                                LayoutInflater inflater = (LayoutInflater) listView.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View popupView = inflater.inflate(R.layout.popuppassword, (ViewGroup) listView.findViewById(R.layout.listview));  // popupView will now pull from popuppassword and do a inflate, the inflated content will be displayed in this PopupWindow instance
                                final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);// width height and if the window is focusable
                                popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// for when he keyboard displays
                                popup.setAnimationStyle(R.style.PopupAnimation);// load up the animation
                                if (Build.VERSION.SDK_INT >= 21) {
                                    popup.setElevation(24);
                                }
                                listView.findViewById(R.id.listmain).post(new ConfirmPopupShower(this, popup));// post is for the root layout to make sure it gets build before showing the popup
                                // This overwrites the listView fields as in the swipe paths, and
                                // PasswordSubmitClickListener gets position and popup.
                                listView.passwordEdit = (EditText) popupView.findViewById(R.id.editPassword);
                                listView.progressBar = (ProgressBar) popupView.findViewById(R.id.progressBar);
                                ((Button) popupView.findViewById(R.id.buttonpsok)).setOnClickListener(new PasswordSubmitClickListener(this, position, popup));
                                ((Button) popupView.findViewById(R.id.buttonpscancel)).setOnClickListener(new View.OnClickListener() {// cancel button
                                    public void onClick(View v) {
                                        popup.dismiss();
                                    }
                                });
                            } else if (authMethod.equals("[google.com]")) {// google auth
                                if (listView.canUseFingerprint()) {
                                    try {
                                        listView.createEncryptionKey();
                                    } catch (bnn.note.KeyInitException e) {
                                        e.printStackTrace();
                                    }
                                    if (listView.initCipher()) {
                                        listView.cryptoObject = new FingerprintManager.CryptoObject(listView.cipher);
                                        LayoutInflater inflater = (LayoutInflater) listView.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        final View popupView = inflater.inflate(R.layout.popupfingerprint, (ViewGroup) listView.findViewById(R.layout.listview));  // popupView will now pull from popupfingerprint and do a inflate, the inflated content will be displayed in this PopupWindow instance
                                        final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);// width height and if the window is focusable
                                        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// for when he keyboard displays
                                        popup.setAnimationStyle(R.style.PopupAnimation);// load up the animation
                                        if (Build.VERSION.SDK_INT >= 21) {
                                            popup.setElevation(24);
                                        }
                                        listView.findViewById(R.id.listmain).post(new ItemPopupShower(this, popup));// post is for the root layout to make sure it gets build before showing the popup
                                        ((Button) popupView.findViewById(R.id.buttonpscancel)).setOnClickListener(
                                                new View.OnClickListener() {// cancel button
                                                    public void onClick(View v) {
                                                        popup.dismiss();
                                                    }
                                                });
                                        // Unlike the delete swipe, FingerprintItemCallback is
                                        // given no row view.
                                        listView.fingerprintManager.authenticate(listView.cryptoObject, FingerprintPopupSignal.cancelledOnDismiss(popup), 0, new FingerprintItemCallback(this, popupView, position, popup), null);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
