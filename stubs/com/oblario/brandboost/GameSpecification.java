// Stand-in for the BrandBoost ad SDK's game description (an ad service, not rebuilt): names the
// partner, site and game that campaigns are asked for.
package com.oblario.brandboost;

public class GameSpecification {
    final String partnerName;
    final String siteName;
    final String gameName;

    public GameSpecification(String partnerName, String siteName, String gameName) {
        this.partnerName = partnerName;
        this.siteName = siteName;
        this.gameName = gameName;
    }
}
