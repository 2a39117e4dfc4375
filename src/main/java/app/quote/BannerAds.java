/*
 * Names the popup and inner banner kinds that a banner address request is keyed by.
 */
package app.quote;

public class BannerAds {
    public enum BannerType {
        PopupBanner,
        InnerBanner
    }

    public boolean isBannerEnabled() {
        throw null;
    }

    public String getBannerUrl(BannerType type) {
        throw null;
    }
}
