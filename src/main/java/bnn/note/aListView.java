/*
 * Shows the user's note lists from the local Data.db SQLite file in a ListView and lets the user
 * add, open, edit, delete and filter them. loadLists rebuilds the shared listItems array from the
 * List table, using a sort preference and a category filter kept in SharedPreferences, and hands
 * it to a ListAdapter. The add button, the delete paths and the category dialog then change both
 * the table and that same array. Opening, editing or deleting a list whose password column is set
 * first needs re-authentication: a Firebase email/password popup, or a fingerprint popup backed by
 * an AndroidKeyStore AES key for Google sign-ins, where canUseFingerprint, createEncryptionKey and
 * initCipher must run in that order before authenticate. onCreate also reschedules background sync
 * from the subscription flags, and several actions may first show an interstitial ad and run later
 * from its close callback.
 */
package bnn.note;

import android.Manifest;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * The handlers depend on state that onCreate sets up last: loadLists opens listDatabase and builds
 * listAdapter, and the add button, the delete paths and the category dialog all use those fields.
 * None of them can do their work before loadLists has run once.
 */
public class aListView extends AppCompatActivity {
    private ListView listView;
    private EditText addListEdit;
    private ImageButton addListButton;

    /**
     * Assigned only inside the password OK handlers, just before re-authentication starts, so it
     * stays null until a password popup is first submitted.
     */
    FirebaseAuth auth;
    /**
     * passwordEdit and progressBar are reassigned each time a password popup is built. Every OK
     * listener reads these fields at click time, not local copies, so they always refer to the
     * views of the most recently built password popup.
     */
    EditText passwordEdit;
    ProgressBar progressBar;

    /**
     * mainLayout and tutorialLayout are looked up only when onCreate shows the tutorial overlay;
     * otherwise they stay null, and no other code here reads them.
     */
    private RelativeLayout mainLayout;
    private RelativeLayout tutorialLayout;
    private Button tutorialButton;

    private KeyguardManager keyguardManager;
    /**
     * Assigned by createEncryptionKey and read by initCipher, so initCipher only finds a loaded
     * key store after createEncryptionKey has run at least once.
     */
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    /**
     * Built by initCipher in ENCRYPT_MODE and wrapped into cryptoObject for the fingerprint
     * prompt; the prompt ties success to this cipher, and no data is encrypted with it in this
     * class.
     */
    Cipher cipher;
    /**
     * Set by canUseFingerprint on API 23 and above. The fingerprint paths call authenticate on it
     * right after canUseFingerprint returned true, which is what guarantees it is non-null there.
     */
    FingerprintManager fingerprintManager;
    FingerprintManager.CryptoObject cryptoObject;

    /**
     * Shown when there are no table rows to display. The ListView itself is set VISIBLE in every
     * branch that touches it, so only this view's visibility actually changes.
     */
    private TextView emptyView;
    /**
     * Rebuilt on every loadLists call over the same listItems object; code that edits listItems
     * directly calls notifyDataSetChanged on it so the rows follow.
     */
    private ListAdapter listAdapter;

    /**
     * Backs the adapter. When the showImportantList preference is Yes, index 0 holds an Important
     * pseudo row with status 0, so table rows start at index 1 and context-menu positions count
     * that row; with the preference off, table rows start at 0. For table rows, listName holds the
     * List uuid, text holds the list name and status holds the password column.
     */
    List<NoteItem> listItems;
    /**
     * Read from the intent extra listposition, with -1 when the extra is absent, and passed once
     * to loadLists at the end of onCreate.
     */
    private int initialPosition;

    /**
     * Created in onCreate with an EmptyBillingListener and used only by the subscribe popup to
     * start a purchase.
     */
    private BillingManager billing;

    /**
     * listDatabase and itemDatabase are separate handles on the same Data.db file; List updates go
     * through listDatabase, while Item queries and updates go through itemDatabase. onDestroy
     * closes both if they are still open.
     */
    SQLiteDatabase listDatabase;
    SQLiteDatabase itemDatabase;
    /**
     * Holds the List query from loadLists, but the delete paths reassign it to an Item query on
     * itemDatabase. loadLists closes whatever cursor it holds before requerying, and onDestroy
     * closes the last one.
     */
    Cursor listCursor;
    /**
     * Holds the query behind the category dialog; it is only assigned there and closed in
     * onDestroy.
     */
    Cursor categoryCursor;

    /**
     * SQL fragment appended to the loadLists selection, either empty or of the form " AND category
     * LIKE '%name%'". onCreate restores it from the Category preference and the category dialog
     * rewrites it, so any new value must keep the leading space and AND to join the status
     * condition.
     */
    private String categoryFilter = "";

    /**
     * Fixed width, with year, month, day, hour, minute and second in that order and zero-padded,
     * so the stored strings sort in time order when compared as text; loadLists relies on this
     * when it orders by createdate or updatedate.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Created with the activity and installed as the list's touch listener in onCreate.
     */
    SwipeDetector touchListener = new SwipeDetector();


    /**
     * Removes the list shown at position in listItems and slides its row view out. A list with at
     * least one Item row gets status 13 on the list and on each of its items; a list with no items
     * gets status 14. Neither value is among the 1, 11 and 12 that loadLists reads, so in both
     * cases the list is gone after the next reload. Called from the Delete menu entry for lists
     * whose status is not 1; the two authenticated delete paths repeat this body inline, so a
     * change here must be copied to both.
     */
    final void deleteListAt(final int position, final View button) {
        // Opens a new handle on each call and stores it in itemDatabase, replacing whatever handle
        // the field held before.
        itemDatabase = openOrCreateDatabase("Data.db", MODE_PRIVATE, null);
        // Item rows link to their list through listid, which holds the list's uuid taken from
        // getListName(); only the row count of this query is used.
        listCursor = itemDatabase.query("Item", null, "listid = ?", new String[] {String.valueOf(listItems.get(position).getListName())}, null, null, "createdate DESC");

        // Lists that still hold items go to the trash (13), empty lists are deleted outright (14)
        if (listCursor.getCount() > 0) {
            ContentValues newListValues = new ContentValues();
            newListValues.put("status", 13);
            listDatabase.update("List", newListValues, "uuid = ?", new String[] {String.valueOf(listItems.get(position).getListName())});

            Toast.makeText(getApplicationContext(), getResources().getString(R.string.deleteditemsmovedtotrash), Toast.LENGTH_SHORT).show();

            itemDatabase = openOrCreateDatabase("Data.db", MODE_PRIVATE, null);
            // A second query over the same items supplies each item's uuid, so every item row is
            // updated to status 13 one at a time by its own uuid.
            Cursor itemCursor = itemDatabase.query("Item", null, "listid = ?", new String[] {String.valueOf(listItems.get(position).getListName())}, null, null, "createdate DESC");

            // moveToFirst returns false on an empty result, so the loop body never runs on zero
            // rows; the surrounding getCount check already guarantees at least one row here.
            if (itemCursor.moveToFirst()) {
                do {
                    ContentValues newItemsValues = new ContentValues();
                    newItemsValues.put("status", 13);
                    itemDatabase.update("Item", newItemsValues, "uuid = ?", new String[] {String.valueOf(itemCursor.getString(itemCursor.getColumnIndex("uuid")))});
                } while (itemCursor.moveToNext());
            }
            itemCursor.close();
        } else {
            ContentValues newListValues = new ContentValues();
            newListValues.put("status", 14);
            listDatabase.update("List", newListValues, "uuid = ?", new String[] {String.valueOf(listItems.get(position).getListName())});

            Toast.makeText(getApplicationContext(), getResources().getString(R.string.listpermdeleted), Toast.LENGTH_SHORT).show();
        }

        // onAnimationEnd does not change the list directly; it posts the removal to the main
        // thread's queue, so the adapter update runs after the animation callback has returned.
        final Animation.AnimationListener listAnimationListener = new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        listItems.remove(position);
                        listAdapter.notifyDataSetChanged();

                        // While the Important row is enabled the list can never shrink to size 0
                        // here, because that row stays at index 0; the empty view therefore only
                        // appears from this path when the preference is off.
                        if (listItems.size() == 0) {
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        };
        // The animation runs on the row view passed in, which for the Delete menu entry is the row
        // the context menu was opened on.
        final Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.slideouttorightitem);
        outAnimation.setAnimationListener(listAnimationListener);
        button.startAnimation(outAnimation);

        Handler handler = new Handler();

