package com.renriria.sdk;

import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

class FractionalMessageHandler {
    private AdRequest adRequest;
    /**
     * Static, so every handler shares it and the last version message wins; it stays null until
     * one arrives.
     */
    private static String sdkVersion;

    FractionalMessageHandler(@NonNull AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    /**
     * Returns false when either argument is null, and both checks run before anything is
     * registered, so nothing is left half-registered.
     */
    static boolean register(MessageRouter router, AdRequest adRequest) {
        if (null == router) {
            AdZoneLogger.sharedLogger().info("Fractional", "Failed to register Fractional handler, empty message handler.");
            return false;
        }

        if (null == adRequest) {
            AdZoneLogger.sharedLogger().info("Fractional", "Failed to register Fractional handler, empty ad request.");
            return false;
        }

        final FractionalMessageHandler handler = new FractionalMessageHandler(adRequest);

        Map<String, MessageAction> actionMap = new HashMap<>();

        actionMap.put("version", new MessageAction<WebView, Uri>() {
            @Override
            public void execute(WebView from, Uri data) {
                handler.onVersionMessage(data);
            }
        });

        actionMap.put("failLoad", new MessageAction<WebView, Uri>() {
            @Override
            public void execute(WebView from, Uri data) {
                handler.onFailLoad(data);
            }
        });

        actionMap.put("nobid", new MessageAction<WebView, Uri>() {
            @Override
            public void execute(WebView from, Uri data) {
                handler.onNoBid(data);
            }
        });

        actionMap.put("*", new MessageAction<WebView, Uri>() {
            @Override
            public void execute(WebView from, Uri data) {
                handler.onUnknownMessage(data);
            }
        });

        actionMap.put("shouldRewardUser", new MessageAction<WebView, Uri>() {
            @Override
            public void execute(WebView from, Uri data) {
                handler.onShouldRewardUser(data);
            }
        });


        router.registerActions("fm", actionMap);


        // Set apart from the named fm actions; the boolean from startRewardTimer is dropped here.
        router.setPageLoadAction(new MessageAction<WebView, Uri>() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void execute(WebView from, Uri data) {
                handler.startRewardTimer(from, data);
            }
        });

        return true;
    }

    static String getSdkVersion() {
        return sdkVersion;
    }

    private static void storeSdkVersion(@NonNull Uri data) {
        // getQueryParameter gives null when versionString is absent, which overwrites any version
        // stored earlier.
        sdkVersion = data.getQueryParameter("versionString");
    }

    private void onVersionMessage(Uri data) {
        storeSdkVersion(data);
    }

    private void onFailLoad(Uri data) {
        AdZoneLogger.sharedLogger().warning("Fractional", "Fail load " + data.toString());
        adRequest.notifyFailure(AdZoneError.E_30401);
    }

    /**
     * Handled the same as a failed load, with the same E_30401 code; only the log text differs.
     */
    private void onNoBid(Uri data) {
        AdZoneLogger.sharedLogger().warning("Fractional", "Ad request failed " + data.toString());
        adRequest.notifyFailure(AdZoneError.E_30401);
    }

    private void onUnknownMessage(Uri data) {
        AdZoneLogger.sharedLogger().warning("Fractional", "Unknown Message: " + data.toString());
    }

    /**
     * The cast to RewardedAdRequest relies on the REWARDED check; other ad types only log the
     * message.
     */
    private void onShouldRewardUser(Uri data) {
        AdZoneLogger.sharedLogger().debug("Fractional", "shouldRewardUser " + data.toString());

        // Only rewarded requests grant a reward.
        if (adRequest.getAdType() == AdRequest.AdType.REWARDED) {
            ((RewardedAdRequest) adRequest).rewardUser();
        }

    }

    /**
     * Returns false for a null view or when the URL equals the clearURLPath string resource.
     * Non-rewarded requests return true without injecting anything.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private boolean startRewardTimer(WebView view, Uri data) {

        if (null == view){
            return false;
        }

        if(null != data){
            if(data.toString().equals(view.getResources().getString(R.string.clearURLPath))){
                return  false;
            }
        }

        if (adRequest.getAdType() != AdRequest.AdType.REWARDED) {
            return true;
        }

        // PRELOAD requests get no timer. In any other state, each page load that reaches here
        // injects the script again and starts another timer.
        if (adRequest.getAdRequestState() != AdRequest.AdZoneAdRequestState.PRELOAD) {
            // Script that sends the shouldRewardUser message after the reward delay
            final String script =
                    "(function () {\n" +
                            "  var rewardAfter = 30; // seconds;\n" +
                            "  console.log(\"Starting Rewarded timer.\");\n" +
                            "  setTimeout(function () {\n" +
                            "    var iframe = document.createElement(\"iframe\");\n" +
                            "    iframe.src = \"fm://shouldRewardUser\";\n" +
                            "    iframe.style.display = \"none\";\n" +
                            "    document.body.appendChild(iframe);\n" +
                            "    console.log(\"done\");\n" +
                            "  }, 1000 * rewardAfter);\n" +
                            "})();";



            // The callback only logs the value the script evaluates to, and nothing waits for it.
            view.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    logTimerValue(value);
                }

                public void logTimerValue(String s) {
                    AdZoneLogger.sharedLogger().debug("Fractional",  "Initiated rewarded video timer , value = " + s);
                }
            });


        }
        return true;
    }
}
