// Stand-in for StickyListHeaders' adapter interface (old package): rows grouped under headers.
package com.emilsjolander.components.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {

	View getHeaderView(int position, View convertView, ViewGroup parent);

	/** Rows with the same id share one header, shown above the first of them */
	long getHeaderId(int position);
}
