package com.taltatec.twicelyrics;

import android.content.Context;
import android.widget.Toast;

/**
 * Opens the configured store link in the store this build targets: Amazon, an alternate store or
 * Google Play.
 */
public class Market287332 {

    public void runIntent(Context context) {

        //don't modify any of the code above this comment unless you know what you're doing

        String marketLocation = context.getApplicationContext().getResources().getString(R.string.Market287332_sublink);
    
        //don't modify any of the code below this comment unless you know what you're doing

        if (IntentUtils.isAmazon() == true)
        {
            // Amazon

            // convert link into package ID
            String packageId = IntentUtils.extractPackageId(marketLocation);
            // An empty package ID means the link could not be converted, so a toast is shown
            // instead.
            if (packageId.length() > 0){
                // full package is supplied
            	String amazonUrl = "amzn://apps/" + packageId;
            	String fallbackUrl = "http://www.amazon.com/gp/mas/dl/" + packageId;
                IntentUtils.openWithFallback(context, amazonUrl, fallbackUrl);
            }
            else{
            	Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
        else if (IntentUtils.isAlternateStore() == true)
        {
            String alternateStoreUrl = IntentUtils.getAlternateStoreUrl(context, marketLocation);
            // A null or empty alternate-store URL opens nothing. The same URL serves as its own
            // fallback.
            if (alternateStoreUrl != null && !alternateStoreUrl.equals("")){
                IntentUtils.openWithFallback(context, alternateStoreUrl, alternateStoreUrl);
            }
        }
        else
        {
            // Google Play

            boolean startsWithValidMarketPrefix =
                    marketLocation.startsWith("details?") ||
                            marketLocation.startsWith("developer?");
            String marketUrl = "market://" + marketLocation;
            String webUrl = "http://play.google.com/store/" + marketLocation;
            if (startsWithValidMarketPrefix){
                webUrl = "http://play.google.com/store/apps/" + marketLocation;
            } else if (marketLocation.startsWith("dev?")){
                webUrl = "https://play.google.com/store/apps/" + marketLocation;
            }

            IntentUtils.openWithFallback(context, marketUrl, webUrl);
        }
    }
    
}
