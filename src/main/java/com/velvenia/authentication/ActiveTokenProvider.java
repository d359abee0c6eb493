/*
 * Supplies access tokens as a Flowable stream instead of one value per call.
 */
package com.velvenia.authentication;

import io.reactivex.rxjava3.core.Flowable;

public interface ActiveTokenProvider {
  Flowable<AccessToken> getAccessToken$();
}
