/* Part of the app maker's utility library (not published), written from its callers in this app. */
/* Builds Google Play / Huawei AppGallery links and opens them. */
package core.lib.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class MarketUtils {

    private MarketUtils() {
    }

    public static String getMarketUri(Context ctx, String packageName, String utmOrAppId, Boolean huawei) {
        if (isHuawei(huawei)) {
            if (packageName == null && utmOrAppId != null) {
                return "appmarket://details?appId=" + utmOrAppId;
            }
            return "appmarket://details?id=" + targetPackage(ctx, packageName);
        }
        return "market://details?id=" + targetPackage(ctx, packageName) + referrer(packageName, utmOrAppId);
    }

    public static String getWebMarketUrl(Context ctx, String packageName, String utmOrAppId, Boolean huawei) {
        if (isHuawei(huawei)) {
            if (packageName == null && utmOrAppId != null) {
                return "https://appgallery.huawei.com/app/" + utmOrAppId;
            }
            return "https://appgallery.huawei.com/app/" + targetPackage(ctx, packageName);
        }
        return "https://play.google.com/store/apps/details?id=" + targetPackage(ctx, packageName)
                + referrer(packageName, utmOrAppId);
    }

    public static boolean openOnMarket(Context ctx, String packageName, String utm, Boolean huawei) {
        if (ctx == null) {
            return false;
        }
        if (startView(ctx, getMarketUri(ctx, packageName, utm, huawei))) {
            return true;
        }
        return startView(ctx, getWebMarketUrl(ctx, packageName, utm, huawei));
    }

    private static boolean startView(Context ctx, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            ctx.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private static boolean isHuawei(Boolean huawei) {
        return huawei != null && huawei;
    }

    private static String targetPackage(Context ctx, String packageName) {
        if (packageName != null) {
            return packageName;
        }
        return ctx != null ? ctx.getPackageName() : "";
    }

    private static String referrer(String packageName, String utm) {
        if (utm != null && packageName != null) {
            return "&referrer=utm_source%3D" + utm;
        }
        return "";
    }
}
