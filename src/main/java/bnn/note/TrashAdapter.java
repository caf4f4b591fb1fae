/*
 * Binds trash entries to rows that show each entry's text, plus a marker view that is visible only
 * when marked equals 1. Recycled row views are reused. While animateFirst is true, binding
 * position 0 plays a single fade-in and clears the flag.
 */
package bnn.note;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class TrashAdapter extends BaseAdapter {

	private Context context;
	private List<ItemData> items;

	private LayoutInflater inflater;
	private boolean animateFirst;

	public TrashAdapter(Context c, List<ItemData> items) {
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		context = c;
		animateFirst = false;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns the position itself, not the ItemData; getItemId does the same, so ids follow
		// positions.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		View vi = view;
		if (view == null)
			vi = inflater.inflate(R.layout.trashrow, null);

		TextView text = (TextView) vi.findViewById(R.id.text);
		TextView mViewMarked = (TextView) vi.findViewById(R.id.viewMarked);
		text.setText(items.get(i).getText());
		int marked = items.get(i).getMarked();
		// Any value other than 1, including 0, hides the marker; visibility is set in both cases
		// because the view may be recycled.
		if(marked == 1){
			mViewMarked.setVisibility(View.VISIBLE);
		}
		else{
			mViewMarked.setVisibility(View.GONE);
		}

		// The flag is cleared before the animation starts, so only one bind of row 0 fades in,
		// over 1500 ms.
		if (animateFirst && i == 0) {
			animateFirst = false;
			Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
			animation.setDuration(1500);
			vi.startAnimation(animation);
		}
		return vi;
	}
}
