package clean;

/**
 * The two addresses an ad event carries: the product page and the advertiser's page.
 */
public class AdUrlInfo {

    private final String productUrl;
    private final String advUrl;

    public AdUrlInfo(String productUrl, String advUrl) {
        this.productUrl = productUrl;
        this.advUrl = advUrl;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public String getAdvUrl() {
        return advUrl;
    }
}
