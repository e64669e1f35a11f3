// Stand-in for the ad SDK's CardListFactory: one shared CardList per list id, made on first use.
package com.startapp.android.publish.list3d;

import java.util.HashMap;
import java.util.Map;

public class CardListFactory {

	private static final CardListFactory instance = new CardListFactory();
	private final Map<String, CardList> cardLists = new HashMap<String, CardList>();

	public static CardListFactory getInstance() {
		return instance;
	}

	public synchronized CardList getCardList(String listId) {
		CardList cardList = cardLists.get(listId);
		if (cardList == null) {
			cardList = new CardList();
			cardLists.put(listId, cardList);
		}
		return cardList;
	}
}
