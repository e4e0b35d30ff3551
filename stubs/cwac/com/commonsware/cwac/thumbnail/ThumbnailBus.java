/*
 * STAND-IN for the cwac-thumbnail library, which no package registry serves. Only the members
 * that PathAway calls: the bus that carries thumbnail-ready notices between the image cache and
 * the adapter. PathAway's rows set their images from resources, so nothing is posted on it.
 */
package com.commonsware.cwac.thumbnail;

public class ThumbnailBus {
}
