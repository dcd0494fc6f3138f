package lorvario.common.gdx.api.impl;

/**
 * Carries one offer's display and payout data; compareTo orders offers with the highest payout
 * first.
 */
public class SponsorPayOffer implements Comparable<SponsorPayOffer> {
    public double payout;
    public String title;
    public String action;
    public String thumbnailUrlLow;
    public String thumbnailUrlHi;
    public String link;
    public String teaser;
    public String payoutDelayReadable;
    public long payoutDelay;

    @Override
    public int compareTo(SponsorPayOffer offer) {
        // descending by payout
        return Double.compare(offer.payout, payout);
    }
}
