/*
 * Binds each ItemData in the list to a row showing its text, with important and reminder icons
 * placed by RelativeLayout rules according to which of the two flags are 1. When search is active
 * with a non-empty search text, each case-insensitive match gets a background color chosen from
 * the app's current theme and the icons move above the list-name line; selection mode swaps the
 * main icon for a second important icon. Both modes show the item's list name. Values given to the
 * setters take effect the next time getView binds a row.
 */
package bnn.note;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class ItemAdapter extends BaseAdapter {

    private boolean searchActive;
    private boolean selectionMode;
    /**
     * The caller's list is kept by reference and read on every getCount and getView, so its
     * changes show once the adapter is refreshed.
     */
    private List<ItemData> items;
    /**
     * Starts as "" but setSearchText may set it to null, which getView checks before highlighting.
     */
    private String searchText;
    /**
     * Its application context must be a Main, since getView casts it to read the theme while
     * highlighting.
     */
    private Context context;
    private LayoutInflater inflater;

    public ItemAdapter(Context context, List<ItemData> result, Resources.Theme theme) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = result;
        this.context = context;
        this.searchText = "";
    }

    public View reuseOrInflateRow(View convertView) {
        // A recycled row is returned as it is, so any visibility or layout rule that getView does
        // not set again keeps the value from the row's earlier item.
        return convertView == null ? inflater.inflate(R.layout.itemrow, null) : convertView;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setSearchActive(boolean searchActive) {
        this.searchActive = searchActive;
    }

    public void setSearchText(String searchtext) {this.searchText = searchtext; }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, rather than the ItemData at that
        // position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash code of the item's uuid, so an item keeps its id while its position
        // changes.
        return items.get(position).getUuid().hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View newView = reuseOrInflateRow(convertView);

        final TextView vNewText = (TextView) newView.findViewById(R.id.text);
        final TextView vTextFromList = (TextView) newView.findViewById(R.id.textFromList);
        final TextView vMarkIcon = (TextView) newView.findViewById(R.id.viewMarked);

        final ImageView vImptIcon = (ImageView) newView.findViewById(R.id.iconimpt);
        final ImageView vRemindIcon = (ImageView) newView.findViewById(R.id.iconreminder);

        final ImageView vImptIcon2 = (ImageView) newView.findViewById(R.id.iconimpt2);

        final ImageView vMainIcon = (ImageView) newView.findViewById(R.id.icon);

        // Plain text first; in search mode it is replaced further down by a highlighted copy.
        vNewText.setText(items.get(position).getText());

        // important and reminder
        if (items.get(position).getImportant() == 1 && items.get(position).getReminder() == 1) {

           // shifting important to right

            RelativeLayout.LayoutParams params0 = (RelativeLayout.LayoutParams) vImptIcon.getLayoutParams();
            // With both flags set, important sits at the right edge, reminder is placed left of
            // it, and the text ends left of the reminder icon.
            params0.addRule(RelativeLayout.CENTER_VERTICAL);
            params0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            vImptIcon.setLayoutParams(params0);

            // placing reminder left of important

            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) vRemindIcon.getLayoutParams();
            params1.addRule(RelativeLayout.CENTER_VERTICAL);
            // ALIGN_PARENT_RIGHT is removed because a recycled row can carry it from the
            // reminder-only branch, where it is added.
            params1.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params1.addRule(RelativeLayout.LEFT_OF, R.id.iconimpt);
            vRemindIcon.setLayoutParams(params1);

            //connecting text to reminder icon

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) vNewText.getLayoutParams();

            params2.addRule(RelativeLayout.LEFT_OF, R.id.iconreminder);
            vNewText.setLayoutParams(params2);


            vImptIcon.setVisibility(View.VISIBLE);
            vRemindIcon.setVisibility(View.VISIBLE);
        }
        else if (items.get(position).getImportant() == 1 && items.get(position).getReminder() == 0) {

            // Important only: it takes the right edge and the reminder icon is hidden.
            vImptIcon.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params0 = (RelativeLayout.LayoutParams) vImptIcon.getLayoutParams();
            params0.addRule(RelativeLayout.CENTER_VERTICAL);
            params0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            vImptIcon.setLayoutParams(params0);

            vRemindIcon.setVisibility(View.GONE);

        }
        else if (items.get(position).getImportant() == 0 && items.get(position).getReminder() == 1) {

            // Reminder only: it takes the right edge and the text is anchored left of it.
            vImptIcon.setVisibility(View.GONE);
            vRemindIcon.setVisibility(View.VISIBLE);

            // shifting reminder to right

            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) vRemindIcon.getLayoutParams();
            params1.addRule(RelativeLayout.CENTER_VERTICAL);
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            vRemindIcon.setLayoutParams(params1);

            //connecting text to reminder icon

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) vNewText.getLayoutParams();

            params2.addRule(RelativeLayout.LEFT_OF, R.id.iconreminder);
            vNewText.setLayoutParams(params2);

        }
        else if (items.get(position).getImportant() == 0 && items.get(position).getReminder() == 0) {

            // Neither flag set: both icons are hidden and the text keeps its current rules.
            vImptIcon.setVisibility(View.GONE);
            vRemindIcon.setVisibility(View.GONE);

        }

        if (searchText != null) {
            // Highlighting needs search mode and at least one character, since an empty search
            // string would match at every position.
            if ((searchActive) && (searchText.length() > 0)) {

                String text = items.get(position).getText();
                String textlower = text.toLowerCase();

                // Both strings are lowercased so matching ignores case, while spans are set on the
                // original text so the shown casing is kept.
                int startPos = textlower.indexOf(searchText.toLowerCase());
                Spannable spanText = Spannable.Factory.getInstance().newSpannable(text);

                // highlight every match in the theme's color
                while (startPos > -1) {

                    // The theme is read on every match; a theme other than the five below leaves
                    // that match without a span, but the loop still advances.
                    int theme = ((Main) context.getApplicationContext()).getThemeStyle();

                    if (theme == R.style.ThemeYellow) {
                        spanText.setSpan(new BackgroundColorSpan(Color.parseColor("#FDD845")), startPos, startPos +  searchText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    else if (theme == R.style.ThemeGreen) {
                        spanText.setSpan(new BackgroundColorSpan(Color.parseColor("#A4DCD1")), startPos, startPos +  searchText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    else if (theme == R.style.ThemePink) {
                        spanText.setSpan(new BackgroundColorSpan(Color.parseColor("#F5A6B8")), startPos, startPos +  searchText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    else if (theme == R.style.ThemeBlue) {
                        spanText.setSpan(new BackgroundColorSpan(Color.parseColor("#b6e8fc")), startPos, startPos +  searchText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    else if (theme == R.style.ThemeGrey) {
                        spanText.setSpan(new BackgroundColorSpan(Color.parseColor("#d9d9d9")), startPos, startPos +  searchText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Searching again from startPos + 1 finds overlapping matches: for text "aaa"
                    // and search "aa", spans are set at 0 and 1.
                    startPos = textlower.indexOf(searchText.toLowerCase(), startPos + 1);

                }

                vNewText.setText(spanText);

                // In search mode the icons are re-anchored above the list-name line, with reminder
                // left of important when both flags are set.
                if (items.get(position).getReminder() == 1) {

                    vRemindIcon.setVisibility(View.VISIBLE);

                    if (items.get(position).getImportant() == 1) {

                        RelativeLayout.LayoutParams params0 = (RelativeLayout.LayoutParams) vImptIcon.getLayoutParams();
                        params0.addRule(RelativeLayout.ABOVE, R.id.textFromList);
                        params0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        vImptIcon.setLayoutParams(params0);

                        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) vRemindIcon.getLayoutParams();
                        params1.addRule(RelativeLayout.ABOVE, R.id.textFromList);
                        params1.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        params1.addRule(RelativeLayout.LEFT_OF, R.id.iconimpt);
                        vRemindIcon.setLayoutParams(params1);

                    }
                    else {

                        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) vRemindIcon.getLayoutParams();
                        params2.addRule(RelativeLayout.ABOVE, R.id.textFromList);
                        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        vRemindIcon.setLayoutParams(params2);

                    }

                }
                else {
                    vRemindIcon.setVisibility(View.GONE);
                }
            }
        }

        // The list-name line is shown in either mode, including search mode with an empty search
        // string.
        if (searchActive || selectionMode) {
            vTextFromList.setText(items.get(position).getListName());
            vTextFromList.setVisibility(View.VISIBLE);
        }

        // Selection mode hides the main icon and the first important icon and shows the second
        // important icon whatever the item's important flag; a reminder icon moves to the right
        // edge above the list name.
        if (selectionMode) {

            vMainIcon.setVisibility(View.GONE);
            vImptIcon2.setVisibility(View.VISIBLE);
            vImptIcon.setVisibility(View.GONE);

            if (items.get(position).getReminder() == 1) {

                vRemindIcon.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) vRemindIcon.getLayoutParams();
                params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params1.addRule(RelativeLayout.ABOVE, R.id.textFromList);

                vRemindIcon.setLayoutParams(params1);

            }
            else {
                vRemindIcon.setVisibility(View.GONE);
            }
        }

        return newView;
    }

    @Override
    public boolean hasStableIds() {
        // Tells the list view that ids from getItemId identify the same item across data changes.
        return true;
    }

    public void setShowSubtitle(boolean b) {
    }

}
