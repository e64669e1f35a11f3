// Stand-in for the ad SDK's OfferWallListAd: the list offer wall, shown from the card list of its list id.
package com.startapp.android.publish.ads;

public class OfferWallListAd extends JsonAd {

	private final String listId;

	public OfferWallListAd(String listId) {
		this.listId = listId;
	}

	public String getListId() {
		return listId;
	}
}
