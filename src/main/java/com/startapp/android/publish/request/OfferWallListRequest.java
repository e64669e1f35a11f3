/*
 * Requests offer-wall ads for a list-style offer wall and copies the received ads into a shared
 * card list. The ads count comes from the SDK-wide offer-wall setting. In applyAd, the CardList
 * registered under the ad's list id is looked up and refilled from the ad's details.
 */
package com.startapp.android.publish.request;

import android.content.Context;

import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.AdStateListener;
import com.startapp.android.publish.ads.OfferWallListAd;
import com.startapp.android.publish.list3d.CardList;
import com.startapp.android.publish.list3d.CardListFactory;
import com.startapp.android.publish.model.AdDetails;
import com.startapp.android.publish.model.AdRequestConfig;
import com.startapp.android.publish.model.AdRequestConfig.AdType;
import com.startapp.android.publish.model.AdRequestData;
import com.startapp.android.publish.model.PlacementConfig;
import com.startapp.android.publish.model.SdkConfig;

import java.util.List;

public class OfferWallListRequest extends InAppAdRequest {

	public OfferWallListRequest(Context context, OfferWallListAd adListener, AdRequestConfig config,
			PlacementConfig placement, AdEventListener eventListener) {
		super(context, adListener, config, placement, eventListener, AdType.INAPP_OFFER_WALL);
	}

	@Override
	protected AdRequestData buildAdRequest() {
		AdRequestData adRequestData = super.buildAdRequest();
		if (adRequestData == null)
			return null;
		
		adRequestData.setAdsNumber(SdkConfig.getInstance().getOfferWallAdsNumber());
		
		return adRequestData;
	}

	@Override
	protected void applyAd(AdStateListener adListener) {
		OfferWallListAd offerWallListAd = (OfferWallListAd)adListener;
		List<AdDetails> ads = offerWallListAd.getAdsDetails();
		CardList cardList = CardListFactory.getInstance().getCardList(offerWallListAd.getListId());
		// Clearing first keeps ads from an earlier load out of the list, so a null ads list leaves
		// the card list empty.
		cardList.clear();
		if (ads != null) {
			for (AdDetails adDetails : ads) {
				cardList.addItem(adDetails);
			}
		}
	}
}
