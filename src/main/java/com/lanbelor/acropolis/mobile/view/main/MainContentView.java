/*
 * Receives main-screen data: one call delivers a list of hashtags, the other a list of content
 * items of any AcroContent subtype.
 */
package com.lanbelor.acropolis.mobile.view.main;

import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.HashTag;

import java.util.List;

public interface MainContentView {
	void showHashTags( List<HashTag> tags );
	void showContents( List<? extends AcroContent> contents );
}
