/*
 * Entry activity that either shows a get-started/login pager or forwards to aSplash. onCreate
 * applies the theme and builds the pages, then checks the local database. On a first run with no
 * LOGINCOUNT table, it creates the table and relaunches itself. With a signed-in Firebase user, it
 * forwards to aSplash and carries along shared plain text. Without a user, it forwards only if the
 * List table has rows and the activity was not opened from settings to sign up.
 */
package bnn.note;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;

import java.util.List;
import java.util.Vector;

public class faLoginSignup extends AppCompatActivity  {
	private ViewPager pager;
	private PagerAdapter pagerAdapter;
	String source = "";
	String destination = "";
	/**
	 * Static, so it is shared by every instance; each setupPages call overwrites it, and
	 * isSettingsSignup reports the latest value.
	 */
	private static boolean settingsSignup = false;
	SQLiteDatabase database;
	Cursor cursor;


	/**
	 * Sets up the pager with the get-started and login pages.
	 * When opened from settings to sign up, the first page is dropped.
	 */
	private void setupPages() {
		List<Fragment> fragments = new Vector<>();
		fragments.add(Fragment.instantiate(this, GetStartedFragment.class.getName()));
		fragments.add(Fragment.instantiate(this, LoginFragment.class.getName()));
		// The adapter keeps this same list, so removing the first fragment below shrinks the pager
		// once notifyDataSetChanged runs.
		pagerAdapter = new FragmentTabAdapter(super.getSupportFragmentManager(), fragments);
		pager = (ViewPager) super.findViewById(R.id.viewpager);
		pager.setAdapter(this.pagerAdapter);
		this.source = getIntent().getStringExtra("source");
		this.destination = getIntent().getStringExtra("destination");
		if (this.source != null && this.destination != null) {
			// The first page is dropped only when source is "settings" and destination is
			// "signup", ignoring case; for example, "Settings" and "SignUp" match.
			if (this.source.toString().equalsIgnoreCase("settings") & this.destination.toString().equalsIgnoreCase("signup")) {
				fragments.remove(0);
				pager.setCurrentItem(0);
				pagerAdapter.notifyDataSetChanged();
				settingsSignup = true;
			} else {
				settingsSignup = false;
			}
		} else {
			settingsSignup = false;
		}
	}

public boolean isSettingsSignup(){

return settingsSignup;

}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Main main = (Main) getApplication();
        // The theme is applied before setContentView so the layout inflates with it.
        setTheme(main.getThemeStyle());
		setContentView(R.layout.loginsignup);
		setupPages();
        overridePendingTransition(R.anim.slideinfromright,R.anim.slideouttoleft);
		getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
		getSupportActionBar().show();
		database = openOrCreateDatabase("Data.db", Context.MODE_PRIVATE, null);
		
		// Check whether the LOGINCOUNT table exists.
		cursor  = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = " + "'LOGINCOUNT'", null);
		// The query returns one row if the table exists and none otherwise.
		if (cursor != null) {
			if (cursor.getCount() == 0) {
				// The table only marks that the app has run before; the relaunched instance finds
				// it and takes the else branch.
				database.execSQL("create table if not exists LOGINCOUNT (" + " _id integer primary key" + ");");
				// Goto Signup/Login page
				Intent intent = new Intent(faLoginSignup.this, faLoginSignup.class);
				startActivity(intent);
				finish();
				cursor.close();
			} else {
				cursor.close();
				// A signed-in user always leaves this activity, even when the share type is not
				// text/plain and nothing is started.
				if (FirebaseAuth.getInstance().getCurrentUser() != null) {
					Intent sendIntent = getIntent();
					String sendIntentAction = sendIntent.getAction();
					String sendIntentType = sendIntent.getType();
					if (Intent.ACTION_SEND.equals(sendIntentAction) && sendIntentType != null) {
						if ("text/plain".equals(sendIntentType)) {
							Intent intent = new Intent(faLoginSignup.this, aSplash.class);
							intent.setAction(Intent.ACTION_SEND);
							intent.putExtra(Intent.EXTRA_TEXT, sendIntent.getStringExtra(Intent.EXTRA_TEXT));
							intent.setType("text/plain");
							startActivity(intent);
						}
					} else {
						Intent intent = new Intent(faLoginSignup.this, aSplash.class);
						startActivity(intent);
					}
					finish();
				} else {
					// Reached without a signed-in user; the pager stays visible unless the List
					// table exists and has rows.
					Cursor listTableCursor = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = " + "'List'", null);
					if (listTableCursor != null && listTableCursor.getCount() > 0) {
						listTableCursor.close();
						// queryNumEntries counts the rows in List; with zero rows, no navigation
						// happens and the login pager remains.
						if (DatabaseUtils.queryNumEntries(database, "List") > 0) {
							if (!settingsSignup) {
								main.ignore(false);
								Intent sendIntent = getIntent();
								String sendIntentAction = sendIntent.getAction();
								String sendIntentType = sendIntent.getType();
								if (Intent.ACTION_SEND.equals(sendIntentAction) && sendIntentType != null) {
									if ("text/plain".equals(sendIntentType)) {
										Intent intent = new Intent(faLoginSignup.this, aSplash.class);
										intent.setAction(Intent.ACTION_SEND);
										intent.putExtra(Intent.EXTRA_TEXT, sendIntent.getStringExtra(Intent.EXTRA_TEXT));
										intent.setType("text/plain");
										startActivity(intent);
									}
								} else {
									Intent intent = new Intent(faLoginSignup.this, aSplash.class);
									startActivity(intent);
								}
								finish();
							} else {
								// In the settings-signup case the activity stays open to show the
								// pager.
								main.ignore(true);
							}
						}
					} else if (listTableCursor != null) {
						listTableCursor.close();
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the connection opened in onCreate if it is still open.
		if (database != null && database.isOpen()) {
			database.close();
		}
	}
	
}
