package unnamed;

/**
 * The app's ad ids. The values are placeholders: the ad services are stand-ins.
 */
public class AdConfig {

    public static final String AD_UNIT_ID = "[_ad-unit-id_]";

    public static final String BANNER_ID = "[_banner-id_]";

    public static final String nativeAdId = "[_native-ad-id_]";

    public static final String INTERSTITIAL_ID = "[_interstitial-id_]";
}
