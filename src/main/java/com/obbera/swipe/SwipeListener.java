/*
 * Defines the callbacks SwipeDetector invokes, passing the touched view, for each swipe direction
 * and for a click.
 */
package com.obbera.swipe;

import android.view.View;

public interface SwipeListener {

	void right2left(View v);
	void left2right(View v);
	void bottom2top(View v);
	void top2bottom(View v);
	void clickEvent(View v);
}
