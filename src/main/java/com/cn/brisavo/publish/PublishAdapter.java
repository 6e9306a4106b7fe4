/*
 * Adapts a list of picked image file paths into cells, followed by one trailing add cell. Tapping
 * the add cell copies this adapter's tag into the host PublishServerActivity and opens its picker
 * menu. Long-pressing an image calls delectPhoto1 or delectPhoto2 according to the tag. The
 * context is cast to PublishServerActivity, so it must be one.
 */
package com.cn.brisavo.publish;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cn.britenia.hq.R;
import com.cn.brisavo.main.App;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

public class PublishAdapter extends BaseAdapter {

	private List<String> paths;
	private Context context;
	/**
	 * Selects the photo group: 0 routes long presses to delectPhoto1 and 1 to delectPhoto2, and
	 * any other value deletes nothing.
	 */
	private int tag;

	public PublishAdapter(Context context, List<String> paths, int tag) {
		this.context = context;
		this.paths = paths;
		this.tag = tag;
	}

	@Override
	public int getCount() {
		// The count is always one more than the number of paths, for example 2 paths give 3 cells
		// with the add cell last.
		if (paths == null) {
			return 1;
		} else {
			return paths.size() + 1;
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int posation, View convertView, ViewGroup parent) {
		View addView = View.inflate(context, R.layout.layout_add_pic_image, null);

		// With no paths, only position 0 exists, and it is the add cell.
		if (paths == null || paths.size() == 0) {
			addView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((PublishServerActivity) context).tag = tag;
					((PublishServerActivity) context).showSelectPopMenu();
				}
			});
		} else {
			// The position equal to paths.size() is the extra cell that getCount adds.
			if (posation == paths.size()) {
				addView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((PublishServerActivity) context).tag = tag;
						((PublishServerActivity) context).showSelectPopMenu();
					}
				});
			} else {
				ImageView im = (ImageView) addView.findViewById(R.id.im);
				// The paths are local files, so they are wrapped in ImageLoader's file scheme
				// before being displayed.
				ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(paths.get(posation)), im, App.simpleOptions);
				im.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if (tag == 0) {
							((PublishServerActivity) context).delectPhoto1(posation);
						} else if (tag == 1) {
							((PublishServerActivity) context).delectPhoto2(posation);
						}
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
			}
		}

		return addView;
	}

	public void setData(List<String> images) {
		// Only swaps the list; the caller must call notifyDataSetChanged for the cells to redraw.
		this.paths = images;
	}
}
