/*
 * Implements SponsorPayApi with no behaviour. Each method does nothing or returns null, apart from
 * debug logging in openStore and getSponsorPayOffers, so callers must accept null offer lists and
 * a null start result.
 */
package lorvario.common.gdx.api.impl;

import java.util.List;

import lorvario.common.gdx.api.SponsorPayApi;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;

/**
 * Stub implementation
 */
public class SponsorPayApiImpl extends AbstractApi implements SponsorPayApi {

    protected static final Log LOG = LogFactory.getLog(SponsorPayApiImpl.class);

    protected List<SponsorPayOffer> spOffers;

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void openStore(String url) {
        if (LOG.isDebugEnabled()) {
            // Only logs the URL; nothing is opened.
            LOG.debug("open store: %s", url);
        }
    }

    @Override
    public String start(String userId) {
        return null;
    }

    @Override
    public void openOfferWall(boolean shouldStayOpen, String currencyName) {
    }

    @Override
    public void openSupersonicOfferWall(String placementName) {
    }

    @Override
    public void onSposorPayLaunched() {
    }

    @Override
    public List<SponsorPayOffer> loadSponsorOffers(String userId) {
        return null;
    }

    @Override
    public List<SponsorPayOffer> getSponsorPayOffers() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("get sponsor pay offers");
        }
        return null;
    }
}
