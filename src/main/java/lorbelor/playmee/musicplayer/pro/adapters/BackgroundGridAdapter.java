/*
 * Shows an array of drawable resource ids as square image cells in a grid. The cell side is
 * computed once in the constructor from the screen width, the doubled horizontal margin, the
 * spacing between cells and the configured column count. getView sizes new cells to that square
 * and reuses recycled cells through a holder stored as the tag.
 */
package lorbelor.playmee.musicplayer.pro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.promo.NetworkUtils;

public class BackgroundGridAdapter extends BaseAdapter {
	private Context context;
	private int[] imageIds;
	private int itemWidth = 0;
	private int itemHeight = 0;

	public BackgroundGridAdapter(Context context, int[] imageIds) {
		this.context = context;
		this.imageIds = imageIds;
		int screenWidth = NetworkUtils.getScreenWidth(context);
		// The margin is shifted left by one, doubling it to cover both the left and right edges.
		int padding = (context.getResources()
				.getDimensionPixelSize(R.dimen.activity_horizontal_margin)) << 1;
		int spacing = context.getResources().getDimensionPixelSize(
				R.dimen.change_background_horizontal_spacing);
		int columnCount = context.getResources().getInteger(
				R.integer.change_background_gridview_columns);
		// Example: screen 1080, margin 32 (padding 64), spacing 16 and 3 columns give (1080 - 64 -
		// 32) / 3 = 328; integer division drops any remainder.
		itemWidth = (screenWidth - padding - (columnCount - 1) * spacing)
				/ columnCount;
		itemHeight = itemWidth;
	}

	@Override
	public int getCount() {
		return imageIds == null ? 0 : imageIds.length;
	}

	@Override
	public Object getItem(int position) {
		// There is no item object or id, so callers identify a chosen background by its position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup container) {
		ViewHolder rowViewHolder;
		View view = v;
		if (view == null) {
			rowViewHolder = new ViewHolder();
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = li.inflate(R.layout.choose_bg_item, container, false);
			// The root of choose_bg_item must itself be an ImageView, or this cast fails.
			rowViewHolder.image = (ImageView) view;
			// Size is set only on newly inflated cells; recycled cells keep the size they already
			// have.
			view.setLayoutParams(new AbsListView.LayoutParams(itemWidth,
					itemHeight));
			view.setTag(rowViewHolder);
		} else {
			rowViewHolder = (ViewHolder) view.getTag();
		}

		rowViewHolder.image.setImageResource(imageIds[position]);

		return view;
	}

	private class ViewHolder {
		ImageView image;
	}

}
