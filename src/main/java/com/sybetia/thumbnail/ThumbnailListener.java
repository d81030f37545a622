/*
 * Receives one ThumbnailEvent per job, on success or failure.
 */
package com.sybetia.thumbnail;

import java.util.EventListener;

public interface ThumbnailListener extends EventListener {
	public void onResult(ThumbnailEvent evt);
}
