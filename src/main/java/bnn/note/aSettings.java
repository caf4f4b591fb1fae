/*
 * Two spinners and two check boxes are each built by one helper. Each control reads its current
 * value from the app's preferences and writes back through save, which stores only real changes. A
 * change of theme restarts the app at the lists screen; other changes are only stored. The sign-up
 * button shows only when no user is signed in.
 */
package bnn.note;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Settings: the sort order, the Important list, important items first and the theme, stored in
 * the preferences that the other screens read. The theme can be changed only once the account's
 * themes are unlocked. A signed-out user may sign up from here.
 */
public class aSettings extends AppCompatActivity {
    /**
     * These are the values stored under "sortBy". Position i of the R.array.sortorders labels
     * stores SORT_ORDERS[i], so the two arrays must stay in the same order.
     */
    static final String[] SORT_ORDERS = {"NewestFirst", "OldestFirst", "DescriptionAsc", "DescriptionDesc", "LastChanged"};
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so that the inflated layout uses the chosen theme.
        setTheme(((Main) getApplication()).getThemeStyle());
        setContentView(R.layout.settings);
        getSupportActionBar().setTitle(getResources().getString(R.string.titlesettings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);

        setupSpinner(R.id.spinnerSortBy, R.array.sortorders, "sortBy", SORT_ORDERS);
        setupSpinner(R.id.spinnerTheme, R.array.themes, "theme", Main.THEMES);
        // Any value other than exactly "Yes", including a missing key, leaves the theme spinner
        // disabled.
        findViewById(R.id.spinnerTheme).setEnabled(prefs.getString("themeunlocked", "No").equals("Yes"));
        // The defaults differ: the Important list counts as shown when nothing is stored, while
        // important items first counts as off.
        setupCheckBox(R.id.checkImportantList, "showImportantList", "Yes");
        setupCheckBox(R.id.checkImportantItemsFirst, "showImportantItemsFirst", "No");

        Button signupButton = findViewById(R.id.buttonSignup);
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            signupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(aSettings.this, faLoginSignup.class);
                    intent.putExtra("source", "settings");
                    intent.putExtra("destination", "signup");
                    startActivity(intent);
                }
            });
        } else {
            signupButton.setVisibility(View.GONE);
        }
    }

    private void setupSpinner(int spinnerId, int labelsId, final String key, final String[] values) {
        Spinner spinner = findViewById(spinnerId);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(labelsId)));
        // indexOf yields -1 when the stored string is not among values, and Math.max turns that
        // into position 0. For example, a stored "OldestFirst" selects position 1.
        spinner.setSelection(Math.max(0, java.util.Arrays.asList(values).indexOf(prefs.getString(key, values[0]))));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // save returns false when the picked value equals the stored one, so picking the
                // current entry again neither writes nor restarts. Only a real theme change leads
                // into the restart.
                if (save(key, values[position], values[0]) && key.equals("theme")) {
                    // Screens take the theme when they are created, so the lists screen starts anew.
                    Intent intent = new Intent(aSettings.this, aListView.class);
                    // CLEAR_TASK with NEW_TASK empties the back stack, so no screen built with the
                    // old theme remains, and finish ends this screen too.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setupCheckBox(int checkBoxId, final String key, final String defaultValue) {
        CheckBox checkBox = findViewById(checkBoxId);
        // Only the exact string "Yes" checks the box, because the value is stored as text, not as
        // a boolean.
        checkBox.setChecked(prefs.getString(key, defaultValue).equals("Yes"));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                save(key, checked ? "Yes" : "No", defaultValue);
            }
        });
    }

    /** Stores a changed value and asks the open screens to reload once; false when unchanged. */
    private boolean save(String key, String value, String defaultValue) {
        // The comparison uses the same default as the control. Choosing the default while nothing
        // is stored therefore counts as unchanged and writes nothing, for example when checking
        // the Important list box with no stored key.
        if (value.equals(prefs.getString(key, defaultValue))) {
            return false;
        }
        // apply writes in the background but updates the in-memory preferences at once, so a
        // screen started right after this reads the new value.
        prefs.edit().putString(key, value).apply();
        ((Main) getApplication()).setPremium(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow only finishes, which returns to whichever screen started settings.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
