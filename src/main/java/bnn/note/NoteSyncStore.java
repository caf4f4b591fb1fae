/*
 * Keeps lists and items in a local SQLite database named Data.db and mirrors them to a Firebase
 * Realtime Database tree under Lists/<uid> and Items/<uid>. addList, addItem and addTrashItem
 * write rows with a pending status code. syncLists and syncItems later read every row with status
 * above 1, then push, update or remove the matching cloud node found by its uuid, and write the
 * settled status back locally. All methods share one database handle and one cursor held in
 * fields, so each method reopens or reassigns them before use. Cloud work runs in asynchronous
 * single-value listeners that fire after the scanning loop has moved on, which is why each row's
 * values are copied into final locals first.
 */
package bnn.note;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

// Local storage of lists and items and their sync with the Firebase database.
// Local status codes: 11 = add to cloud, 12/13 = update in cloud (active/trashed), 14 = delete from cloud.
public class NoteSyncStore {
    /**
     * Shared handle to Data.db. addList, addItem and addTrashItem close and reopen it, and the
     * sync methods reassign it, so whichever method ran last owns the open connection that later
     * listener callbacks also read from this field.
     */
    SQLiteDatabase db;
    /**
     * Shared cursor reused by the sync methods and addItem; each of them assigns it before
     * reading, so no position carries over between calls.
     */
    Cursor c;
    Context context;
    /**
     * Fixed-width, zero-padded pattern, so stored date strings sort as text in the same order as
     * the times they hold, which the "createdate DESC" queries rely on; for example "09:05:00"
     * sorts before "10:00:00" on the same day. Formatting uses the device's default locale and
     * time zone.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Only stores the context; no database is opened until one of the add or sync methods runs.
     */
    public NoteSyncStore(Context context) {
        this.context = context;
    }

    /**
     * Seeds a fresh database with default lists and items whose text comes from string resources,
     * then records the schema version. Every row is created with a pending status (11, or 13 for
     * the trash examples), so the next syncLists and syncItems calls upload them all. Each addList
     * call must come before the addItem calls that use its returned uuid, because addItem looks up
     * the list name by that uuid.
     */
    public void populateDefaults() {
        // lists
        addList(context.getString(R.string.deflistgeneralnotes));
        addList(context.getString(R.string.deflistgroceries));
        // addList returns the new list's uuid, which links the following items to this list
        // through their listid column.
        String lifeGoalsUuid = addList(context.getString(R.string.deflistlifegoals));
        addItem(context.getString(R.string.defitemlifegoals1), lifeGoalsUuid);
        addItem(context.getString(R.string.defitemlifegoals2), lifeGoalsUuid);
        addItem(context.getString(R.string.defitemlifegoals3), lifeGoalsUuid);
        addItem(context.getString(R.string.defitemlifegoals4), lifeGoalsUuid);
        addItem(context.getString(R.string.defitemlifegoals5), lifeGoalsUuid);
        String placesToVisitUuid = addList(context.getString(R.string.deflistplacestovisit));
        addItem(context.getString(R.string.defitemplacestovisit1), placesToVisitUuid);
        addItem(context.getString(R.string.defitemplacestovisit2), placesToVisitUuid);
        addItem(context.getString(R.string.defitemplacestovisit3), placesToVisitUuid);
        addItem(context.getString(R.string.defitemplacestovisit4), placesToVisitUuid);
        String readingUuid = addList(context.getString(R.string.deflistreadinglist));
        addItem(context.getString(R.string.defitemreadinglist1), readingUuid);
        String personalTodoUuid = addList(context.getString(R.string.deflistpersonaltodo));
        addItem(context.getString(R.string.defitempersonaltodo1), personalTodoUuid);
        addItem(context.getString(R.string.defitempersonaltodo2), personalTodoUuid);
        addItem(context.getString(R.string.defitempersonaltodo3), personalTodoUuid);
        addItem(context.getString(R.string.defitempersonaltodo4), personalTodoUuid);
        String quotesUuid = addList(context.getString(R.string.deflistquotes));
        addItem(context.getString(R.string.defitemquotes1), quotesUuid);
        addItem(context.getString(R.string.defitemquotes2), quotesUuid);
        addItem(context.getString(R.string.defitemquotes3), quotesUuid);
        addItem(context.getString(R.string.defitemquotes4), quotesUuid);
        addItem(context.getString(R.string.defitemquotes5), quotesUuid);
        addList(context.getString(R.string.deflistworktodo));
        String wishListUuid = addList(context.getString(R.string.deflistwishlist));
        addItem(context.getString(R.string.defitemwishlist1), wishListUuid);
        addItem(context.getString(R.string.defitemwishlist2), wishListUuid);
        // tutorial
        String tutorialUuid = addList(context.getString(R.string.deflisttutorial));
        addItem(context.getString(R.string.defitemswipelr), tutorialUuid);
        addItem(context.getString(R.string.defitemswiperl), tutorialUuid);
        addItem(context.getString(R.string.defitemtouchandhold), tutorialUuid);
        // addTrashItem stores status 13, which syncItems uploads with cloud status 0 and then
        // settles locally to 0.
        addTrashItem(context.getString(R.string.defitemtrashswipelr), tutorialUuid);
        addTrashItem(context.getString(R.string.defitemtrashswiperl), tutorialUuid);
        addTrashItem(context.getString(R.string.defitemtrashtouchandhold), tutorialUuid);
        // write the schema version to the db to assist in schema versioning changes
        String createSchemaSql = "create table if not exists Schema ( _id integer primary key, version integer);";
        // db is still the handle left open by the last addTrashItem call, so this statement runs
        // on Data.db. The table is created here only if no earlier run made it.
        db.execSQL(createSchemaSql);
        ContentValues values = new ContentValues();
        // The version text comes from a resource, and each call to populateDefaults inserts a
        // further row rather than replacing an earlier one.
        values.put("version", context.getString(R.string.schema_version));
        db.insert("Schema", null, values);
    }

