/*
 * Lets the user rename, recategorise, password-protect, share or delete one list kept in the local
 * SQLite file Data.db, picked by the uuid extra of the launching intent. onCreate loads that List
 * row into the form and keeps listCursor open, because the save handler later reads the stored
 * name and password from it. The password checkbox sets passwordState after login, subscription
 * and fingerprint checks, and save writes that state with the edited text before returning to
 * aListView. Delete sets status 13 on the list, and on each of its items when it has any.
 * onDestroy closes the main database and both cursor fields if they are still open.
 */
package bnn.note;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements OnClickListener only in form; every button and the checkbox get their own anonymous
 * listener in onCreate, and the class-level onClick is empty.
 */
public class aListEdit extends AppCompatActivity implements OnClickListener {
    private EditText editListName;
    private EditText editCategory;
    private CheckBox passwordCheckBox;
    private Button saveButton;
    private Button cancelButton;
    private Button deleteButton;
    /**
     * Key of the edited list: it matches the uuid column of List and the listid column of Item,
     * and every query, update and delete here filters on it.
     */
    private String listUuid;
    /**
     * Row position handed back to aListView after a save so the caller can return to it; 0 when
     * the extra is absent.
     */
    private int listPosition;
    private String listName;
    private int listPassword;
    /**
     * Holds 0 or 1 and is the value written to the password column on save. It starts from the
     * stored row and changes only in the checkbox handler, so it can differ from what the box
     * shows.
     */
    private int passwordState = 0;
    /**
     * Used only by the upgrade popup to start the adfree in-app purchase.
     */
    private BillingManager billing;

