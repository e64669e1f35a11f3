// Stand-in for the ad SDK's HtmlAd: an ad of a given size whose content is the HTML the ad server answered.
package com.startapp.android.publish.ads;

import com.startapp.android.publish.AdStateListener;

public class HtmlAd extends AdStateListener {

	private final int width;
	private final int height;
	private String content;

	public HtmlAd(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
