/*
 * STAND-IN for the cwac-cache library, which no package registry serves. Only the members that
 * PathAway calls: the image cache handed to ThumbnailAdapter, with its folder, disk policy, size
 * and bus. PathAway gives it no folder and shows no web images, so it holds its settings only.
 */
package com.commonsware.cwac.cache;

import com.commonsware.cwac.thumbnail.ThumbnailBus;

import java.io.File;

public class SimpleWebImageCache<B extends ThumbnailBus, M> {

	final File cacheRoot;
	final Object diskPolicy;
	final int maxSize;
	final B bus;

	public SimpleWebImageCache(File cacheRoot, Object diskPolicy, int maxSize, B bus) {
		this.cacheRoot = cacheRoot;
		this.diskPolicy = diskPolicy;
		this.maxSize = maxSize;
		this.bus = bus;
	}
}
