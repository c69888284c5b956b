package com.dralara.android;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * Each text item is paired with the icon at the same index in images, so images must hold at least
 * as many entries as there are items.
 */
public class ArrayAdapterWithIcon extends ArrayAdapter<String> {

	private final List<Integer> images;
	
	public ArrayAdapterWithIcon(Context context, List<String> items, List<Integer> images) {
		super(context, android.R.layout.select_dialog_item, items);
		this.images = images;
	}

	public ArrayAdapterWithIcon(Context context, String[] stringArray, Integer[] ms) {
		super(context, android.R.layout.select_dialog_item, stringArray);
		//this is what allows us to map the icon to the text it represents, by
		//index
		this.images = Arrays.asList(ms);
	}

	//here i override the method responsible for creating the actual view
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//inflate the view
			View view = super.getView(position, convertView, parent);
		// This relies on the platform select_dialog_item layout containing a TextView with the id
		// text1.
		TextView tv = (TextView)view.findViewById(android.R.id.text1);
		//here we set the icon that corresponds to this index
			tv.setCompoundDrawablesWithIntrinsicBounds(images.get(position), 0, 0, 0);
		//add some padding between the icon and the text
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.0f, getContext().getResources().getDisplayMetrics());
		tv.setCompoundDrawablePadding(padding);
		
		return view;
	}
	
}
