package com.ogury.cm;

import com.ogury.core.OguryError;

/**
 * Stand-in for Ogury's OguryConsentListener: the answer of a consent request.
 */
public interface OguryConsentListener {

	void onComplete(OguryChoiceManager.Answer answer);

	void onError(OguryError error);
}
