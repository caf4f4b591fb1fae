/*
 * Renders note-list rows and checks the local SQLite file "Data.db" to fill in per-row counts.
 * Each row shows its text and an icon, and unlocked rows also show an item count. The "Important"
 * row counts marked items across lists whose password is 0. An ordinary list with status 0 counts
 * its own items. Any other row shows a lock and no count. When highlighting is on and search text
 * is set, each case-insensitive match in the row text gets a background color chosen by the
 * application theme. The setters only change fields that getView reads, so they take effect on the
 * next redraw.
 */
package bnn.note;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ListAdapter extends BaseAdapter {

    private Context context;
    private String category;
    private List<NoteItem> items;

    private LayoutInflater inflater;
    private String searchText;
    private boolean highlightMatches;
    SQLiteDatabase database;
    Cursor cursor;


    public ListAdapter(Context c, List<NoteItem> items, boolean highlightMatches, Resources.Theme theme) {
        category = "";
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        context = c;
        searchText = "";
        // The category is read once here, so a later change to the "Category" preference is not
        // seen until a new adapter is built.
        SharedPreferences mSharedPreferences = c.getSharedPreferences(c.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        category = mSharedPreferences.getString("Category", "");
    }

    public void setHighlightMatches(boolean changeHighlightMatches){
        highlightMatches = changeHighlightMatches;
    }

    public void setSearchText(String sText) {
        searchText = sText;
    }

    public void setSelectionMode(boolean isSelectionMode) {

    }

    public void setReorderMode(boolean isReorderMode) {

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the hash of the list name, which is what the true return from hasStableIds
        // relies on; rows with equal list names get equal ids.
        return items.get(i).getListName().hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View vi = view;

        // A recycled row view is reused as is, so every branch below sets all visibilities
        // explicitly to clear state left from the previous row.
        if (view == null)
            vi = inflater.inflate(R.layout.listrow, null);

        TextView text = (TextView) vi.findViewById(R.id.text);
        ImageView mLocked = (ImageView) vi.findViewById(R.id.locked);
        ImageView mIcon1 = (ImageView) vi.findViewById(R.id.iconimpt);
        ImageView mIcon2 = (ImageView) vi.findViewById(R.id.icon);
        TextView mNumberOfItems = (TextView) vi.findViewById(R.id.textNumberOfItems);
        // Setting all values in listview
        text.setText(items.get(i).getText());

        // The branch is chosen by the displayed text, while the next branch tests the list name.
        if (items.get(i).getText().toString().equals("Important")) {
            mLocked.setVisibility(View.GONE);
            mIcon1.setVisibility(View.VISIBLE);
            mIcon2.setVisibility(View.GONE);
            // The database is opened and closed on every bind of this row rather than kept open by
            // the adapter.
            database = context.openOrCreateDatabase("Data.db", Context.MODE_PRIVATE, null);
            String[] args = new String[]{"1", "1", "11", "12"};
            // The stored category text is concatenated directly after "password = 0" inside the
            // subquery, so it becomes part of the SQL.
            String somewhere = "marked = ? AND (status = ? OR status = ? OR status = ?) AND listid IN (SELECT uuid from List where password = 0" + category + ")";
            cursor = database.query("Item", null, somewhere, args, null, null, null);

            // The count is the cursor's row count; when moveToFirst fails there are no rows, so
            // "0" is shown.
            if (cursor.moveToFirst()) {
                mNumberOfItems.setText(Integer.toString(cursor.getCount()));
            } else {
                mNumberOfItems.setText("0");
            }
            cursor.close();
            database.close();

            mNumberOfItems.setVisibility(View.VISIBLE);
        } else if ((items.get(i).getStatus() == 0) && (!items.get(i).getListName().toString().equals("Important"))) {
            mLocked.setVisibility(View.GONE);
            mIcon1.setVisibility(View.GONE);
            mIcon2.setVisibility(View.VISIBLE);
            database = context.openOrCreateDatabase("Data.db", Context.MODE_PRIVATE, null);
            String somewhere = "listid = ? AND (status = ? OR status = ? OR status = ?)";
            // The row's list name is bound as the listid, and only items whose status is 1, 11 or
            // 12 are counted.
            String[] args = new String[]{String.valueOf(items.get(i).getListName()), "1", "11", "12"};
            cursor = database.query("Item", null, somewhere, args, null, null, null);
            if (cursor.moveToFirst()) {
                mNumberOfItems.setText(Integer.toString(cursor.getCount()));
            } else {
                mNumberOfItems.setText("0");
            }
            cursor.close();
            database.close();
            SharedPreferences mSharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            String showImportantList = mSharedPreferences.getString("showImportantList", "Yes");

            mNumberOfItems.setVisibility(View.VISIBLE);


        } else {
            // Rows that are neither "Important" nor status 0 are treated as locked: the count is
            // hidden and the lock shown.
            mLocked.setVisibility(View.VISIBLE);
            mNumberOfItems.setVisibility(View.GONE);
            mIcon1.setVisibility(View.GONE);
            mIcon2.setVisibility(View.VISIBLE);
        }

        // Highlighting needs all of a non-null search text, the flag on, and a non-empty term;
        // otherwise the plain text set above stays.
        if (searchText != null) {
            if (highlightMatches && searchText.length() > 0) {
                String itemText = items.get(i).getText();
                String itemTextLowerCase = itemText.toLowerCase();

                String searchTextLowerCase = searchText.toLowerCase();

                // Index of search term in the item text
                int index = itemTextLowerCase.indexOf(searchTextLowerCase);

                // The span wraps the original text, so casing is kept while matching runs on the
                // lowercased copy.
                Spannable wordToSpan = Spannable.Factory.getInstance().newSpannable(itemText);

                while (index > -1) {
                    // Create a background color span on the keyword
                    Main tempMain = (Main) context.getApplicationContext();
                    int tempResId = tempMain.getThemeStyle();

                    // If the theme is none of the five listed, no span is added but the text is
                    // still replaced with the unstyled spannable.
                    if (tempResId == R.style.ThemeYellow) {
                        wordToSpan.setSpan(new BackgroundColorSpan(Color.parseColor("#FDD845")), index, index + searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (tempResId == R.style.ThemeGreen) {
                        wordToSpan.setSpan(new BackgroundColorSpan(Color.parseColor("#A4DCD1")), index, index + searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (tempResId == R.style.ThemePink) {
                        wordToSpan.setSpan(new BackgroundColorSpan(Color.parseColor("#F5A6B8")), index, index + searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (tempResId == R.style.ThemeBlue) {
                        wordToSpan.setSpan(new BackgroundColorSpan(Color.parseColor("#b6e8fc")), index, index + searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (tempResId == R.style.ThemeGrey) {
                        wordToSpan.setSpan(new BackgroundColorSpan(Color.parseColor("#d9d9d9")), index, index + searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // The next search starts one past the last match, so overlapping matches are
                    // found: for "aa" in "aaa", spans cover 0–2 and then 1–3, and the search from
                    // 2 returns -1, ending the loop.
                    index = itemTextLowerCase.indexOf(searchText.toLowerCase(), index + 1);
                }
                text.setText(wordToSpan);
            }
        }

        return vi;
    }


}
