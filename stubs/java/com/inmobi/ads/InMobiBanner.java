/*
 * The placement id and listener are discarded and load is empty, whereas InMobi's banner loads ads
 * and calls its listener.
 */
package com.inmobi.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.Map;

/** Plain stand-in for InMobi's banner view: an empty view that loads no ad, so it reports none. */
public class InMobiBanner extends RelativeLayout {

    public interface BannerAdListener {
        void onAdLoadSucceeded(InMobiBanner banner);

        void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status);

        void onAdDisplayed(InMobiBanner banner);

        void onAdDismissed(InMobiBanner banner);

        void onAdInteraction(InMobiBanner banner, Map<Object, Object> params);

        void onUserLeftApplication(InMobiBanner banner);

        void onAdRewardActionCompleted(InMobiBanner banner, Map<Object, Object> rewards);
    }

    public InMobiBanner(Context context, long placementId) {
        super(context);
    }

    public void load() {
    }

    public void setListener(BannerAdListener listener) {
    }
}