    /**
     * Main handle opened in onCreate and kept for the whole activity; the checkbox handler reopens
     * it and the save and delete handlers update through it.
     */
    SQLiteDatabase database;
    /**
     * Second handle on the same Data.db file, opened on demand for item reads in shareList and the
     * delete handler.
     */
    SQLiteDatabase itemDatabase;
    Cursor listCursor;
    Cursor itemCursor;
    /**
     * Produces 24-hour timestamps (pattern yyyy-MM-dd HH:mm:ss) in the device's default time zone,
     * used for updatedate on save.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Builds plain text from the list name as currently typed (not the saved one) plus every item
     * of this list, newest first. For a list named Groceries holding eggs (newer) and milk, the
     * text is Groceries, then " - eggs", then " - milk", each on its own line. An empty list shows
     * a toast and sends nothing.
     */
    private void shareList(){
        itemDatabase = openOrCreateDatabase("Data.db", MODE_PRIVATE, null);
        itemCursor = itemDatabase.query("Item", null, "listid = ?", new String[]{String.valueOf(listUuid)}, null, null, "createdate DESC");
        if (itemCursor.getCount() <= 0) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.emptylist), Toast.LENGTH_SHORT).show();
        } else {
            String shareBody = editListName.getText().toString() + System.getProperty("line.separator");
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");

            // moveToFirst is false on an empty cursor, so the loop only runs when at least one row
            // exists; the count check above already guarantees that here.
            if (itemCursor.moveToFirst()) {
                do {
                    shareBody = shareBody + " - " + itemCursor.getString(itemCursor.getColumnIndex("item")) + System.getProperty("line.separator");
                } while (itemCursor.moveToNext());
            }
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            // The chooser lets the user pick the target app each time instead of using a default
            // handler.
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.sharevia)));
        }
        // Both the cursor and the item database are closed on both branches, so itemCursor is
        // already closed by the time onDestroy checks it.
        itemCursor.close();
        itemDatabase.close();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        // Plays the same slide-back animation as the cancel and home paths.
        overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be applied before setContentView so that the inflated layout picks up
        // its styles.
        setTheme(((Main) aListEdit.this.getApplication()).getThemeStyle());

        setContentView(R.layout.listedit);

        overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);

        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        getSupportActionBar().setSubtitle(getResources().getString(R.string.titleeditlist));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();

        billing = new BillingManager(this, new EmptyBillingListener());

        editListName = findViewById(R.id.editEditList);
        editCategory = findViewById(R.id.editListCategory);
        saveButton = findViewById(R.id.buttonSave);
        cancelButton = findViewById(R.id.buttonCancel);
        deleteButton = findViewById(R.id.buttonDelete);

        passwordCheckBox = findViewById(R.id.checkBoxPassword);

        // The preferences file is named after the app_name string; the checkbox and save handlers
        // read and write the same file.
        SharedPreferences preference = getSharedPreferences(getResources().getString(R.string.app_name), 0);
        String subscribed = preference.getString("subscribed", "N");
        String subscribed2 = preference.getString("subscribed2", "N");

        // Decides whether the list may be protected. Logged-out users get an info popup and the
        // box unchecked. Checking the box while another protected list exists requires a
        // subscription. Otherwise a password-provider account, or a device with fingerprint
        // hardware and enrolled fingerprints, sets passwordState to 1. Unchecking always sets it
        // to 0.
        passwordCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(FirebaseAuth.getInstance().getCurrentUser() != null) {
                    // getProviders() returns a list, so toString gives a bracketed form; the
                    // comparisons below match only when password is the sole provider.
                    String userEmail = FirebaseAuth.getInstance().getCurrentUser().getProviders().toString();
                    if (passwordCheckBox.isChecked()) {
                        // Reopens the shared field through the application context before
                        // counting; the save and delete handlers later write through this same
                        // reopened handle.
                        database.close();
                        database = getApplicationContext().openOrCreateDatabase("Data.db", MODE_PRIVATE, null);
                        // Counts protected lists in status 1, 11 or 12, so rows set to 13 by
                        // delete are left out. This list is not excluded, so a list already saved
                        // as protected counts itself when rechecked.
                        Cursor listCursor = database.query("List", null, "(status = ? OR status = ? OR status = ?) AND password = 1",
                                new String[]{"1", "11", "12"}, null, null, "createdate");
                        if (listCursor.getCount() >= 1) {
                            //A list is already password protected, so users without
                            //a subscription are prompted to upgrade
                            SharedPreferences preference = getSharedPreferences(getResources().getString(R.string.app_name), 0);
                            String subscribed = preference.getString("subscribed", "N");
                            String subscribed2 = preference.getString("subscribed2", "N");

                            // Either flag set to Y counts as subscribed; subscribed2 is the flag
                            // the save handler's special names switch.
                            if (!subscribed.equals("Y") && !subscribed2.equals("Y")) {
                                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View popupView = inflater.inflate(R.layout.popupupgrade, (ViewGroup) findViewById(R.layout.listedit));
                                final PopupWindow c = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                                TextView descText = popupView.findViewById(R.id.textUpgrade);
                                descText.setText(getString(R.string.titlesubscribe) + " " + getString(R.string.popupsubscribe));
                                c.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                c.setAnimationStyle(R.style.PopupAnimation);
                                // setElevation exists only from API 21, so older devices show the
                                // popup without a shadow.
                                if (Build.VERSION.SDK_INT >= 21) {
                                    c.setElevation(24.0f);
                                }
                                // Posting queues the show on the view's message queue, so it runs
                                // after the current click has finished being handled.
                                findViewById(R.id.listmain).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        c.showAtLocation((View) findViewById(R.id.listmain), Gravity.CENTER, 0, 0);
                                        c.update();
                                    }
                                });

                                Button okButton = popupView.findViewById(R.id.buttonUpgrade);
                                okButton.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The box is unchecked right after the purchase starts,
                                        // and passwordState is not changed, so this click alone
                                        // never marks the list protected.
                                        billing.launchPurchase("adfree", "inapp");
                                        c.dismiss();
                                        passwordCheckBox.setChecked(false);
                                    }
                                });

                                Button laterButton = popupView.findViewById(R.id.buttonLater);
                                laterButton.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        c.dismiss();
                                        passwordCheckBox.setChecked(false);
                                    }
                                });
                            } else {
                                // An account whose only provider is password gets protection
                                // without any fingerprint check.
                                if(userEmail.equals("[password]")){
                                    passwordState = 1;
                                }else{
                                    //Proceed with the final check to confirm whether the API version can
                                    //support and have fingerprint support. If yes, ensure that fingerprint is setup
                                    //before enabling password checkbox
                                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        FingerprintManager fingerprintManager = (FingerprintManager) getApplication().getSystemService(Activity.FINGERPRINT_SERVICE);
                                        // Hardware is checked before enrollment, and both failures
                                        // show the same message, uncheck the box and reset
                                        // passwordState to 0.
                                        if (!fingerprintManager.isHardwareDetected()) {
                                            //alert user message if fingerprint hardware not detected and also switch pw checkbox off

                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.fingerprintnotsetup), Toast.LENGTH_SHORT).show();
                                            passwordCheckBox.setChecked(false);
                                            passwordState = 0;
                                        } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                                            //alert user message if fingerprint not setup and also switch pw checkbox off

                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.fingerprintnotsetup), Toast.LENGTH_SHORT).show();
                                            passwordCheckBox.setChecked(false);
                                            passwordState = 0;

                                        } else {
                                            passwordState = 1;
                                        }
                                    }
                                }
                            }
                        } else{
                            // Same decision as the subscribed branch, reached when no protected
                            // list exists yet, so the first protected list needs no subscription.
                            if(userEmail.equals("[password]")){
                                passwordState = 1;
                            }else{
                                //Proceed with the final check to confirm whether the API version can
                                //support and have fingerprint support. If yes, ensure that fingerprint is setup
                                //before enabling password checkbox
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    FingerprintManager fingerprintManager = (FingerprintManager) getApplication().getSystemService(Activity.FINGERPRINT_SERVICE);
                                    if (!fingerprintManager.isHardwareDetected()) {
                                        //alert user message if fingerprint hardware not detected and also switch pw checkbox off

                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.fingerprintnotsetup), Toast.LENGTH_SHORT).show();
                                        passwordCheckBox.setChecked(false);
                                        passwordState = 0;
                                    } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                                        //alert user message if fingerprint not setup and also switch pw checkbox off

                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.fingerprintnotsetup), Toast.LENGTH_SHORT).show();
                                        passwordCheckBox.setChecked(false);
                                        passwordState = 0;

                                    } else {
                                        passwordState = 1;
                                    }
                                }
                            }
                        }
                        // Closes the local cursor, which shadows the listCursor field; the field
                        // must stay open for the save handler.
                        listCursor.close();
                    } else{
                        passwordState = 0;
                    }
                }else{
                    //Not logged in, so show that the password function is not available.

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Same popup setup as the upgrade case, but with the info layout and a single
                    // OK button that only dismisses it.
                    View popupView = inflater.inflate(R.layout.popupinfo, (ViewGroup) findViewById(R.layout.listedit));
                    final PopupWindow c = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    c.setAnimationStyle(R.style.PopupAnimation);
                    if (Build.VERSION.SDK_INT >= 21) {
                        c.setElevation(24.0f);
                    }
                    findViewById(R.id.listmain).post(new Runnable() {
                        @Override
                        public void run() {
                            c.showAtLocation((View) findViewById(R.id.listmain), Gravity.CENTER, 0, 0);
                            c.update();
                        }
                    });

                    TextView infoText = popupView.findViewById(R.id.textInfo);
                    infoText.setText(getResources().getString(R.string.passwordfuncnotavailable));

                    Button okButton = popupView.findViewById(R.id.buttonOk);
                    okButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            c.dismiss();
                        }
                    });
                    // The box is unchecked at once, while the popup is still being shown, and
                    // passwordState is left as it was.
                    passwordCheckBox.setChecked(false);
                }
            }
        });

        listUuid = getIntent().getStringExtra("uuid");
        listPosition = getIntent().getIntExtra("listposition", 0);

        database = openOrCreateDatabase("Data.db", MODE_PRIVATE, null);
        // uuid should match at most one row, so the sort order does not affect which row is
        // loaded.
        listCursor = database.query("List", null, "uuid = ?", new String[]{String.valueOf(listUuid)}, null, null, "createdate DESC");

        // If no row matches, the form stays empty and the checkbox keeps its layout default.
        if (listCursor.moveToFirst()) {
            editListName.setText(listCursor.getString(listCursor.getColumnIndex("list")));
            listUuid = listCursor.getString(listCursor.getColumnIndex("uuid"));

            // Seeds passwordState from the stored column, so saving without touching the box keeps
            // the current protection.
            passwordState = listCursor.getInt(listCursor.getColumnIndex("password"));
            if (passwordState == 1) {
                passwordCheckBox.setChecked(true);
            } else {
                passwordCheckBox.setChecked(false);
            }
            editCategory.setText(listCursor.getString(listCursor.getColumnIndex("category")));
        }

        //add listener for save button (analytics)
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //Hidden codes typed as the list name switch the subscription flag
                if (editListName.getText().toString().trim().equals("UNLOCK_CODE_PLACEHOLDER")) {
                    // Typing one of two special names and pressing save flips the subscribed2 flag
                    // instead of saving the list, and the screen stays open. commit writes
                    // synchronously, so the checkbox handler sees the new value right away.
                    SharedPreferences preferences = getApplicationContext().getSharedPreferences(getApplicationContext().getResources().getString(R.string.app_name), 0);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("subscribed2", "Y");
                    editor.commit();
                } else if (editListName.getText().toString().trim().equals("LOCK_CODE_PLACEHOLDER")) {
                    SharedPreferences preferences = getApplicationContext().getSharedPreferences(getApplicationContext().getResources().getString(R.string.app_name), 0);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("subscribed2", "N");
                    editor.commit();
                } else {
                    // Names that are empty after trimming are rejected with a toast. A name that
                    // passes is stored as typed, so "  Milk " keeps its spaces.
                    if (!editListName.getText().toString().trim().equals("")) {
                        // Reads the loaded row's stored name and password from the still-open
                        // listCursor before the update overwrites them.
                        listName = listCursor.getString(listCursor.getColumnIndex("list"));
                        listPassword = listCursor.getInt(listCursor.getColumnIndex("password"));

                        ContentValues values = new ContentValues();
                        values.put("list", editListName.getText().toString());
                        values.put("password", passwordState);
                        values.put("category", editCategory.getText().toString());

                        // The analytics event is sent only when the list is saved as protected,
                        // not when protection is removed.
                        if (passwordState == 1) {
                            Tracker analytics = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-00000000-0");
                            analytics.setScreenName("aListEdit");
                            analytics.send(new HitBuilders.EventBuilder().setCategory("UI").setAction("Button Click").setLabel("Enabled List Password").build());
                        }

                        // Every save sets status 12, whatever status the row had before, which
                        // also keeps it inside the 1/11/12 set counted by the checkbox handler.
                        values.put("status", 12);

                        Calendar calendar = Calendar.getInstance();
                        Date dateResult = calendar.getTime();
                        values.put("updatedate", dateFormat.format(dateResult).toString());

                        // Updates only list, password, category, status and updatedate; uuid and
                        // createdate are left untouched.
                        database.update("List", values, "uuid = ?", new String[]{String.valueOf(listUuid)});

                        Bundle extras = new Bundle();
                        extras.putInt("listposition", listPosition);
                        Intent intent = new Intent(aListEdit.this, aListView.class);
                        intent.putExtras(extras);
                        // With CLEAR_TOP, if aListView is already on the back stack, the
                        // activities above it are finished and it receives this intent with the
                        // position.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        startActivity(intent);
                        finish();

                        overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.listdescblank), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        //add listener for cancel button
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
            }
        });

        // Both branches write status 13 to the List row; they differ only in whether items exist
        // to update as well and in which toast is shown. listCursor is swapped for an Item query
        // used only to count this list's items.
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                itemDatabase = openOrCreateDatabase("Data.db", MODE_PRIVATE, null);
                listCursor.close();
                listCursor = itemDatabase.query("Item", null, "listid = ?", new String[]{String.valueOf(listUuid)}, null, null, "createdate DESC");

                if (listCursor.getCount() > 0) {
                    ContentValues values = new ContentValues();
                    values.put("status", 13);

                    database.update("List", values, "uuid = ?", new String[]{String.valueOf(listUuid)});

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.deleteditemsmovedtotrash), Toast.LENGTH_SHORT).show();

                    itemDatabase = openOrCreateDatabase("Data.db", MODE_PRIVATE, null);
                    // A fresh query over the same items, updated one at a time by each item's own
                    // uuid, so every item of the list ends with status 13.
                    Cursor cursor = itemDatabase.query("Item", null, "listid = ?", new String[]{String.valueOf(listUuid)}, null, null, "createdate DESC");
                    if (cursor.moveToFirst()) {
                        do {
                            values = new ContentValues();
                            values.put("status", 13);
                            itemDatabase.update("Item", values, "uuid = ?", new String[]{String.valueOf(cursor.getString(cursor.getColumnIndex("uuid")))});
                        } while (cursor.moveToNext());
                    }
                    // Only this loop cursor is closed here; listCursor, now over Item rows, is
                    // left for onDestroy to close.
                    cursor.close();
                } else {
                    ContentValues values = new ContentValues();
                    values.put("status", 13);

                    database.update("List", values, "uuid = ?", new String[]{String.valueOf(listUuid)});

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.listpermdeleted), Toast.LENGTH_SHORT).show();
                }

                // Unlike save, no listposition extra is sent, because the list is no longer shown.
                Intent intent = new Intent(aListEdit.this, aListView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

                overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar_listedit, menu);
        // Inflates share, search, settings and trash actions, which onOptionsItemSelected handles
        // below.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The null and isOpen/isClosed checks avoid closing handles twice, since shareList and the
     * checkbox handler may have closed or replaced them already.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (database != null) {
            if (database.isOpen()) {
                database.close();
            }
        }

        if (listCursor != null) {
            if (!listCursor.isClosed()) {
                listCursor.close();
            }
        }

        if (itemCursor != null) {
            if (!itemCursor.isClosed()) {
                itemCursor.close();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each screen opened from this menu gets the source extra ledit, and slides in from the
        // right like onCreate's entry animation.
        if (id == R.id.action_settings) {
            Intent intent = new Intent(aListEdit.this, aSettings.class);
            Bundle extras = new Bundle();
            extras.putString("source", "ledit");
            intent.putExtras(extras);

            startActivity(intent);

            overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);

            return true;
        }

        if (id == R.id.action_search) {
            Intent intent = new Intent(aListEdit.this, aSearch.class);
            Bundle extras = new Bundle();
            extras.putString("source", "ledit");
            intent.putExtras(extras);

            startActivity(intent);

            overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);

            return true;
        }

        if(id == R.id.action_share){
            // Shares the current list contents without leaving the edit screen; returns true so
            // the event is not passed on.
            shareList();
            return true;
        }

        // The action bar up arrow behaves like the cancel button: unsaved edits are dropped and
        // the screen slides out.
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
            return true;
        }

        if (id == R.id.action_trashcan) {
            Intent intent = new Intent(aListEdit.this, aTrash.class);
            Bundle extras = new Bundle();
            extras.putString("source", "ledit");
            intent.putExtras(extras);

            startActivity(intent);

            overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);

            return true;
        }

        // Ids not handled above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
