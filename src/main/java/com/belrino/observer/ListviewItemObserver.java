/*
 * Callback interface that receives a clicked list item's position and a top value.
 */
package com.belrino.observer;

public interface ListviewItemObserver {
	void onItemClicked(int position, int top);
}
