package com.ads;

import lorvario.common.gdx.api.AdMobApi;
import lorvario.common.gdx.api.impl.AbstractAdsApi;

/**
 * AdMob banner calls without an ad SDK: each one is only logged, and no banner is ever ready.
 * The platform subclass calls these first and then drives the SDK.
 */
public class AdMobApiImpl extends AbstractAdsApi implements AdMobApi {
}
