/*
 * Callback run when a touch is released on the close icon while closing is enabled.
 */
package com.purplebrain.adbuddiz.sdk.view;

public interface OnCloseListener {
	public void onClose();
}