    /**
     * Uploads pending item changes when a network is available and does nothing when offline.
     * Status 11 gets a new cloud node. Statuses 12 and 13 update the node found by uuid, or create
     * one if none matches, and also touch the parent list's cloud updatedate. Status 14 removes
     * the node and the local row. The local status is written back at once for 11, but for the
     * other codes only inside the listener callbacks, so a row stays pending and is sent again on
     * the next call until its callback completes.
     */
    public void syncItems() {
        // network check
        if (isOnline() == true) {
            // define variable handle to connect to the database
            db = context.openOrCreateDatabase("Data.db", Context.MODE_PRIVATE, null);
            // pull a list of all of the rows that we know we need to sync
            String whereclause = "status > ?";
            // Selects rows with status above 1. Settled rows hold 1 (active) or 0 (trashed) and
            // are skipped, and rows above 1 that are not 11 to 14 are read but fall through every
            // branch unchanged.
            String whereargs[] = {"1"};
            // Newest rows first, relying on the sortable date format.
            c = db.query("Item", null, whereclause, whereargs, null, null, "createdate DESC");
            // moveToFirst returns false on an empty result, so with nothing pending the loop body
            // never runs.
            if (c.moveToFirst()) {
                do {
                    // Every column is copied into a final local because the anonymous listeners
                    // below run later, after the cursor has advanced or been closed, and can only
                    // capture effectively final values.
                    final int status = c.getInt(c.getColumnIndex("status"));
                    final String uuid = c.getString(c.getColumnIndex("uuid"));
                    final String listid = c.getString(c.getColumnIndex("listid"));
                    final String item = c.getString(c.getColumnIndex("item"));
                    final String createdate = c.getString(c.getColumnIndex("createdate"));
                    final String updatedate = c.getString(c.getColumnIndex("updatedate"));
                    final int marked = c.getInt(c.getColumnIndex("marked"));
                    // reminder, reminderrepeats, and reminderday-minute
                    final int reminder = c.getInt(c.getColumnIndex("reminder"));
                    final int reminderrepeats = c.getInt(c.getColumnIndex("reminderrepeats"));
                    final int reminderday = c.getInt(c.getColumnIndex("reminderday"));
                    final int remindermonth = c.getInt(c.getColumnIndex("remindermonth"));
                    final int reminderyear = c.getInt(c.getColumnIndex("reminderyear"));
                    final int reminderhour = c.getInt(c.getColumnIndex("reminderhour"));
                    final int reminderminute = c.getInt(c.getColumnIndex("reminderminute"));
                    // Status 11 means the item has never been uploaded.
                    if (status == 11) {
                        // add to cloud
                        // populate an item object
                        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
                        // Without a signed-in user nothing is sent and the local status stays 11,
                        // so the row is picked up again on a later sync.
                        if (mAuth.getCurrentUser() != null) {
                            // use auto-generated cloud id from firebase
                            DatabaseReference fireItem = FirebaseDatabase.getInstance().getReference("Items").child(mAuth.getCurrentUser().getUid()).push();
                            fireItem.child("item").setValue(item);
                            fireItem.child("uuid").setValue(uuid);
                            // Cloud status 1 marks the node active. Only the seven fields here are
                            // written for a new item; reminder values reach the cloud through the
                            // update branches.
                            fireItem.child("status").setValue(1);
                            fireItem.child("marked").setValue(marked);
                            fireItem.child("createdate").setValue(createdate);
                            fireItem.child("updatedate").setValue(updatedate);
                            fireItem.child("listid").setValue(listid);
                            // update the status of the item
                            ContentValues values = new ContentValues();
                            // Marked settled right after the cloud writes are queued, without
                            // waiting for the server to confirm them.
                            values.put("status", 1);
                            db.update("Item", values, "uuid = ?", new String[]{uuid});
                        }
                    } else if (status == 12 || status == 13) {
                        // update the item in the cloud
                        // populate an item object
                        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
                        // Statuses 12 and 13 share this branch: 12 leaves the item active (cloud
                        // and local status 1) and 13 trashes it (status 0).
                        if (mAuth.getCurrentUser() != null) {
                            // find the item based on the uuid and retrieve and update it
                            FirebaseDatabase.getInstance().getReference("Items").child(mAuth.getCurrentUser().getUid()).orderByChild("uuid").equalTo(uuid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // An empty result means the node was never uploaded or was
                                    // removed, so the else branch creates it; together the two
                                    // branches form an upsert.
                                    if (dataSnapshot.getChildrenCount() > 0) {
                                        // Each match is overwritten field by field. If several
                                        // nodes share the uuid, all get the same values and the
                                        // local row is updated once per match.
                                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                                            child.getRef().child("item").setValue(item);
                                            child.getRef().child("uuid").setValue(uuid);
                                            child.getRef().child("marked").setValue(marked);
                                            child.getRef().child("listid").setValue(listid);
                                            // Example: a locally trashed item with status 13 is
                                            // written with cloud status 0, and its local row is
                                            // set to 0 below, so the next "status > 1" query skips
                                            // it.
                                            if (status == 12) {
                                                child.getRef().child("status").setValue(1);
                                            } else if (status == 13) {
                                                child.getRef().child("status").setValue(0);
                                            }
                                            child.getRef().child("reminder").setValue(reminder);
                                            child.getRef().child("reminderrepeats").setValue(reminderrepeats);
                                            child.getRef().child("reminderday").setValue(reminderday);
                                            child.getRef().child("remindermonth").setValue(remindermonth);
                                            child.getRef().child("reminderyear").setValue(reminderyear);
                                            child.getRef().child("reminderhour").setValue(reminderhour);
                                            child.getRef().child("reminderminute").setValue(reminderminute);
                                            child.getRef().child("createdate").setValue(createdate);
                                            child.getRef().child("updatedate").setValue(updatedate);
                                            ContentValues values = new ContentValues();
                                            if (status == 12) {
                                                values.put("status", 1);
                                            } else if (status == 13) {
                                                values.put("status", 0);
                                            }
                                            // Runs on the db field as it stands when the callback
                                            // fires, which may be a handle opened after this query
                                            // started.
                                            db.update("Item", values, "uuid = ?", new String[]{uuid});
                                            // update the list updatedate value as well
                                            FirebaseDatabase.getInstance().getReference("Lists").child(mAuth.getCurrentUser().getUid()).orderByChild("uuid").equalTo(listid).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                                                        Date updateDate = Calendar.getInstance().getTime();
                                                        // Writes the item's stored updatedate, not the
                                                        // current time.
                                                        child.getRef().child("updatedate").setValue(updatedate);
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {
                                                }
                                            });
                                        }
                                    } else {
                                        // use auto-generated cloud id from firebase
                                        DatabaseReference fireItem = FirebaseDatabase.getInstance().getReference("Items").child(mAuth.getCurrentUser().getUid()).push();
                                        fireItem.child("item").setValue(item);
                                        fireItem.child("uuid").setValue(uuid);
                                        fireItem.child("marked").setValue(marked);
                                        fireItem.child("listid").setValue(listid);
                                        if (status == 12) {
                                            fireItem.child("status").setValue(1);
                                        } else if (status == 13) {
                                            fireItem.child("status").setValue(0);
                                        }
                                        fireItem.child("reminder").setValue(reminder);
                                        fireItem.child("reminderrepeats").setValue(reminderrepeats);
                                        fireItem.child("reminderday").setValue(reminderday);
                                        fireItem.child("remindermonth").setValue(remindermonth);
                                        fireItem.child("reminderyear").setValue(reminderyear);
                                        fireItem.child("reminderhour").setValue(reminderhour);
                                        fireItem.child("reminderminute").setValue(reminderminute);
                                        fireItem.child("createdate").setValue(createdate);
                                        fireItem.child("updatedate").setValue(updatedate);
                                        // update the status of the item
                                        ContentValues values = new ContentValues();
                                        if (status == 12) {
                                            values.put("status", 1);
                                        } else if (status == 13) {
                                            values.put("status", 0);
                                        }
                                        // The local status is settled only here, inside the
                                        // callback, after the node has been created.
                                        db.update("Item", values, "uuid = ?", new String[]{uuid});
                                        // update the list updatedate value as well
                                        FirebaseDatabase.getInstance().getReference("Lists").child(mAuth.getCurrentUser().getUid()).orderByChild("uuid").equalTo(listid).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                for (DataSnapshot child : dataSnapshot.getChildren()) {
                                                    Date updateDate = Calendar.getInstance().getTime();
                                                    child.getRef().child("updatedate").setValue(updatedate);
                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                            }
                                        });
                                    }
                                }

                                // If the query is cancelled nothing is written and the row keeps
                                // status 12 or 13, so it is tried again on the next sync.
                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            });
                        }
                    } else if (status == 14) {
                        // delete from cloud
                        // populate an item object
                        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
                        // find the item based on the uuid and delete it
                        if (mAuth.getCurrentUser() != null) {
                            // Status 14 requests deletion. The local row is removed only once its
                            // cloud node has been found and removed, or when the query is
                            // cancelled.
                            FirebaseDatabase.getInstance().getReference("Items").child(mAuth.getCurrentUser().getUid()).orderByChild("uuid").equalTo(uuid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // If no cloud node matches, neither the removal nor the local
                                    // delete happens, so the row keeps status 14 and is tried
                                    // again on every later sync.
                                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                                        child.getRef().removeValue();
                                        // delete the item locally since it's now deleted on the cloud
                                        db.delete("Item", "uuid = ?", new String[]{uuid});
                                    }
                                }

                                // On cancellation the local row is removed anyway, and any cloud
                                // node is left in place.
                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    // delete the item locally even though the cloud query was cancelled
                                    db.delete("Item", "uuid = ?", new String[]{uuid});
                                }
                            });
                        }
                    }
                }
                while (c.moveToNext());
            }
            // Closed once the loop has only queued the asynchronous queries. The listeners never
            // read the cursor, so closing it does not affect them.
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Applies the syncItems pattern to the List table. Status 11 pushes a new node that includes
     * the user's email. Statuses 12 and 13 upsert the node found by uuid and settle the local
     * status to 1 or 0. Status 14 removes the node and the local row. No parent record is touched,
     * and nothing happens when offline.
     */
    public void syncLists() {
        // network check
        if (isOnline() == true) {
            // define variable to connect to the database
            db = context.openOrCreateDatabase("Data.db", Context.MODE_PRIVATE, null);
            // pull a list of all of the rows that we know we need to sync
            String whereclause = "status > ?";
            String whereargs[] = {"1"};
            // Newest lists first, by the sortable createdate text.
            c = db.query("List", null, whereclause, whereargs, null, null, "createdate DESC");
            // With no pending lists the cursor is empty and the loop is skipped.
            if (c.moveToFirst()) {
                do {
                    // Copied into finals for the listeners, as in syncItems.
                    final int status = c.getInt(c.getColumnIndex("status"));
                    final String uuid = c.getString(c.getColumnIndex("uuid"));
                    final String list = c.getString(c.getColumnIndex("list"));
                    // password is read as an integer. The add branch sends 0 in its place, while
                    // the update branches send the stored value.
                    final int password = c.getInt(c.getColumnIndex("password"));
                    final String category = c.getString(c.getColumnIndex("category"));
                    final String createdate = c.getString(c.getColumnIndex("createdate"));
                    final String updatedate = c.getString(c.getColumnIndex("updatedate"));
                    if (status == 11) {
                        // add to cloud
                        // populate a list object
                        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
                        // use auto-generated id from firebase
                        if (mAuth.getCurrentUser() != null) {
                            // Creates a node under Lists/<uid> with a generated key. The uuid
                            // field is what later queries match on.
                            DatabaseReference fireList = FirebaseDatabase.getInstance().getReference("Lists").child(mAuth.getCurrentUser().getUid()).push();
                            fireList.child("list").setValue(list);
                            fireList.child("uuid").setValue(uuid);
                            fireList.child("status").setValue(1);
                            fireList.child("password").setValue(0);
                            fireList.child("category").setValue(category);
                            fireList.child("createdate").setValue(createdate);
                            fireList.child("updatedate").setValue(updatedate);
                            // Each new list node stores the signed-in user's email. The update
                            // path writes it only when it has to create the node.
                            fireList.child("email").setValue(mAuth.getCurrentUser().getEmail());
                            // update the status of the list
                            ContentValues values = new ContentValues();
                            values.put("status", 1);
                            // Settled locally before the cloud writes are confirmed, as for items.
                            db.update("List", values, "uuid = ?", new String[]{uuid});
                        }
                    } else if (status == 12 || status == 13) {
                        // update the list in the cloud
                        // populate a list object
                        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
                        // find the list based on the uuid and retrieve and update it
                        if (mAuth.getCurrentUser() != null) {
                            // Single asynchronous read of every list node whose uuid matches,
                            // delivered in one callback.
                            FirebaseDatabase.getInstance().getReference("Lists").child(mAuth.getCurrentUser().getUid()).orderByChild("uuid").equalTo(uuid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // An empty result falls through to creating the node, so a
                                    // list edited before its first upload still reaches the cloud.
                                    if (dataSnapshot.getChildrenCount() > 0) {
                                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                                            child.getRef().child("list").setValue(list);
                                            child.getRef().child("uuid").setValue(uuid);
                                            child.getRef().child("password").setValue(password);
                                            child.getRef().child("category").setValue(category);
                                            child.getRef().child("createdate").setValue(createdate);
                                            child.getRef().child("updatedate").setValue(updatedate);
                                            if (status == 12) {
                                                child.getRef().child("status").setValue(1);
                                            } else if (status == 13) {
                                                child.getRef().child("status").setValue(0);
                                            }
                                            ContentValues values = new ContentValues();
                                            if (status == 12) {
                                                values.put("status", 1);
                                            } else if (status == 13) {
                                                values.put("status", 0);
                                            }
                                            db.update("List", values, "uuid = ?", new String[]{uuid});
                                        }
                                    } else {
                                        // if we can't find this id, add it to the cloud
                                        // populate a list object
                                        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
                                        // use auto-generated id from firebase
                                        DatabaseReference fireList = FirebaseDatabase.getInstance().getReference("Lists").child(mAuth.getCurrentUser().getUid()).push();
                                        fireList.child("list").setValue(list);
                                        fireList.child("uuid").setValue(uuid);
                                        fireList.child("password").setValue(password);
                                        fireList.child("category").setValue(category);
                                        fireList.child("createdate").setValue(createdate);
                                        fireList.child("updatedate").setValue(updatedate);
                                        fireList.child("email").setValue(mAuth.getCurrentUser().getEmail());
                                        // Status 12 creates the node active (1) and 13 creates it
                                        // trashed (0).
                                        if (status == 12) {
                                            fireList.child("status").setValue(1);
                                        } else if (status == 13) {
                                            fireList.child("status").setValue(0);
                                        }
                                        // update the status of the list
                                        ContentValues values = new ContentValues();
                                        if (status == 12) {
                                            values.put("status", 1);
                                        } else if (status == 13) {
                                            values.put("status", 0);
                                        }
                                        // The local status settles to 1 or 0 only after the node
                                        // has been created.
                                        db.update("List", values, "uuid = ?", new String[]{uuid});
                                    }
                                }

                                // A cancelled query leaves the local row pending for the next
                                // sync.
                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            });
                        }
                    } else if (status == 14) {
                        // delete from cloud
                        // populate a list object
                        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
                        // find the list based on the uuid and delete it
                        if (mAuth.getCurrentUser() != null) {
                            // Deletes by the list's uuid. Only the List row and its cloud node are
                            // touched here, not the list's items.
                            FirebaseDatabase.getInstance().getReference("Lists").child(mAuth.getCurrentUser().getUid()).orderByChild("uuid").equalTo(uuid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // With no matching node nothing is removed locally either, so
                                    // the row stays at status 14.
                                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                                        child.getRef().removeValue();
                                        // delete the list locally since it's now deleted on the cloud
                                        db.delete("List", "uuid = ?", new String[]{uuid});
                                    }
                                }

                                // Removes the local row even though the cloud node was not
                                // reached.
                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    // delete the list locally even though the cloud query was cancelled
                                    db.delete("List", "uuid = ?", new String[]{uuid});
                                }
                            });
                        }
                    }
                } while (c.moveToNext());
            }
            // Closing the cursor does not affect the listeners, which hold only copied values.
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Sets every cloud list and item node of the signed-in user that has status 99 back to status
     * 1, without writing any local rows. There is no network or sign-in check here: getCurrentUser
     * must be non-null both at the call and when the callbacks run, or getUid throws. Each node's
     * status must be numeric, because Firebase returns whole numbers as Long and the cast fails on
     * a missing value. The list and item scans start together and may finish in either order.
     */
    public void restoreTrashed() {
        // retrieve all lists and items of the user with status 99 and restore them
        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
        rootRef.child("Lists").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // One read of the whole Lists/<uid> subtree; each child's status is checked in
                // memory.
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    // get the status of each list
                    if ((long) child.child("status").getValue() == 99L) {
                        // restore it
                        FirebaseDatabase.getInstance().getReference("Lists").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).orderByChild("uuid").equalTo(String.valueOf((String) child.child("uuid").getValue())).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getChildrenCount() > 0) {
                                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                                        // update the status
                                        child.getRef().child("status").setValue(1);
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }
                }
                if (c != null) {
                    c.close();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Same two-step restore for the Items subtree, started without waiting for the lists scan.
        rootRef.child("Items").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    // get the status of each item
                    if ((long) child.child("status").getValue() == 99L) {
                        // restore it
                        FirebaseDatabase.getInstance().getReference("Items").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).orderByChild("uuid").equalTo(String.valueOf((String) child.child("uuid").getValue())).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getChildrenCount() > 0) {
                                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                                        // update the status
                                        child.getRef().child("status").setValue(1);
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }
                }
                if (c != null) {
                    c.close();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Records the current time, formatted with dateFormat, under Users/<uid>/lastlogindate.
     * Nothing is written when offline or when no user is signed in.
     */
    public void updateLastLogin() {
        // network check
        if (isOnline() == true) {
            final FirebaseAuth mAuth = FirebaseAuth.getInstance();
            if (mAuth.getCurrentUser() != null) {
                DatabaseReference mRootReference = FirebaseDatabase.getInstance().getReference("Users");
                Date now = Calendar.getInstance().getTime();
                // setValue replaces the previous value, so only the latest login time is kept.
                mRootReference.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("lastlogindate").setValue(dateFormat.format(now).toString());
            }
        }
    }

    /**
     * Sets Users/<uid>/themeunlocked to the text "Yes", skipping the write when offline or signed
     * out. Repeated calls write the same value.
     */
    public void markThemeUnlocked() {
        // network check
        if (isOnline() == true) {
            final FirebaseAuth mAuth = FirebaseAuth.getInstance();
            if (mAuth.getCurrentUser() != null) {
                DatabaseReference mRootReference = FirebaseDatabase.getInstance().getReference("Users");
                mRootReference.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("themeunlocked").setValue("Yes");
            }
        }
    }

    // adds an item to the given list, marked to be added to the cloud on the next sync
    public void addItem(String thisItem, String key) {
        // assign an unique identifier that can be used when storing in google firebase later
        String itemuuid = UUID.randomUUID().toString();
        // define variable to connect to the database
        if (db != null) db.close();
        // Closes any previous handle before reopening, so the shared db field holds a single open
        // connection to Data.db. The handle stays open after this method returns.
        db = context.openOrCreateDatabase("Data.db", Context.MODE_PRIVATE, null);
        // create an item table within the custom db, if it doesn't already exist
        String createTableSql = "create table if not exists Item ( _id integer primary key, item string not null, uuid string null, createdate string, updatedate string, listid string, listname string, status integer default 1, marked integer default 0, reminder integer default 0, reminderrepeats integer default 0, reminderday integer default -1, remindermonth integer default -1, reminderyear integer default -1, reminderhour integer default -1, reminderminute integer default -1);";
        // Created only if missing. Columns left out of the insert take these defaults, such as 0
        // for reminder and -1 for each reminder date and time part.
        db.execSQL(createTableSql);
        // instantiate item object
        ContentValues newItemValues = new ContentValues();
        // defining each value in our item object
        newItemValues.put("item", thisItem);
        newItemValues.put("listid", key);
        newItemValues.put("uuid", itemuuid);
        // Status 11 queues the item for upload by syncItems, which then sets it to 1.
        newItemValues.put("status", 11);
        newItemValues.put("marked", 0);
        Date now = Calendar.getInstance().getTime();
        // Both dates hold the same instant at creation, formatted with the shared sortable
        // pattern.
        newItemValues.put("createdate", dateFormat.format(now).toString());
        newItemValues.put("updatedate", dateFormat.format(now).toString());
        // get the list name
        c = db.query("List", null, "uuid = ? AND (status = ? OR status = ? OR status = ?)", new String[]{key, "1", "11", "12"}, null, null, "createdate");
        if (c.moveToFirst()) {
            String listname = c.getString(c.getColumnIndex("list"));
            newItemValues.put("listname", listname);
        }
        // insert the item into the item table
        db.insert("Item", null, newItemValues);
        if (c != null) {
            c.close();
        }
    }

    // adds a list, marked to be added to the cloud on the next sync, and returns its uuid
    public String addList(String thisList) {
        // A random UUID identifies the list both locally and in the cloud. It is returned so
        // callers can attach items to it.
        String listid = UUID.randomUUID().toString();
        // remember the uuid of the personal todo list in the shared preferences
        if (thisList.equals(context.getString(R.string.deflistpersonaltodo))) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("personalTodoUuid", listid);
            // commit writes synchronously and returns a success flag.
            editor.commit();
        }
        // define variable to connect to the database
        if (db != null) db.close();
        // Same close-and-reopen of the shared handle as in addItem. The handle stays open after
        // return.
        db = context.openOrCreateDatabase("Data.db", Context.MODE_PRIVATE, null);
        // create a table within the custom db, if it doesn't already exist
        String definePassword = "create table if not exists List ( _id integer primary key, list string not null, uuid string null, createdate string, updatedate string, status integer, password integer default 0, category string null);";
        // Unlike in the Item table, status here has no default, so every insert must set it; this
        // method sets 11.
        db.execSQL(definePassword);
        // instantiate default list object from default list information
        ContentValues newListValues = new ContentValues();
        // defining each value in our list object
        newListValues.put("list", thisList);
        newListValues.put("uuid", listid);
        // Status 11 queues the list for upload by syncLists.
        newListValues.put("status", 11);
        newListValues.put("password", 0);
        Date now = Calendar.getInstance().getTime();
        newListValues.put("createdate", dateFormat.format(now).toString());
        newListValues.put("updatedate", dateFormat.format(now).toString());
        // insert the list into the list table
        db.insert("List", null, newListValues);
        // The returned uuid is the value that items store in their listid column.
        return listid;
    }

    // adds a trashed item to the given list, marked to be synced to the cloud on the next sync
    public void addTrashItem(String thisItem, String key) {
        // assign an unique identifier that can be used when storing in google firebase later
        String itemuuid = UUID.randomUUID().toString();
        // define variable to connect to the database
        if (db != null) db.close();
        // Same handle reopening and on-demand Item table creation as in addItem.
        db = context.openOrCreateDatabase("Data.db", Context.MODE_PRIVATE, null);
        // create an item table within the custom db, if it doesn't already exist
        String createTableSql = "create table if not exists Item ( _id integer primary key, item string not null, uuid string null, createdate string, updatedate string, listid string, listname string, status integer default 1, marked integer default 0, reminder integer default 0, reminderrepeats integer default 0, reminderday integer default -1, remindermonth integer default -1, reminderyear integer default -1, reminderhour integer default -1, reminderminute integer default -1);";
        db.execSQL(createTableSql);
        // instantiate item object
        ContentValues newItemValues = new ContentValues();
        // defining each value in our item object
        newItemValues.put("item", thisItem);
        newItemValues.put("listid", key);
        newItemValues.put("uuid", itemuuid);
        // Status 13 queues the item as trashed. On the next sync syncItems finds no cloud node for
        // it, creates one with status 0 and settles the local row to 0.
        newItemValues.put("status", 13);
        newItemValues.put("marked", 0);
        Date now = Calendar.getInstance().getTime();
        newItemValues.put("createdate", dateFormat.format(now).toString());
        // Unlike addItem, no list lookup is made, so listname is not set on this row.
        newItemValues.put("updatedate", dateFormat.format(now).toString());
        // insert the item into the item table
        db.insert("Item", null, newItemValues);
    }

    // network connection status check
    public boolean isOnline() {
        // check if there is a connection to the internet
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and that case counts
        // as offline.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A network that exists but is not yet connected also gives false, so the sync and
        // user-flag methods skip their work.
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }
}
