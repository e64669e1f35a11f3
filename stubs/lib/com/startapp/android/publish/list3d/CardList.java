// Stand-in for the ad SDK's CardList: the ads an offer-wall list shows.
package com.startapp.android.publish.list3d;

import com.startapp.android.publish.model.AdDetails;

import java.util.ArrayList;
import java.util.List;

public class CardList {

	private final List<AdDetails> items = new ArrayList<AdDetails>();

	public void clear() {
		items.clear();
	}

	public void addItem(AdDetails item) {
		items.add(item);
	}

	public List<AdDetails> getItems() {
		return items;
	}
}
