/*
 * Factory the adapter calls once for every page it builds, so each page gets its own holder.
 */
package com.allelor.sdk.widget.banner;

/**
 * Makes one page holder for ConvenientBanner.
 */
public interface CBViewHolderCreator<Holder> {
	Holder createHolder();
}