        // Runs 2000 ms after the animation starts. Animation.cancel ends an animation that is
        // still running, which fires its end callback and so still removes the row; if the
        // animation already ended, nothing further happens.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT > 7) {
                    outAnimation.cancel();
                }
            }
        }, 2000);
    }


    /**
     * Generates an AES key in the AndroidKeyStore under a fixed alias, for encryption and
     * decryption with CBC mode and PKCS7 padding, usable only after the user authenticates. It
     * also assigns the keyStore and keyGenerator fields, and initCipher reads keyStore, so this
     * must run first. Each checked failure from the key store or generator is printed and rethrown
     * wrapped in KeyInitException; the callers here only print it and then call initCipher anyway.
     */
    final void createEncryptionKey() throws KeyInitException {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // load(null) initialises the AndroidKeyStore, which takes no input stream or password;
            // its entries cannot be read or created before this call.
            keyStore.load(null);

            // KeyGenParameterSpec exists only from API 23; the fingerprint paths reach this method
            // only after canUseFingerprint, which returns true only on API 23 and above.
            if (Build.VERSION.SDK_INT >= 23) {
                // setUserAuthenticationRequired(true) makes the key usable only after the user
                // authenticates, here through the fingerprint prompt that receives the cipher
                // inside a CryptoObject.
                keyGenerator.init(new KeyGenParameterSpec.Builder("Bananote", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes(KeyProperties.BLOCK_MODE_CBC).setUserAuthenticationRequired(true).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
            }

            // This method runs before every fingerprint prompt, so a new key is generated under
            // the same alias each time, just before initCipher looks that alias up.
            keyGenerator.generateKey();
        } catch (KeyStoreException | NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException | CertificateException | IOException exc) {
            exc.printStackTrace();

            throw new KeyInitException(exc);
        }
    }

    /**
     * Rebuilds listItems from the List table and installs a new ListAdapter. Only rows with status
     * 1, 11 or 12 are read, narrowed further by categoryFilter and ordered by the sortBy
     * preference. position is the row to mark and scroll to, counted in listItems including the
     * Important row, and -1 means none. Called from onCreate with the intent position, and with -1
     * after a category change and from onResume.
     */
    private void loadLists(final int position) {
        ArrayAdapter<String> arrayAdapterLine = new ArrayAdapter<>(this, R.layout.listrow);

        // Cleared in place rather than replaced, so listItems stays the same object for the whole
        // life of the activity.
        listItems.clear();
        // The previous cursor and database handle are closed before reopening, so repeated reloads
        // do not keep extra handles on Data.db open; on the first call both are still null and are
        // skipped.
        if (listCursor != null) listCursor.close();
        if (listDatabase != null) listDatabase.close();
        listDatabase = openOrCreateDatabase("Data.db", MODE_PRIVATE, null);

        SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        // Defaults to NewestFirst when the preference is unset. An unrecognised value reaches the
        // final else and sorts by createdate ascending, exactly like OldestFirst.
        String sortBy = sp.getString("sortBy", "NewestFirst");

        if (sortBy.toString().equals("OldestFirst")) {
            // The branches differ only in ORDER BY. The selection is the status group with
            // categoryFilter appended, for example "(status = ? OR status = ? OR status = ?) AND
            // category LIKE '%Work%'" after choosing Work; the parentheses keep the three ORs
            // together so the AND applies to all of them.
            listCursor = listDatabase.query("List", null, "(status = ? OR status = ? OR status = ?)" + categoryFilter, new String[] {"1", "11", "12"}, null, null, "createdate");
        } else if (sortBy.toString().equals("NewestFirst")) {
            listCursor = listDatabase.query("List", null, "(status = ? OR status = ? OR status = ?)" + categoryFilter, new String[] {"1", "11", "12"}, null, null, "createdate DESC");
        } else if (sortBy.toString().equals("LastChanged")) {
            listCursor = listDatabase.query("List", null, "(status = ? OR status = ? OR status = ?)" + categoryFilter, new String[] {"1", "11", "12"}, null, null, "updatedate DESC");
        } else if (sortBy.toString().equals("DescriptionAsc")) {
            // COLLATE NOCASE compares names without regard to ASCII letter case, so apple sorts
            // before Banana here even though an uppercase B has a lower character code than a
            // lowercase a.
            listCursor = listDatabase.query("List", null, "(status = ? OR status = ? OR status = ?)" + categoryFilter, new String[] {"1", "11", "12"}, null, null, "list COLLATE NOCASE ASC");
        } else if (sortBy.toString().equals("DescriptionDesc")) {
            listCursor = listDatabase.query("List", null, "(status = ? OR status = ? OR status = ?)" + categoryFilter, new String[] {"1", "11", "12"}, null, null, "list COLLATE NOCASE DESC");
        } else {
            listCursor = listDatabase.query("List", null, "(status = ? OR status = ? OR status = ?)" + categoryFilter, new String[] {"1", "11", "12"}, null, null, "createdate");
        }

        // The Important pseudo row is inserted before any table rows are read, so when enabled it
        // always sits at index 0.
        String showImpList = sp.getString("showImportantList", "Yes");
        if (showImpList.equals("Yes")) {
            NoteItem item0 = new NoteItem();
            // Its listName is the literal Important rather than a uuid. View, Edit and Delete all
            // check position 0 together with this preference before using listName, so this value
            // never reaches an Item query from the context menu.
            item0.setListName("Important");
            item0.setText("Important");
            item0.setStatus(0);

            listItems.add(0, item0);
        }

        if (listCursor.moveToFirst()) {
            do {
                NoteItem item = new NoteItem();
                // The uuid column becomes listName; every later Item query and List update in this
                // class selects by this value.
                item.setListName(listCursor.getString(listCursor.getColumnIndex("uuid")));
                item.setText(listCursor.getString(listCursor.getColumnIndex("list")));
                // The password column becomes the item's status: in View and Edit, 0 opens without
                // authentication and any other value needs re-authentication, while Delete asks
                // for authentication only when it is exactly 1.
                item.setStatus(listCursor.getInt(listCursor.getColumnIndex("password")));

                listItems.add(item);
                arrayAdapterLine.add(listCursor.getString(listCursor.getColumnIndex("list")));
            } while (listCursor.moveToNext());

            // emptyView is hidden only when at least one table row was read. With the Important
            // row enabled but no table rows, the else branch still shows emptyView beneath that
            // single row.
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else
        {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }

        // A new adapter is built on every reload over the same listItems, with the theme value
        // taken from the application object.
        listAdapter = new ListAdapter(this, listItems, true, ((Main) getApplication()).getTheme());
        listView.setAdapter(listAdapter);

        // With LastChanged sorting, the marking and scrolling are skipped entirely; for every
        // other sort order the row at position is marked with setImportant(1) and then scrolled
        // to.
        if (!sortBy.toString().equals("LastChanged")) {
            if (position >= 0) {
                listItems.get(position).setImportant(1);
            }

            // setSelection is posted so it runs after the current work on the main thread, once
            // the new adapter has been attached; it is posted even when position is -1.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(position);
                }
            });
        }
    }

    /**
     * Builds an AES/CBC/PKCS7Padding cipher and initialises it for encryption with the key that
     * createEncryptionKey stored under the same alias. Returns false only when the key has been
     * permanently invalidated, and the callers then show no popup at all. Every other failure is
     * rethrown as a RuntimeException, which propagates out of the menu handler that called it.
     */
    public boolean initCipher() {
        try {
            // The transformation is assembled from the same KeyProperties constants used when the
            // key was generated; the block mode and padding must match the key's allowed values or
            // cipher.init fails.
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException exc) {
            throw new RuntimeException("Failed to get Cipher", exc);
        }

        try {
            // Reloading the key store makes the key generated just before visible to getKey.
            keyStore.load(null);

            // The password argument is null because AndroidKeyStore entries have no key password.
            SecretKey key = (SecretKey) keyStore.getKey("Bananote", null);
            // For a key that requires authentication on each use, init succeeds here; the key only
            // becomes usable for encrypt calls after the fingerprint prompt succeeds with this
            // cipher.
            cipher.init(Cipher.ENCRYPT_MODE, key);

            return true;
        } catch (KeyPermanentlyInvalidatedException exc) {
            return false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | NoSuchAlgorithmException | InvalidKeyException exc) {
            throw new RuntimeException("Failed to init Cipher", exc);
        }
    }

    /**
     * Returns true only on API 23 and above when fingerprint hardware is present, USE_FINGERPRINT
     * is granted, at least one fingerprint is enrolled and the lock screen is secure. Each later
     * check can only clear the flag, so any one failure gives false. It also sets keyguardManager
     * and fingerprintManager, which the fingerprint paths use afterwards; on older versions both
     * stay null and the result is false.
     */
    public boolean canUseFingerprint() {
        boolean isCapable = false;

        if (Build.VERSION.SDK_INT >= 23) {
            keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

            isCapable = fingerprintManager.isHardwareDetected();

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                isCapable = false;
            }

            if (!fingerprintManager.hasEnrolledFingerprints()) {
                isCapable = false;
            }

            if (!keyguardManager.isKeyguardSecure()) {
                isCapable = false;
            }
        }

        return isCapable;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the View, Edit and Delete entries from onCreateContextMenu, matching them by title
     * text rather than by item id. info.position indexes listItems directly, Important row
     * included. View and Edit may first show an interstitial and then run from its close callback;
     * Delete never does. For a list with a password, the signed-in user must re-authenticate, by
     * password for password accounts or by fingerprint for Google accounts; a signed-out user or
     * any other provider gets no action. Returns true in every case.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        // Carries the adapter position and the row view; both are captured by the callbacks below
        // and read only when the ad, the sign-in or the fingerprint prompt completes.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // The titles are compared against the same string resources used to build the menu, so
        // both sides follow the device language together.
        if (item.getTitle().equals(getResources().getString(R.string.action_view))) {
            Main app = (Main) getApplication();
            final InterstitialAd mInterstitialAd = app.getInterstitialAd();

            // When the app flag is false and isLoaded() is true, show() is called, the flag is set to true,
            // and the action runs later from the AdListener's onAdClosed() callback instead of now. Because
            // the flag is set first, the next menu action takes the direct branch. The callback
            // body repeats the direct branch below, so a change to one must be made in the other.
            if (!app.isAdsEnabled() && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                app.setAdsEnabled(true);

                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // The preference is read again at the moment the ad closes, not when the
                        // menu entry was chosen.
                        SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
                        String showImpList = sp.getString("showImportantList", "Yes");

                        // Position 0 is the Important pseudo row only while showImportantList is
                        // Yes; with it off, position 0 is a table row and falls through to the
                        // status check.
                        if (info.position == 0 && showImpList.equals("Yes")) {
                            // The Important screen is started with no extras, since it does not
                            // belong to a single list uuid.
                            Intent i = new Intent(aListView.this, aItemViewImportant.class);
                            startActivity(i);

                            overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                        } else {
                            // Status 0 means no password, so the list opens at once with its uuid
                            // as listID and its index as listposition.
                            if (listItems.get(info.position).getStatus() == 0) {
                                Bundle b = new Bundle();
                                b.putString("listID", listItems.get(info.position).getListName());
                                // This activity reads the same listposition extra from its own
                                // intent to choose the row it marks and scrolls to.
                                b.putInt("listposition", info.position);

                                Intent i = new Intent(aListView.this, aItemView.class);
                                i.putExtras(b);
                                startActivity(i);

                                // overridePendingTransition applies to the activity launch it
                                // directly follows, so it must stay right after startActivity.
                                overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                            } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                // The provider text must equal "[password]" or "[google.com]"
                                // exactly, brackets included. Any other value leaves the list
                                // closed.
                                String providerID = FirebaseAuth.getInstance().getCurrentUser().getProviders().toString();

                                if (providerID.equals("[password]")) {
                                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                    final View layout = inflater.inflate(R.layout.popuppassword, (ViewGroup) findViewById(R.layout.listview));
                                    // -2 is the value of WRAP_CONTENT, so the popup sizes to its
                                    // layout; focusable true lets the password field take keyboard
                                    // input.
                                    final PopupWindow pwindo = new PopupWindow(layout, -2, -2, true);

                                    // ADJUST_RESIZE lets the popup resize when the soft keyboard
                                    // opens instead of being covered by it.
                                    pwindo.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                    pwindo.setAnimationStyle(R.style.PopupAnimation);

                                    // setElevation exists only from Lollipop, so older versions
                                    // show the popup without a shadow.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        pwindo.setElevation(24);
                                    }

                                    // Showing is posted to the root view so it happens once that
                                    // view is attached, since showAtLocation needs the view's
                                    // window token.
                                    findViewById(R.id.listmain).post(new Runnable() {
                                        public void run() {
                                            pwindo.showAtLocation((View) findViewById(R.id.listmain), Gravity.CENTER, 0, 0);
                                            pwindo.update();
                                        }
                                    });

                                    passwordEdit = (EditText) layout.findViewById(R.id.editPassword);
                                    progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);

                                    Button okButton = (Button) layout.findViewById(R.id.buttonpsok);
                                    okButton.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            // Only an exactly empty string is rejected here; a
                                            // password made of spaces is still sent to sign-in.
                                            if (!passwordEdit.getText().toString().equals("")) {
                                                progressBar.setVisibility(View.VISIBLE);

                                                auth = FirebaseAuth.getInstance();
                                                // The user's getEmail() value and the typed password go to
                                                // auth.f. The listener is bound to this activity, so
                                                // it is dropped if the activity stops before
                                                // completion.
                                                auth.signInWithEmailAndPassword(FirebaseAuth.getInstance().getCurrentUser().getEmail().toString(), passwordEdit.getText().toString())
                                                        .addOnCompleteListener(aListView.this, new OnCompleteListener<Object>() {
                                                            @Override
                                                            public void onComplete(Task<Object> task) {
                                                                // When isSuccessful() is true the next screen opens and the
                                                                // popup closes. Otherwise the popup stays open for
                                                                // another try. The progress bar is hidden in both
                                                                // cases.
                                                                if (task.isSuccessful()) {
                                                                    // The extras match the direct branch exactly, so
                                                                    // aItemView receives the same data whether or not
                                                                    // re-authentication happened.
                                                                    Bundle b = new Bundle();
                                                                    b.putString("listID", listItems.get(info.position).getListName());
                                                                    b.putInt("listposition", info.position);

                                                                    Intent i = new Intent(aListView.this, aItemView.class);
                                                                    i.putExtras(b);
                                                                    startActivity(i);

                                                                    overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);

                                                                    pwindo.dismiss();
                                                                } else {
                                                                    // The two strings are joined with no separator, so
                                                                    // any space between them must be part of the
                                                                    // resources.
                                                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.passwordinvalid) + getResources().getString(R.string.pleasetryagain), Toast.LENGTH_SHORT).show();
                                                                }

                                                                progressBar.setVisibility(View.GONE);
                                                            }
                                                        });
                                            } else {
                                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.passwordblank), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });

                                    // Cancel only closes the popup; no sign-in is started and the
                                    // list stays closed.
                                    Button cancelButton = (Button) layout.findViewById(R.id.buttonpscancel);
                                    cancelButton.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v)
                                        {
                                            pwindo.dismiss();
                                        }
                                    });

                                } else if (providerID.equals("[google.com]")) {
                                    // canUseFingerprint must run first because it sets
                                    // fingerprintManager, which authenticate uses below; when it
                                    // returns false nothing is shown and the list stays closed.
                                    if (canUseFingerprint()) {
                                        try {
                                            // A key failure is only printed; initCipher still runs
                                            // and then uses whatever key, if any, is stored under
                                            // the alias.
                                            createEncryptionKey();
                                        } catch (KeyInitException exc) {
                                            exc.printStackTrace();
                                        }

                                        // When the key has been invalidated, initCipher returns
                                        // false and no popup appears.
                                        if (initCipher()) {
                                            cryptoObject = new FingerprintManager.CryptoObject(cipher);

                                            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                            final View popupview = inflater.inflate(R.layout.popupfingerprint, (ViewGroup) findViewById(R.layout.listview));
                                            // Sized by WRAP_CONTENT like the password popup; this
                                            // layout has status text, an image and a cancel
                                            // button, but no text field.
                                            final PopupWindow pwindo = new PopupWindow(popupview, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                                            pwindo.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                            pwindo.setAnimationStyle(R.style.PopupAnimation);

                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                pwindo.setElevation(24);
                                            }

                                            findViewById(R.id.listmain).post(new Runnable() {
                                                public void run() {
                                                    pwindo.showAtLocation((View) findViewById(R.id.listmain), Gravity.CENTER, 0, 0);
                                                    pwindo.update();
                                                }
                                            });

                                            Button cancelButton = (Button) popupview.findViewById(R.id.buttonpscancel);
                                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View v)
                                                {
                                                    pwindo.dismiss();
                                                }
                                            });

                                            // Flags 0 and a null handler give default behaviour
                                            // with callbacks delivered on the main thread, so the
                                            // popup views can be changed directly in them. The
                                            // cancellation signal comes from
                                            // FingerprintPopupSignal.cancelledOnDismiss(pwindo).
                                            fingerprintManager.authenticate(cryptoObject, FingerprintPopupSignal.cancelledOnDismiss(pwindo), 0, new FingerprintManager.AuthenticationCallback() {
                                                @Override
                                                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                                                    super.onAuthenticationError(errMsgId, errString);

                                                    TextView fpText = (TextView) popupview.findViewById(R.id.textfingerprint);
                                                    fpText.setText(getResources().getString(R.string.fingerprintfailed));

                                                    ImageView fpImage = (ImageView) popupview.findViewById(R.id.imagefingerprint);
                                                    fpImage.setImageResource(R.drawable.fingerprintred);
                                                }

                                                @Override
                                                public void onAuthenticationFailed() {
                                                    super.onAuthenticationFailed();

                                                    TextView fpText = (TextView) popupview.findViewById(R.id.textfingerprint);
                                                    fpText.setText(getResources().getString(R.string.fingerprintfailed));

                                                    ImageView fpImage = (ImageView) popupview.findViewById(R.id.imagefingerprint);
                                                    fpImage.setImageResource(R.drawable.fingerprintred);
                                                }

                                                @Override
                                                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                                                    super.onAuthenticationHelp(helpMsgId, helpString);

                                                    TextView fpText = (TextView) popupview.findViewById(R.id.textfingerprint);
                                                    fpText.setText(getResources().getString(R.string.fingerprintfailed));

                                                    ImageView fpImage = (ImageView) popupview.findViewById(R.id.imagefingerprint);
                                                    fpImage.setImageResource(R.drawable.fingerprintred);
                                                }

                                                @Override
                                                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                                                    super.onAuthenticationSucceeded(result);

                                                    TextView fpText = (TextView) popupview.findViewById(R.id.textfingerprint);
                                                    fpText.setText(getResources().getString(R.string.fingerprintpassed));

                                                    ImageView fpImage = (ImageView) popupview.findViewById(R.id.imagefingerprint);
                                                    fpImage.setImageResource(R.drawable.fingerprintgreen);

                                                    Handler h = new Handler();
                                                    h.postDelayed(new Runnable() {
                                                        public void run() {
                                                            Bundle b = new Bundle();
                                                            b.putString("listID", listItems.get(info.position).getListName());
                                                            b.putInt("listposition", info.position);

                                                            Intent i = new Intent(aListView.this, aItemView.class);
                                                            i.putExtras(b);
                                                            startActivity(i);

                                                            overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);

                                                            pwindo.dismiss();
                                                        }
                                                    }, 500L);
                                                }
                                            }, null);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            } else {
                // Runs when the ad flag is already true or no interstitial is loaded; same
                // decisions as the ad callback, but made at once and using this activity as the
                // Intent context.
                SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
                String showImpList = sp.getString("showImportantList", "Yes");

                if (info.position == 0 && showImpList.equals("Yes")) {
                    Intent i = new Intent(this, aItemViewImportant.class);
                    startActivity(i);

                    overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                } else {
                    // As in the ad callback, status 0 opens the list at once with listID and
                    // listposition extras.
                    if (listItems.get(info.position).getStatus() == 0) {
                        Bundle b = new Bundle();
                        b.putString("listID", listItems.get(info.position).getListName());
                        b.putInt("listposition", info.position);

                        Intent i = new Intent(this, aItemView.class);
                        i.putExtras(b);
                        startActivity(i);

                        overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                    } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        // getProviders() renders as a bracketed list, so a user linked to both
                        // providers yields "[password, google.com]", matches neither literal and
                        // gets no prompt.
                        String providerID = FirebaseAuth.getInstance().getCurrentUser().getProviders().toString();

                        if (providerID.equals("[password]")) {
                            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                            final View layout = inflater.inflate(R.layout.popuppassword, (ViewGroup) findViewById(R.layout.listview));
                            // Same popup setup as in the ad callback; changes to the password flow
                            // must be made in every copy.
                            final PopupWindow pwindo = new PopupWindow(layout, -2, -2, true);

                            pwindo.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            pwindo.setAnimationStyle(R.style.PopupAnimation);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                pwindo.setElevation(24);
                            }

                            findViewById(R.id.listmain).post(new Runnable() {
                                public void run() {
                                    pwindo.showAtLocation((View) findViewById(R.id.listmain), Gravity.CENTER, 0, 0);
                                    pwindo.update();
                                }
                            });

                            passwordEdit = (EditText) layout.findViewById(R.id.editPassword);
                            progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);

                            Button okButton = (Button) layout.findViewById(R.id.buttonpsok);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // An empty password shows the blank-password toast and keeps
                                    // the popup open with no sign-in attempt.
                                    if (!passwordEdit.getText().toString().equals("")) {
                                        progressBar.setVisibility(View.VISIBLE);

                                        auth = FirebaseAuth.getInstance();
                                        // The email comes from the current user, so
                                        // re-authentication always targets the account that is
                                        // already signed in.
                                        auth.signInWithEmailAndPassword(FirebaseAuth.getInstance().getCurrentUser().getEmail().toString(), passwordEdit.getText().toString())
                                                .addOnCompleteListener(aListView.this, new OnCompleteListener<Object>() {
                                                    @Override
                                                    public void onComplete(Task<Object> task) {
                                                        // On success the item view opens with the same
                                                        // extras as the direct branch and the popup closes;
                                                        // on failure the popup stays open with the typed
                                                        // text.
                                                        if (task.isSuccessful()) {
                                                            Bundle b = new Bundle();
                                                            b.putString("listID", listItems.get(info.position).getListName());
                                                            b.putInt("listposition", info.position);

                                                            Intent i = new Intent(aListView.this, aItemView.class);
                                                            i.putExtras(b);
                                                            startActivity(i);

                                                            overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);

                                                            pwindo.dismiss();
                                                        } else {
                                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.passwordinvalid) + getResources().getString(R.string.pleasetryagain), Toast.LENGTH_SHORT).show();
                                                        }

                                                        progressBar.setVisibility(View.GONE);
                                                    }
                                                });
                                    } else {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.passwordblank), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                            Button cancelButton = (Button) layout.findViewById(R.id.buttonpscancel);
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v)
                                {
                                    pwindo.dismiss();
                                }
                            });

                        } else if (providerID.equals("[google.com]")) {
                            // The fingerprint path needs canUseFingerprint true, then a new key,
                            // then a cipher; any step that fails leaves the list closed with no
                            // popup.
                            if (canUseFingerprint()) {
                                try {
                                    createEncryptionKey();
                                } catch (KeyInitException exc) {
                                    exc.printStackTrace();
                                }

                                if (initCipher()) {
                                    cryptoObject = new FingerprintManager.CryptoObject(cipher);

                                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                    final View popupview = inflater.inflate(R.layout.popupfingerprint, (ViewGroup) findViewById(R.layout.listview));
                                    final PopupWindow pwindo = new PopupWindow(popupview, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                                    pwindo.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                    pwindo.setAnimationStyle(R.style.PopupAnimation);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        pwindo.setElevation(24);
                                    }

                                    findViewById(R.id.listmain).post(new Runnable() {
                                        public void run() {
                                            pwindo.showAtLocation((View) findViewById(R.id.listmain), Gravity.CENTER, 0, 0);
                                            pwindo.update();
                                        }
                                    });

                                    Button cancelButton = (Button) popupview.findViewById(R.id.buttonpscancel);
                                    cancelButton.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v)
                                        {
                                            pwindo.dismiss();
                                        }
                                    });

                                    // Same callback set as the ad path: only a success changes the
                                    // outcome, any other callback only updates the popup text and
                                    // image.
                                    fingerprintManager.authenticate(cryptoObject, FingerprintPopupSignal.cancelledOnDismiss(pwindo), 0, new FingerprintManager.AuthenticationCallback() {
                                        @Override
                                        public void onAuthenticationError(int errMsgId, CharSequence errString) {
                                            super.onAuthenticationError(errMsgId, errString);

                                            TextView fpText = (TextView) popupview.findViewById(R.id.textfingerprint);
                                            fpText.setText(getResources().getString(R.string.fingerprintfailed));

                                            ImageView fpImage = (ImageView) popupview.findViewById(R.id.imagefingerprint);
                                            fpImage.setImageResource(R.drawable.fingerprintred);
                                        }

                                        @Override
                                        public void onAuthenticationFailed() {
                                            super.onAuthenticationFailed();

                                            TextView fpText = (TextView) popupview.findViewById(R.id.textfingerprint);
                                            fpText.setText(getResources().getString(R.string.fingerprintfailed));

                                            ImageView fpImage = (ImageView) popupview.findViewById(R.id.imagefingerprint);
                                            fpImage.setImageResource(R.drawable.fingerprintred);
                                        }

                                        @Override
                                        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                                            super.onAuthenticationHelp(helpMsgId, helpString);

                                            TextView fpText = (TextView) popupview.findViewById(R.id.textfingerprint);
                                            fpText.setText(getResources().getString(R.string.fingerprintfailed));

                                            ImageView fpImage = (ImageView) popupview.findViewById(R.id.imagefingerprint);
                                            fpImage.setImageResource(R.drawable.fingerprintred);
                                        }

                                        @Override
                                        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                                            super.onAuthenticationSucceeded(result);

                                            TextView fpText = (TextView) popupview.findViewById(R.id.textfingerprint);
                                            fpText.setText(getResources().getString(R.string.fingerprintpassed));

                                            ImageView fpImage = (ImageView) popupview.findViewById(R.id.imagefingerprint);
                                            fpImage.setImageResource(R.drawable.fingerprintgreen);

                                            Handler h = new Handler();
                                            // The 500 ms delay leaves the green state visible
                                            // before the next screen opens.
                                            h.postDelayed(new Runnable() {
                                                public void run() {
                                                    Bundle b = new Bundle();
                                                    b.putString("listID", listItems.get(info.position).getListName());
                                                    b.putInt("listposition", info.position);

                                                    Intent i = new Intent(aListView.this, aItemView.class);
                                                    i.putExtras(b);
                                                    startActivity(i);

                                                    overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);

                                                    pwindo.dismiss();
                                                }
                                            }, 500L);
                                        }
                                    }, null);
                                }
                            }
                        }
                    }
                }
            }

            // The event is sent once per View selection, right after the action starts, whether
            // the action ran at once, was deferred behind the ad, or opened nothing.
            Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-XXXXXXXX-X");
            tracker.setScreenName("aListView");

            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
            event.setCategory("UI");
            event.setAction("Context Menu");
            event.setLabel("Copy to clipboard");

            tracker.send(event.build());
        } else if (item.getTitle().equals(getResources().getString(R.string.action_edit))) {
            Main app = (Main) getApplication();
            final InterstitialAd mInterstitialAd = app.getInterstitialAd();

            if (!app.isAdsEnabled() && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                app.setAdsEnabled(true);

                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
                        String showImpList = sp.getString("showImportantList", "Yes");

                        if (info.position == 0 && showImpList.equals("Yes")) {
                            // The Important pseudo row has no List table entry, so there is
                            // nothing to edit and only a toast is shown.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.importantlistlimitations), Toast.LENGTH_SHORT).show();
                        } else {
                            if (listItems.get(info.position).getStatus() == 0) {
                                Bundle b = new Bundle();
                                // aListEdit receives the list's uuid under the uuid key; the View
                                // paths use listID for the same value.
                                b.putString("uuid", listItems.get(info.position).getListName());
                                b.putInt("listposition", info.position);

                                Intent i = new Intent(aListView.this, aListEdit.class);
                                i.putExtras(b);
                                startActivity(i);
                            } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                // Same provider check as View: only the exact strings "[password]"
                                // and "[google.com]" lead to a prompt.
                                String providerID = FirebaseAuth.getInstance().getCurrentUser().getProviders().toString();

                                if (providerID.equals("[password]")) {
                                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                    final View layout = inflater.inflate(R.layout.popuppassword, (ViewGroup) findViewById(R.layout.listview));
                                    final PopupWindow pwindo = new PopupWindow(layout, -2, -2, true);

                                    pwindo.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                    pwindo.setAnimationStyle(R.style.PopupAnimation);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        pwindo.setElevation(24);
                                    }

                                    findViewById(R.id.listmain).post(new Runnable() {
                                        public void run() {
                                            pwindo.showAtLocation((View) findViewById(R.id.listmain), Gravity.CENTER, 0, 0);
                                            pwindo.update();
                                        }
                                    });

                                    passwordEdit = (EditText) layout.findViewById(R.id.editPassword);
                                    progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);

                                    Button okButton = (Button) layout.findViewById(R.id.buttonpsok);
                                    okButton.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            if (!passwordEdit.getText().toString().equals("")) {
                                                progressBar.setVisibility(View.VISIBLE);

                                                auth = FirebaseAuth.getInstance();
                                                // Same re-authentication as View; only the target
                                                // screen and its extras differ on success.
                                                auth.signInWithEmailAndPassword(FirebaseAuth.getInstance().getCurrentUser().getEmail().toString(), passwordEdit.getText().toString())
                                                        .addOnCompleteListener(aListView.this, new OnCompleteListener<Object>() {
                                                            @Override
                                                            public void onComplete(Task<Object> task) {
                                                                if (task.isSuccessful()) {
                                                                    Bundle b = new Bundle();
                                                                    b.putString("uuid", listItems.get(info.position).getListName());
                                                                    b.putInt("listposition", info.position);

                                                                    Intent i = new Intent(aListView.this, aListEdit.class);
                                                                    i.putExtras(b);
                                                                    startActivity(i);

                                                                    pwindo.dismiss();
                                                                } else {
                                                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.passwordinvalid) + getResources().getString(R.string.pleasetryagain), Toast.LENGTH_SHORT).show();
                                                                }

                                                                progressBar.setVisibility(View.GONE);
                                                            }
                                                        });
                                            } else {
                                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.passwordblank), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });

                                    Button cancelButton = (Button) layout.findViewById(R.id.buttonpscancel);
                                    cancelButton.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v)
                                        {
                                            pwindo.dismiss();
                                        }
                                    });

                                } else if (providerID.equals("[google.com]")) {
                                    // Same fingerprint setup as View: canUseFingerprint,
                                    // createEncryptionKey and initCipher in that order, and a
                                    // false result at either check means no popup.
                                    if (canUseFingerprint()) {
                                        try {
                                            createEncryptionKey();
                                        } catch (KeyInitException exc) {
                                            exc.printStackTrace();
                                        }

                                        if (initCipher()) {
                                            cryptoObject = new FingerprintManager.CryptoObject(cipher);

                                            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                            final View popupview = inflater.inflate(R.layout.popupfingerprint, (ViewGroup) findViewById(R.layout.listview));
                                            final PopupWindow pwindo = new PopupWindow(popupview, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                                            pwindo.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                            pwindo.setAnimationStyle(R.style.PopupAnimation);

                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                pwindo.setElevation(24);
                                            }

                                            findViewById(R.id.listmain).post(new Runnable() {
                                                public void run() {
                                                    pwindo.showAtLocation((View) findViewById(R.id.listmain), Gravity.CENTER, 0, 0);
                                                    pwindo.update();
                                                }
                                            });

                                            Button cancelButton = (Button) popupview.findViewById(R.id.buttonpscancel);
                                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View v)
                                                {
                                                    pwindo.dismiss();
                                                }
                                            });

                                            // Same callback handling as the View fingerprint path;
                                            // on success the edit screen opens after 500 ms.
                                            fingerprintManager.authenticate(cryptoObject, FingerprintPopupSignal.cancelledOnDismiss(pwindo), 0, new FingerprintManager.AuthenticationCallback() {
                                                @Override
                                                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                                                    super.onAuthenticationError(errMsgId, errString);

                                                    TextView fpText = (TextView) popupview.findViewById(R.id.textfingerprint);
                                                    fpText.setText(getResources().getString(R.string.fingerprintfailed));

                                                    ImageView fpImage = (ImageView) popupview.findViewById(R.id.imagefingerprint);
                                                    fpImage.setImageResource(R.drawable.fingerprintred);
                                                }

                                                @Override
                                                public void onAuthenticationFailed() {
                                                    super.onAuthenticationFailed();

                                                    TextView fpText = (TextView) popupview.findViewById(R.id.textfingerprint);
                                                    fpText.setText(getResources().getString(R.string.fingerprintfailed));

                                                    ImageView fpImage = (ImageView) popupview.findViewById(R.id.imagefingerprint);
                                                    fpImage.setImageResource(R.drawable.fingerprintred);
                                                }

                                                @Override
                                                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                                                    super.onAuthenticationHelp(helpMsgId, helpString);

                                                    TextView fpText = (TextView) popupview.findViewById(R.id.textfingerprint);
                                                    fpText.setText(getResources().getString(R.string.fingerprintfailed));

                                                    ImageView fpImage = (ImageView) popupview.findViewById(R.id.imagefingerprint);
                                                    fpImage.setImageResource(R.drawable.fingerprintred);
                                                }

                                                @Override
                                                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                                                    super.onAuthenticationSucceeded(result);

                                                    TextView fpText = (TextView) popupview.findViewById(R.id.textfingerprint);
                                                    fpText.setText(getResources().getString(R.string.fingerprintpassed));

                                                    ImageView fpImage = (ImageView) popupview.findViewById(R.id.imagefingerprint);
                                                    fpImage.setImageResource(R.drawable.fingerprintgreen);

                                                    Handler h = new Handler();
                                                    h.postDelayed(new Runnable() {
                                                        public void run() {
                                                            Bundle b = new Bundle();
                                                            b.putString("uuid", listItems.get(info.position).getListName());
                                                            b.putInt("listposition", info.position);

                                                            Intent i = new Intent(aListView.this, aListEdit.class);
                                                            i.putExtras(b);
                                                            startActivity(i);

                                                            pwindo.dismiss();
                                                        }
                                                    }, 500L);
                                                }
                                            }, null);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            } else {
                // Direct Edit branch, taken when the ad flag is already true or no ad is loaded;
                // same decisions as the ad callback above.
                SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
                String showImpList = sp.getString("showImportantList", "Yes");

                if (info.position == 0 && showImpList.equals("Yes")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.importantlistlimitations), Toast.LENGTH_SHORT).show();
                } else {
                    // Status 0 opens the edit screen at once; any other status requires
                    // re-authentication first.
                    if (listItems.get(info.position).getStatus() == 0) {
                        Bundle b = new Bundle();
                        b.putString("uuid", listItems.get(info.position).getListName());
                        b.putInt("listposition", info.position);

                        Intent i = new Intent(this, aListEdit.class);
                        i.putExtras(b);
                        startActivity(i);
                    } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        // A signed-out user skips this block entirely, so a password-protected
                        // list cannot be edited then.
                        String providerID = FirebaseAuth.getInstance().getCurrentUser().getProviders().toString();

                        if (providerID.equals("[password]")) {
                            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                            final View layout = inflater.inflate(R.layout.popuppassword, (ViewGroup) findViewById(R.layout.listview));
                            final PopupWindow pwindo = new PopupWindow(layout, -2, -2, true);

                            pwindo.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            pwindo.setAnimationStyle(R.style.PopupAnimation);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                pwindo.setElevation(24);
                            }

                            findViewById(R.id.listmain).post(new Runnable() {
                                public void run() {
                                    pwindo.showAtLocation((View) findViewById(R.id.listmain), Gravity.CENTER, 0, 0);
                                    pwindo.update();
                                }
                            });

                            passwordEdit = (EditText) layout.findViewById(R.id.editPassword);
                            progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);

                            Button okButton = (Button) layout.findViewById(R.id.buttonpsok);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    if (!passwordEdit.getText().toString().equals("")) {
                                        progressBar.setVisibility(View.VISIBLE);

                                        auth = FirebaseAuth.getInstance();
                                        // Re-authentication with the current user's email and the
                                        // typed password; success opens aListEdit and closes the
                                        // popup.
                                        auth.signInWithEmailAndPassword(FirebaseAuth.getInstance().getCurrentUser().getEmail().toString(), passwordEdit.getText().toString())
                                                .addOnCompleteListener(aListView.this, new OnCompleteListener<Object>() {
                                                    @Override
                                                    public void onComplete(Task<Object> task) {
                                                        if (task.isSuccessful()) {
                                                            Bundle b = new Bundle();
                                                            b.putString("uuid", listItems.get(info.position).getListName());
                                                            b.putInt("listposition", info.position);

                                                            Intent i = new Intent(aListView.this, aListEdit.class);
                                                            i.putExtras(b);
                                                            startActivity(i);

                                                            pwindo.dismiss();
                                                        } else {
                                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.passwordinvalid) + getResources().getString(R.string.pleasetryagain), Toast.LENGTH_SHORT).show();
                                                        }

                                                        progressBar.setVisibility(View.GONE);
                                                    }
                                                });
                                    } else {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.passwordblank), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                            Button cancelButton = (Button) layout.findViewById(R.id.buttonpscancel);
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v)
                                {
                                    pwindo.dismiss();
                                }
                            });

                        } else if (providerID.equals("[google.com]")) {
                            // The fingerprint path for Edit; without fingerprint capability
                            // nothing happens.
                            if (canUseFingerprint()) {
                                try {
                                    createEncryptionKey();
                                } catch (KeyInitException exc) {
                                    exc.printStackTrace();
                                }

                                if (initCipher()) {
                                    cryptoObject = new FingerprintManager.CryptoObject(cipher);

                                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                    final View popupview = inflater.inflate(R.layout.popupfingerprint, (ViewGroup) findViewById(R.layout.listview));
                                    final PopupWindow pwindo = new PopupWindow(popupview, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                                    pwindo.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                    pwindo.setAnimationStyle(R.style.PopupAnimation);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        pwindo.setElevation(24);
                                    }

                                    findViewById(R.id.listmain).post(new Runnable() {
                                        public void run() {
                                            pwindo.showAtLocation((View) findViewById(R.id.listmain), Gravity.CENTER, 0, 0);
                                            pwindo.update();
                                        }
                                    });

                                    Button cancelButton = (Button) popupview.findViewById(R.id.buttonpscancel);
                                    cancelButton.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v)
                                        {
                                            pwindo.dismiss();
                                        }
                                    });

                                    // Any failure callback only turns the popup red; success opens
                                    // the edit screen after 500 ms.
                                    fingerprintManager.authenticate(cryptoObject, FingerprintPopupSignal.cancelledOnDismiss(pwindo), 0, new FingerprintManager.AuthenticationCallback() {
                                        @Override
                                        public void onAuthenticationError(int errMsgId, CharSequence errString) {
                                            super.onAuthenticationError(errMsgId, errString);

                                            TextView fpText = (TextView) popupview.findViewById(R.id.textfingerprint);
                                            fpText.setText(getResources().getString(R.string.fingerprintfailed));

                                            ImageView fpImage = (ImageView) popupview.findViewById(R.id.imagefingerprint);
                                            fpImage.setImageResource(R.drawable.fingerprintred);
                                        }

                                        @Override
                                        public void onAuthenticationFailed() {
                                            super.onAuthenticationFailed();

                                            TextView fpText = (TextView) popupview.findViewById(R.id.textfingerprint);
                                            fpText.setText(getResources().getString(R.string.fingerprintfailed));

                                            ImageView fpImage = (ImageView) popupview.findViewById(R.id.imagefingerprint);
                                            fpImage.setImageResource(R.drawable.fingerprintred);
                                        }

                                        @Override
                                        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                                            super.onAuthenticationHelp(helpMsgId, helpString);

                                            TextView fpText = (TextView) popupview.findViewById(R.id.textfingerprint);
                                            fpText.setText(getResources().getString(R.string.fingerprintfailed));

                                            ImageView fpImage = (ImageView) popupview.findViewById(R.id.imagefingerprint);
                                            fpImage.setImageResource(R.drawable.fingerprintred);
                                        }

                                        @Override
                                        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                                            super.onAuthenticationSucceeded(result);

                                            TextView fpText = (TextView) popupview.findViewById(R.id.textfingerprint);
                                            fpText.setText(getResources().getString(R.string.fingerprintpassed));

                                            ImageView fpImage = (ImageView) popupview.findViewById(R.id.imagefingerprint);
                                            fpImage.setImageResource(R.drawable.fingerprintgreen);

                                            Handler h = new Handler();
                                            h.postDelayed(new Runnable() {
                                                public void run() {
                                                    Bundle b = new Bundle();
                                                    b.putString("uuid", listItems.get(info.position).getListName());
                                                    b.putInt("listposition", info.position);

                                                    Intent i = new Intent(aListView.this, aListEdit.class);
                                                    i.putExtras(b);
                                                    startActivity(i);

                                                    pwindo.dismiss();
                                                }
                                            }, 500L);
                                        }
                                    }, null);
                                }
                            }
                        }
                    }
                }
            }

            // The Edit event is sent whatever happened above, including the toast for the
            // Important row.
            Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-XXXXXXXX-X");
            tracker.setScreenName("aListView");

            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
            event.setCategory("UI");
            event.setAction("Context Menu");
            event.setLabel("Edit");

            tracker.send(event.build());
        } else if (item.getTitle().equals(getResources().getString(R.string.action_delete))) {
            Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-XXXXXXXX-X");
            tracker.setScreenName("aListView");

            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
            event.setCategory("UI");
            event.setAction("Context Menu");
            event.setLabel("Delete");

            tracker.send(event.build());

            SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            String showImpList = sp.getString("showImportantList", "Yes");

            // The Important pseudo row cannot be deleted; only a toast is shown.
            if (info.position == 0 && showImpList.equals("Yes")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.importantlistlimitations), Toast.LENGTH_SHORT).show();
            } else {
                // Only status exactly 1 asks for authentication; status 0 and any other value go
                // straight to deleteListAt.
                if (listItems.get(info.position).getStatus() == 1) {
                    // Starts empty so that a signed-out user matches neither provider and nothing
                    // happens for a status 1 list.
                    String providerID = "";

                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        providerID = FirebaseAuth.getInstance().getCurrentUser().getProviders().toString();
                    }

                    if (providerID.equals("[password]")) {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        final View layout = inflater.inflate(R.layout.popuppassword, (ViewGroup) findViewById(R.layout.listview));
                        final PopupWindow pwindo = new PopupWindow(layout, -2, -2, true);

                        pwindo.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        pwindo.setAnimationStyle(R.style.PopupAnimation);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            pwindo.setElevation(24);
                        }

                        findViewById(R.id.listmain).post(new Runnable() {
                            public void run() {
                                pwindo.showAtLocation((View) findViewById(R.id.listmain), Gravity.CENTER, 0, 0);
                                pwindo.update();
                            }
                        });

                        passwordEdit = (EditText) layout.findViewById(R.id.editPassword);
                        progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);

                        Button okButton = (Button) layout.findViewById(R.id.buttonpsok);
                        okButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (!passwordEdit.getText().toString().equals("")) {
                                    progressBar.setVisibility(View.VISIBLE);

                                    auth = FirebaseAuth.getInstance();
                                    // Re-authentication with the current user's email and the
                                    // typed password; only success runs the delete below.
                                    auth.signInWithEmailAndPassword(FirebaseAuth.getInstance().getCurrentUser().getEmail().toString(), passwordEdit.getText().toString())
                                            .addOnCompleteListener(aListView.this, new OnCompleteListener<Object>() {
                                            @Override
                                            public void onComplete(Task<Object> task) {
                                                if (task.isSuccessful()) {
                                                    // From here to the end of the success branch, the
                                                    // body repeats deleteListAt using info.position and
                                                    // info.targetView; a change to one copy must be made
                                                    // in deleteListAt and in the fingerprint path as
                                                    // well.
                                                    itemDatabase = openOrCreateDatabase("Data.db", MODE_PRIVATE, null);
                                                    listCursor = itemDatabase.query("Item", null, "listid = ?", new String[] {String.valueOf(listItems.get(info.position).getListName())}, null, null, "createdate DESC");

                                                    // Same rule as deleteListAt: lists with items go to
                                                    // status 13 together with all their items, empty
                                                    // lists go to status 14.
                                                    if (listCursor.getCount() > 0) {
                                                        ContentValues newListValues = new ContentValues();
                                                        newListValues.put("status", 13);
                                                        listDatabase.update("List", newListValues, "uuid = ?", new String[] {String.valueOf(listItems.get(info.position).getListName())});

                                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.deleteditemsmovedtotrash), Toast.LENGTH_SHORT).show();

                                                        itemDatabase = openOrCreateDatabase("Data.db", MODE_PRIVATE, null);
                                                        Cursor itemCursor = itemDatabase.query("Item", null, "listid = ?", new String[] {String.valueOf(listItems.get(info.position).getListName())}, null, null, "createdate DESC");

                                                        if (itemCursor.moveToFirst()) {
                                                            do {
                                                                ContentValues newItemsValues = new ContentValues();
                                                                newItemsValues.put("status", 13);
                                                                itemDatabase.update("Item", newItemsValues, "uuid = ?", new String[] {String.valueOf(itemCursor.getString(itemCursor.getColumnIndex("uuid")))});
                                                            } while (itemCursor.moveToNext());
                                                        }
                                                        itemCursor.close();
                                                    } else {
                                                        ContentValues newListValues = new ContentValues();
                                                        newListValues.put("status", 14);
                                                        listDatabase.update("List", newListValues, "uuid = ?", new String[] {String.valueOf(listItems.get(info.position).getListName())});

                                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.listpermdeleted), Toast.LENGTH_SHORT).show();
                                                    }

                                                    final Animation.AnimationListener listAnimationListener = new Animation.AnimationListener() {
                                                        public void onAnimationEnd(Animation animation) {
                                                            new Handler().post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // The row is removed by the index captured from the
                                                                    // menu info when the animation ends.
                                                                    listItems.remove(info.position);
                                                                    listAdapter.notifyDataSetChanged();

                                                                    if (listItems.size() == 0) {
                                                                        listView.setVisibility(View.VISIBLE);
                                                                        emptyView.setVisibility(View.VISIBLE);
                                                                    }
                                                                }
                                                            });
                                                        }

                                                        public void onAnimationRepeat(Animation animation) {
                                                        }

                                                        public void onAnimationStart(Animation animation) {
                                                        }
                                                    };
                                                    final Animation outAnimation = AnimationUtils.loadAnimation(aListView.this, R.anim.slideouttorightitem);
                                                    outAnimation.setAnimationListener(listAnimationListener);
                                                    // The row view captured from the menu info is the
                                                    // one animated out.
                                                    info.targetView.startAnimation(outAnimation);

                                                    Handler handler = new Handler();

                                                    // Same 2000 ms cancel as in deleteListAt, so an
                                                    // animation that has not finished still ends and
                                                    // removes the row.
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (Build.VERSION.SDK_INT > 7) {
                                                                outAnimation.cancel();
                                                            }
                                                        }
                                                    }, 2000);

                                                    // The popup closes only on success; a wrong password
                                                    // keeps it open for another attempt.
                                                    pwindo.dismiss();
                                                } else {
                                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.passwordinvalid) + getResources().getString(R.string.pleasetryagain), Toast.LENGTH_SHORT).show();
                                                }

                                                progressBar.setVisibility(View.GONE);
                                            }
                                        });
                                } else {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.passwordblank), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        Button cancelButton = (Button) layout.findViewById(R.id.buttonpscancel);
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v)
                            {
                                pwindo.dismiss();
                            }
                        });

                    } else if (providerID.equals("[google.com]")) {
                        // The fingerprint delete path needs the same three steps as View and Edit
                        // before the prompt can start.
                        if (canUseFingerprint()) {
                            try {
                                createEncryptionKey();
                            } catch (KeyInitException exc) {
                                exc.printStackTrace();
                            }

                            if (initCipher()) {
                                cryptoObject = new FingerprintManager.CryptoObject(cipher);

                                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                final View popupview = inflater.inflate(R.layout.popupfingerprint, (ViewGroup) findViewById(R.layout.listview));
                                final PopupWindow pwindo = new PopupWindow(popupview, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                                pwindo.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                pwindo.setAnimationStyle(R.style.PopupAnimation);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    pwindo.setElevation(24);
                                }

                                findViewById(R.id.listmain).post(new Runnable() {
                                    public void run() {
                                        pwindo.showAtLocation((View) findViewById(R.id.listmain), Gravity.CENTER, 0, 0);
                                        pwindo.update();
                                    }
                                });

                                Button cancelButton = (Button) popupview.findViewById(R.id.buttonpscancel);
                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v)
                                    {
                                        pwindo.dismiss();
                                    }
                                });

                                // Any failure callback only turns the popup red; the delete runs
                                // only from onAuthenticationSucceeded.
                                fingerprintManager.authenticate(cryptoObject, FingerprintPopupSignal.cancelledOnDismiss(pwindo), 0, new FingerprintManager.AuthenticationCallback() {
                                    @Override
                                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                                        super.onAuthenticationError(errMsgId, errString);

                                        TextView fpText = (TextView) popupview.findViewById(R.id.textfingerprint);
                                        fpText.setText(getResources().getString(R.string.fingerprintfailed));

                                        ImageView fpImage = (ImageView) popupview.findViewById(R.id.imagefingerprint);
                                        fpImage.setImageResource(R.drawable.fingerprintred);
                                    }

                                    @Override
                                    public void onAuthenticationFailed() {
                                        super.onAuthenticationFailed();

                                        TextView fpText = (TextView) popupview.findViewById(R.id.textfingerprint);
                                        fpText.setText(getResources().getString(R.string.fingerprintfailed));

                                        ImageView fpImage = (ImageView) popupview.findViewById(R.id.imagefingerprint);
                                        fpImage.setImageResource(R.drawable.fingerprintred);
                                    }

                                    @Override
                                    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                                        super.onAuthenticationHelp(helpMsgId, helpString);

                                        TextView fpText = (TextView) popupview.findViewById(R.id.textfingerprint);
                                        fpText.setText(getResources().getString(R.string.fingerprintfailed));

                                        ImageView fpImage = (ImageView) popupview.findViewById(R.id.imagefingerprint);
                                        fpImage.setImageResource(R.drawable.fingerprintred);
                                    }

                                    @Override
                                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                                        super.onAuthenticationSucceeded(result);

                                        TextView fpText = (TextView) popupview.findViewById(R.id.textfingerprint);
                                        fpText.setText(getResources().getString(R.string.fingerprintpassed));

                                        ImageView fpImage = (ImageView) popupview.findViewById(R.id.imagefingerprint);
                                        fpImage.setImageResource(R.drawable.fingerprintgreen);

                                        Handler h = new Handler();
                                        // Runs 500 ms after a match and repeats the deleteListAt
                                        // body with info.position and info.targetView.
                                        h.postDelayed(new Runnable() {
                                            public void run() {
                                                itemDatabase = openOrCreateDatabase("Data.db", MODE_PRIVATE, null);
                                                listCursor = itemDatabase.query("Item", null, "listid = ?", new String[] {String.valueOf(listItems.get(info.position).getListName())}, null, null, "createdate DESC");

                                                // Lists with items go to status 13 together with all
                                                // their items; empty lists go to status 14.
                                                if (listCursor.getCount() > 0) {
                                                    ContentValues newListValues = new ContentValues();
                                                    newListValues.put("status", 13);
                                                    listDatabase.update("List", newListValues, "uuid = ?", new String[] {String.valueOf(listItems.get(info.position).getListName())});

                                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.deleteditemsmovedtotrash), Toast.LENGTH_SHORT).show();

                                                    itemDatabase = openOrCreateDatabase("Data.db", MODE_PRIVATE, null);
                                                    Cursor itemCursor = itemDatabase.query("Item", null, "listid = ?", new String[] {String.valueOf(listItems.get(info.position).getListName())}, null, null, "createdate DESC");

                                                    if (itemCursor.moveToFirst()) {
                                                        do {
                                                            ContentValues newItemsValues = new ContentValues();
                                                            newItemsValues.put("status", 13);
                                                            itemDatabase.update("Item", newItemsValues, "uuid = ?", new String[] {String.valueOf(itemCursor.getString(itemCursor.getColumnIndex("uuid")))});
                                                        } while (itemCursor.moveToNext());
                                                    }
                                                    itemCursor.close();
                                                } else {
                                                    ContentValues newListValues = new ContentValues();
                                                    newListValues.put("status", 14);
                                                    listDatabase.update("List", newListValues, "uuid = ?", new String[] {String.valueOf(listItems.get(info.position).getListName())});

                                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.listpermdeleted), Toast.LENGTH_SHORT).show();
                                                }

                                                final Animation.AnimationListener listAnimationListener = new Animation.AnimationListener() {
                                                    public void onAnimationEnd(Animation animation) {
                                                        new Handler().post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                listItems.remove(info.position);
                                                                listAdapter.notifyDataSetChanged();

                                                                if (listItems.size() == 0) {
                                                                    listView.setVisibility(View.VISIBLE);
                                                                    emptyView.setVisibility(View.VISIBLE);
                                                                }
                                                            }
                                                        });
                                                    }

                                                    public void onAnimationRepeat(Animation animation) {
                                                    }

                                                    public void onAnimationStart(Animation animation) {
                                                    }
                                                };
                                                // The slide-out and the 2000 ms cancel match
                                                // deleteListAt, so the row is removed when the
                                                // animation ends.
                                                final Animation outAnimation = AnimationUtils.loadAnimation(aListView.this, R.anim.slideouttorightitem);
                                                outAnimation.setAnimationListener(listAnimationListener);
                                                info.targetView.startAnimation(outAnimation);

                                                Handler handler = new Handler();

                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (Build.VERSION.SDK_INT > 7) {
                                                            outAnimation.cancel();
                                                        }
                                                    }
                                                }, 2000);

                                                // The popup closes only after the delete has been
                                                // written and the animation started.
                                                pwindo.dismiss();
                                            }
                                        }, 500L);
                                    }
                                }, null);
                            }
                        }
                    }
                } else {
                    // No authentication needed; the shared helper writes the status change and
                    // animates the row out.
                    deleteListAt(info.position, info.targetView);
                }
            }
        }

        // Returns true for any title, including one that matches none of the three entries.
        return true;
    }

    /**
     * Sets up the theme, the views, the sync schedule and the add button, then loads the lists
     * last; loadLists opens listDatabase, which the add button and delete paths use later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Main app = (Main) getApplication();
        int style = app.getThemeStyle();
        // setTheme must run before setContentView so the inflated views use the chosen style.
        setTheme(style);

        setContentView(R.layout.listview);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        getSupportActionBar().show();

        // Constructed only for the effects of its constructor; the object is not kept.
        new NoteSyncStore(this);
        // EmptyBillingListener receives the billing events; billing is later used by the subscribe
        // popup to start a purchase.
        billing = new BillingManager(this, new EmptyBillingListener());

        SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        // The stored Category value is the whole SQL fragment built by the category dialog, not
        // the plain name; CategoryName holds the name shown as subtitle.
        categoryFilter = sp.getString("Category", "");
        getSupportActionBar().setSubtitle(sp.getString("CategoryName", ""));

        // Sync scheduling is only touched for a signed-in user; signed-out users skip the whole
        // block.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            String syncJobRunning = prefs.getString("syncJobRunning", "No");
            String newSyncInternal = "";

            String subStatusGoPremium = prefs.getString("subscribed", "N");
            String subStatusGoPremiumWeekly = prefs.getString("subscribed2", "N");

            // Either subscription flag set to Y selects 15, otherwise 480; the values are kept as
            // strings to match the preference format.
            if (subStatusGoPremium.equals("Y") || subStatusGoPremiumWeekly.equals("Y")) {
                newSyncInternal = String.valueOf(15);
            } else {
                newSyncInternal = String.valueOf(480);
            }

            SharedPreferences.Editor editor = prefs.edit();
            // newSyncInterval is rewritten on every signed-in launch, before any scheduling
            // decision is made.
            editor.putString("newSyncInterval", newSyncInternal);
            editor.commit();

            // Example for a subscriber: on first launch the flag is No, so sync is rescheduled and
            // the flag set to Yes; on the next launch syncCurrentInternal still holds its default
            // 480, which differs from 15, so sync is rescheduled again and 15 is stored; from then
            // on the values match and nothing changes.
            if (syncJobRunning.equals("No")) {
                SyncScheduler sched = new SyncScheduler(getApplicationContext());
                sched.cancelSync();
                sched.scheduleSync();

                editor.putString("syncJobRunning", "Yes");
                editor.commit();
            } else if (syncJobRunning.equals("Yes")) {
                Intent checkSync = new Intent(this, cSyncReceiver.class);
                // getBroadcast with FLAG_NO_CREATE returns null when no matching PendingIntent
                // exists, so this tests whether a broadcast PendingIntent with request code 100
                // and a cSyncReceiver intent is currently registered.
                boolean syncJobExists = (PendingIntent.getBroadcast(this, 100, checkSync, PendingIntent.FLAG_NO_CREATE) != null);

                // A missing registration is rescheduled whatever the interval, and
                // syncCurrentInternal is left unchanged in this case.
                if (!syncJobExists) {
                    SyncScheduler sched = new SyncScheduler(getApplicationContext());
                    sched.cancelSync();
                    sched.scheduleSync();
                } else {
                    // syncCurrentInternal is written only in this branch, so until an interval
                    // change is detected it reads its default 480.
                    String currentSyncInterval = prefs.getString("syncCurrentInternal", "480");

                    if (!currentSyncInterval.equals(newSyncInternal)) {
                        SyncScheduler sched = new SyncScheduler(getApplicationContext());
                        sched.cancelSync();
                        sched.scheduleSync();

                        editor.putString("syncCurrentInternal", newSyncInternal);
                        editor.commit();
                    }
                }
            }
        }

        // Created before loadLists and before the add button can be clicked, both of which use it.
        listItems = new ArrayList<>();

        // The tutorial overlay is shown only while the application flag is set, and the flag is
        // cleared below so it appears once per time it is set.
        if (app.isReviewPrompted()) {
            mainLayout = (RelativeLayout) findViewById(R.id.listmain);

            for (int i = 0; i < mainLayout.getChildCount(); i++) {
                View child = mainLayout.getChildAt(i);
                // Disabling the children stops interaction with the main screen while the overlay
                // is visible.
                child.setEnabled(false);
            }

            tutorialLayout = (RelativeLayout) findViewById(R.id.relativeTutorial);
            tutorialLayout.setEnabled(true);
            tutorialLayout.setVisibility(View.VISIBLE);

            tutorialButton = (Button) findViewById(R.id.buttonTutorial);
            tutorialButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The tutorial button re-enables each child and hides the overlay.
                    for (int i = 0; i < mainLayout.getChildCount(); i++) {
                        View child = mainLayout.getChildAt(i);
                        child.setEnabled(true);

                        tutorialLayout.setEnabled(false);
                        tutorialLayout.setVisibility(View.GONE);
                    }
                }
            });

            app.setReviewPrompted(false);
        }

        listView = (ListView) findViewById(R.id.listList);
        addListEdit = (EditText) findViewById(R.id.editAddList);
        addListButton = (ImageButton) findViewById(R.id.buttonAddList);
        emptyView = (TextView) findViewById(R.id.textEmpty);
        // -1 when the intent has no listposition extra, which means no row is marked or scrolled
        // to.
        initialPosition = getIntent().getIntExtra("listposition", -1);

        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        // Keeps the keyboard closed when the screen opens, even though the add field is present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        listView.setOnTouchListener(touchListener);
        // A normal tap is handled by ItemClickListener; the context menu serves long presses.
        listView.setOnItemClickListener(new ItemClickListener(this));

        addListButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Names made only of whitespace are rejected, but a name that passes is stored
                // untrimmed, with its leading and trailing spaces.
                if (!addListEdit.getText().toString().trim().equals("")) {
                    String uuidID = UUID.randomUUID().toString();

                    ContentValues newItemValues = new ContentValues();
                    newItemValues.put("list", addListEdit.getText().toString());
                    newItemValues.put("uuid", uuidID);
                    // New lists get status 11, one of the three statuses loadLists reads, and
                    // password 0, so they open without authentication.
                    newItemValues.put("status", 11);
                    newItemValues.put("password", 0);

                    // The current getSupportActionBar().getSubtitle() text, when not empty, is stored as the
                    // new list's category.
                    if (!getSupportActionBar().getSubtitle().toString().isEmpty()) {
                        newItemValues.put("category", getSupportActionBar().getSubtitle().toString());
                    }

                    Date nowDate = Calendar.getInstance().getTime();
                    // createdate and updatedate get the same text, so a new list sorts by its
                    // creation time under every date order.
                    newItemValues.put("createdate", dateFormat.format(nowDate).toString());
                    newItemValues.put("updatedate", dateFormat.format(nowDate).toString());

                    // listDatabase is already open here because loadLists ran at the end of
                    // onCreate before any click could happen.
                    listDatabase.insert("List", null, newItemValues);

                    // The new row is added to listItems directly, so it appears without requerying
                    // the table.
                    NoteItem item = new NoteItem();
                    item.setListName(uuidID);
                    item.setText(addListEdit.getText().toString());
                    item.setReminder(1);

                    SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
                    String showImpList = sp.getString("showImportantList", "Yes");

                    // Index 1 keeps the new list just below the Important row; with that row off
                    // it goes to the top, whatever the current sort order.
                    if (showImpList.equals("Yes")) {
                        listItems.add(1, item);
                    } else {
                        listItems.add(0, item);
                    }

                    listAdapter.setSelectionMode(true);
                    listAdapter.notifyDataSetChanged();

                    // Scrolls to the top so the new row, at index 0 or 1, is in view.
                    listView.setSelection(0);
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);

                    // The field is cleared only after its text has been stored in the table and in
                    // the new row.
                    addListEdit.setText("");

                    Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-XXXXXXXX-X");
                    tracker.setScreenName("aListView");

                    HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
                    event.setCategory("UI");
                    event.setAction("Button Click");
                    event.setLabel("Add New List");

                    tracker.send(event.build());
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.listdescblank), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Hidden before loadLists, which shows it again only when no table rows are read.
        emptyView.setVisibility(View.GONE);
        loadLists(initialPosition);
    }

    /**
     * Ids 1 to 3 are added, but onContextItemSelected matches titles, so the title strings are
     * what tie the two methods together.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, 1, 0, getResources().getString(R.string.action_view));
        menu.add(0, 2, 1, getResources().getString(R.string.action_edit));
        menu.add(0, 3, 2, getResources().getString(R.string.action_delete));

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) { // Creates the action bar menu
        getMenuInflater().inflate(R.menu.action_bar_listview, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Closes the handles left open by loadLists, the delete paths and the category dialog; each is
     * checked for null and open state because any may never have been assigned.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (listDatabase != null && listDatabase.isOpen()) {
            listDatabase.close();
        }

        if (itemDatabase != null && itemDatabase.isOpen()) {
            itemDatabase.close();
        }

        if (listCursor != null && !listCursor.isClosed()) {
            listCursor.close();
        }

        if (categoryCursor != null && !categoryCursor.isClosed()) {
            categoryCursor.close();
        }
    }

    /**
     * Settings, Search and Trash use the same isLoaded()/show() gate as the context menu; otherwise they
     * open directly with source "lview". Category, share and subscribe never show the
     * interstitial.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Main app = (Main) getApplication();
            final InterstitialAd mInterstitialAd = app.getInterstitialAd();

            // When the ad is shown, settings opens from onAdClosed; in every other case it opens
            // at once with the same lview source extra.
            if (!app.isAdsEnabled()) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    app.setAdsEnabled(true);

                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            Intent i = new Intent(getApplicationContext(), aSettings.class);

                            Bundle b = new Bundle();
                            b.putString("source", "lview");

                            i.putExtras(b);
                            startActivity(i);

                            overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                        }
                    });
                } else {
                    Intent i = new Intent(getApplicationContext(), aSettings.class);

                    Bundle b = new Bundle();
                    b.putString("source", "lview");

                    i.putExtras(b);
                    startActivity(i);

                    overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                }
            } else {
                Intent i = new Intent(getApplicationContext(), aSettings.class);

                Bundle b = new Bundle();
                b.putString("source", "lview");

                i.putExtras(b);
                startActivity(i);

                overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
            }

            // The Settings event is sent at tap time, before the settings screen has necessarily
            // opened.
            Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-XXXXXXXX-X");
            tracker.setScreenName("aListView");

            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
            event.setCategory("UI");
            event.setAction("Action Bar Menu");
            event.setLabel("Settings");

            tracker.send(event.build());

            return true;
        }

        // The subscribe popup appears only while the item is in the menu; onPrepareOptionsMenu
        // removes it for subscribers.
        if (id == R.id.action_subscribe) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(R.layout.popupupgrade, (ViewGroup) findViewById(R.layout.listview));
            final PopupWindow pwindo = new PopupWindow(layout, -2, -2, true);

            TextView textUpgrade = (TextView) layout.findViewById(R.id.textUpgrade);
            // The title and body strings are joined with one space into a single text view.
            textUpgrade.setText(getString(R.string.titlesubscribe) + " " + getString(R.string.popupsubscribe));

            pwindo.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            pwindo.setAnimationStyle(R.style.PopupAnimation);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                pwindo.setElevation(24);
            }

            findViewById(R.id.listmain).post(new Runnable() {
                public void run() {
                    pwindo.showAtLocation((View) findViewById(R.id.listmain), Gravity.CENTER, 0, 0);
                    pwindo.update();
                }
            });

            Button upgradeButton = (Button) layout.findViewById(R.id.buttonUpgrade);
            upgradeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Passes the product id adfree with type inapp to BillingManager and closes
                    // the popup at once, without waiting for the purchase result.
                    billing.launchPurchase("adfree", "inapp");
                    pwindo.dismiss();
                }
            });

            Button laterButton = (Button) layout.findViewById(R.id.buttonLater);
            laterButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    pwindo.dismiss();
                }
            });

            return true;
        }

        if (id == R.id.action_search) {
            Main app = (Main) getApplication();
            final InterstitialAd mInterstitialAd = app.getInterstitialAd();

            // Same gate as Settings: the ad is shown only when the flag is false and an ad is
            // loaded, otherwise search opens at once.
            if (!app.isAdsEnabled()) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    app.setAdsEnabled(true);

                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            Intent i = new Intent(getApplicationContext(), aSearch.class);

                            Bundle b = new Bundle();
                            b.putString("source", "lview");

                            i.putExtras(b);
                            startActivity(i);

                            overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                        }
                    });
                } else {
                    Intent i = new Intent(getApplicationContext(), aSearch.class);

                    Bundle b = new Bundle();
                    b.putString("source", "lview");

                    i.putExtras(b);
                    startActivity(i);

                    overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                }
            } else {
                Intent i = new Intent(getApplicationContext(), aSearch.class);

                Bundle b = new Bundle();
                b.putString("source", "lview");

                i.putExtras(b);
                startActivity(i);

                overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
            }

            Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-XXXXXXXX-X");
            tracker.setScreenName("aListView");

            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
            event.setCategory("UI");
            event.setAction("Action Bar Menu");
            event.setLabel("Search");

            tracker.send(event.build());

            return true;
        }

        if (id == R.id.action_sharebananote) {
            // Shares plain text through the system chooser, with the subject and text taken from
            // string resources.
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.appsharesubject));
            intent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.appshareurl));
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.sharevia)));

            Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-XXXXXXXX-X");
            tracker.setScreenName("aListView");

            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
            event.setCategory("UI");
            event.setAction("Action Bar Menu");
            event.setLabel("Share Bananote");

            tracker.send(event.build());

            return true;
        }

        if (id == R.id.action_trashcan) {
            Main app = (Main) getApplication();
            final InterstitialAd mInterstitialAd = app.getInterstitialAd();

            // Same gate as Settings and Search; the trash screen opens from the ad callback or at
            // once.
            if (!app.isAdsEnabled()) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    app.setAdsEnabled(true);

                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            Intent i = new Intent(getApplicationContext(), aTrash.class);

                            Bundle b = new Bundle();
                            b.putString("source", "lview");

                            i.putExtras(b);
                            startActivity(i);

                            overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                        }
                    });
                } else {
                    Intent i = new Intent(getApplicationContext(), aTrash.class);

                    Bundle b = new Bundle();
                    b.putString("source", "lview");

                    i.putExtras(b);
                    startActivity(i);

                    overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                }
            } else {
                Intent i = new Intent(getApplicationContext(), aTrash.class);

                Bundle b = new Bundle();
                b.putString("source", "lview");

                i.putExtras(b);
                startActivity(i);

                overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
            }

            Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-XXXXXXXX-X");
            tracker.setScreenName("aListView");

            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
            event.setCategory("UI");
            event.setAction("Action Bar Menu");
            event.setLabel("Trash");

            tracker.send(event.build());

            return true;
        }

        // Builds the category choices from every visible list, then stores the chosen filter and
        // reloads.
        if (id == R.id.action_category) {
            Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-XXXXXXXX-X");
            tracker.setScreenName("aListView");

            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
            event.setCategory("UI");
            event.setAction("Action Bar Menu");
            event.setLabel("Select Category");

            tracker.send(event.build());

            listDatabase = openOrCreateDatabase("Data.db", MODE_PRIVATE, null);
            // This query leaves categoryFilter out, so every category stays selectable while a
            // filter is active; the new handle replaces listDatabase and is the one the next
            // loadLists closes.
            categoryCursor = listDatabase.query("List", null, "status = ? OR status = ? OR status = ?", new String[] {"1", "11", "12"}, null, null, "createdate");

            List<String> categoryList = new ArrayList<>();

            if (categoryCursor.moveToFirst()) {
                do {
                    // Lists with a null category add nothing to the choices.
                    if (categoryCursor.getString(categoryCursor.getColumnIndex("category")) != null) {
                        // Categories are stored as comma-separated text. Arrays.asList gives a
                        // fixed-size list, which allows set for trimming in place but not removal,
                        // so blanks are removed only after copying into categoryList. Example:
                        // "Work, Home,,work" splits into Work, space-Home, empty and work, and
                        // trimming gives Work, Home, empty and work.
                        List<String> categoryArray = Arrays.asList(categoryCursor.getString(categoryCursor.getColumnIndex("category")).split(","));

                        for (int i = 0; i < categoryArray.size(); i++)
                        {
                            categoryArray.set(i, categoryArray.get(i).trim());
                        }

                        categoryList.addAll(categoryArray);
                        // Removes null and empty entries, so "Work, Home,,work" leaves Work, Home
                        // and work.
                        categoryList.removeAll(Arrays.asList(null, ""));
                    }
                } while (categoryCursor.moveToNext());

                // The HashSet drops duplicates but has no order, so the list is sorted again
                // afterwards.
                HashSet<String> categorySet = new HashSet<>();
                categorySet.addAll(categoryList);
                categoryList.clear();
                categoryList.addAll(categorySet);

                // Natural String order compares character codes, so uppercase names come before
                // lowercase ones, and Work and work both appear as separate choices.
                Collections.sort(categoryList);
                // The All entry is inserted at index 0, which is why the click handler treats
                // which == 0 as clearing the filter.
                categoryList.add(0, getResources().getString(R.string.categoryall));

                final String[] categoryDialog = new String[categoryList.size()];
                categoryList.toArray(categoryDialog);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.listcategory)).setItems(categoryDialog, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE).edit();

                        if (which == 0) {
                            // Choosing All clears the fragment, the stored preferences and the
                            // subtitle, so loadLists reads every visible list.
                            categoryFilter = "";
                            editor.putString("Category", "");
                            editor.putString("CategoryName", "");

                            getSupportActionBar().setSubtitle("");
                        } else {
                            // Quotes are doubled so the category name stays inside the SQL string literal
                            categoryFilter = " AND category LIKE '%" + categoryDialog[which].replace("'", "''") + "%'";
                            // The subtitle holds the chosen name, and the add button stores that
                            // text as the category of new lists.
                            getSupportActionBar().setSubtitle(categoryDialog[which]);

                            // The finished SQL fragment is stored, so onCreate can restore it
                            // unchanged on the next launch.
                            editor.putString("Category", categoryFilter);
                            editor.putString("CategoryName", categoryDialog[which]);
                        }

                        editor.commit();

                        // Reloads with -1 so no row is marked or scrolled to after the filter
                        // changes.
                        loadLists(-1);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.categorysetto) + " " + categoryDialog[which], Toast.LENGTH_SHORT).show();
                    }
                });

                // The dialog appears only when the cursor has rows; with no visible lists the tap
                // is still reported as handled.
                builder.create();
                builder.show();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) { // Handles action bar menu options
        // Runs each time the menu is about to show, so the subscribe item disappears as soon as
        // either subscription flag reads Y.
        super.onPrepareOptionsMenu(menu);

        SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        String subStatusGoPremium = sp.getString("subscribed", "N");
        String subStatusGoPremiumWeekly = sp.getString("subscribed2", "N");

        if (subStatusGoPremium.equals("Y") || subStatusGoPremiumWeekly.equals("Y")) {
            menu.removeItem(R.id.action_subscribe);
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        Main app = (Main) getApplication();

        // isPremium acts as a one-shot flag: when it is set, the lists reload with no marked row
        // and the flag is cleared, so later resumes do not reload again.
        if (app.isPremium()) {
            loadLists(-1);
            app.setPremium(false);
        }
    }


}
