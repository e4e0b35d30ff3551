/*
 * STAND-IN for the cwac-thumbnail library, which no package registry serves. Only the members
 * that PathAway calls: an adapter that wraps the list adapter it is given and shows its rows.
 * The real one also fetches web images into the image views named by imageIds; PathAway's rows
 * set their images from resources, so the views are left as the wrapped adapter made them.
 */
package com.commonsware.cwac.thumbnail;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.commonsware.cwac.cache.SimpleWebImageCache;

public class ThumbnailAdapter extends BaseAdapter {

	private final ListAdapter wrapped;
	final Activity host;
	final SimpleWebImageCache<ThumbnailBus, ?> cache;
	final int[] imageIds;

	public ThumbnailAdapter(Activity host, ListAdapter wrapped, SimpleWebImageCache<ThumbnailBus, ?> cache, int[] imageIds) {
		this.host = host;
		this.wrapped = wrapped;
		this.cache = cache;
		this.imageIds = imageIds;
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	public int getCount() {
		return wrapped.getCount();
	}

	public Object getItem(int position) {
		return wrapped.getItem(position);
	}

	public long getItemId(int position) {
		return wrapped.getItemId(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return wrapped.getView(position, convertView, parent);
	}
}
