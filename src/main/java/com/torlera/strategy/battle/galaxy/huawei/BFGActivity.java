/*
 * The game's AMTActivity subclass for this build. It names the native library, reports build
 * flags, hands over this package's R class, and supplies service implementations: Huawei game
 * center and purchases, the full Facebook manager and this package's ad factory. Analytics, push
 * notifications, crash reporting and expansion packs return null, leaving those services without
 * an implementation here.
 */
package com.torlera.strategy.battle.galaxy.huawei;

import com.evriren.AMTActivity;
import com.evriren.ad_services.IAdServicesFactory;
import com.evriren.analytics.IAnalytics;
import com.evriren.analytics.ICrashlytics;
import com.evriren.billing.PurchaseCenter_impl_base;
import com.evriren.billing.PurchaseCenter_impl_huawei;
import com.evriren.expansion.ExpansionPackManager_impl_base;
import com.evriren.facebook.FacebookManager_impl_base;
import com.evriren.facebook.FacebookManager_impl_full;
import com.evriren.game_center.GameCenter_impl_base;
import com.evriren.game_center.GameCenter_impl_huawei;
import com.evriren.notifications.impl.PushNotification_impl_base;

import java.io.IOException;

public class BFGActivity extends AMTActivity
{
    private static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsqjPt+U2V0pPEgYdc1stn6nkZxpNy+PN/ilNgafSuq5q6u3LrVCxcctw+dfhvKUL0qI+0I4w21+aycaxOuBLfK6VwNmzCmBTjyMXl86bsFzoEQpSNN/7T2q8s+CDYQbkWHaEi39Go+MHI8LZWLAENT/+DGpCoFFzCGm2foDXSx8jLf6dHkqAz+D0z/DmOebX8B385TPIMTc4E1bGt6qlZXzyt/LYimweAyXKvM5VOAVz0+EvVy/X0tMoKQXT8aHFS2tocwGWRkSo4NydN9YVcXbj/dFbOyRZfetVYoXXYBHKgW9jl05WTkSnCSnPQCxS2iHqzT3uTyz7EfbMjd8tIwIDAQAB";

    @Override
    public Class<?> getAppClass() {
        return BFGActivity.class;
    }

    @Override
    public void loadSharedLibraries() throws IOException {
        // Loads the native library named "BFG" through the base class; an IOException from loading
        // propagates to the caller.
        loadSharedLibrary("BFG");
    }

    @Override
    public boolean getDebug() {
        // Follows the generated BuildConfig, where DEBUG is false in this release configuration.
        return BuildConfig.DEBUG;
    }

    @Override
    public boolean getHomeBuild() {
        // The home-build flag is tied to the debug flag rather than to BuildConfig.HOME_BUILD, so
        // both are false when DEBUG is false.
        return getDebug();
    }

    @Override
    public Class<?> getRClass() {
        return R.class;
    }

    @Override
    public GameCenter_impl_base getGameCenterImpl()
    {
        // A new instance is created on each call, as with the other factory methods here.
        return new GameCenter_impl_huawei();
    }

    @Override
    public FacebookManager_impl_base getFacebookManagerImpl()
    {
        return new FacebookManager_impl_full();
    }

    @Override
    public String getAppPublicKey()
    {
        // Returns the same literal as BASE64_PUBLIC_KEY; keep the two in step when the value
        // changes.
        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsqjPt+U2V0pPEgYdc1stn6nkZxpNy+PN/ilNgafSuq5q6u3LrVCxcctw+dfhvKUL0qI+0I4w21+aycaxOuBLfK6VwNmzCmBTjyMXl86bsFzoEQpSNN/7T2q8s+CDYQbkWHaEi39Go+MHI8LZWLAENT/+DGpCoFFzCGm2foDXSx8jLf6dHkqAz+D0z/DmOebX8B385TPIMTc4E1bGt6qlZXzyt/LYimweAyXKvM5VOAVz0+EvVy/X0tMoKQXT8aHFS2tocwGWRkSo4NydN9YVcXbj/dFbOyRZfetVYoXXYBHKgW9jl05WTkSnCSnPQCxS2iHqzT3uTyz7EfbMjd8tIwIDAQAB";
    }

    @Override
    public PurchaseCenter_impl_base getPurchaseObserverImpl()
    {
        return new PurchaseCenter_impl_huawei();
    }

    @Override
    public IAnalytics[] getAnalyticsImpls()
    {
        return null;
    }

    @Override
    public PushNotification_impl_base getPushNotificationImpl()
    {
        return null;
    }

    @Override
    public ICrashlytics getCrashlyticsImpl()
    {
        return null;
    }

    @Override
    public ExpansionPackManager_impl_base getExpansionManagerImpl()
    {
        return null;
    }
    
    @Override
    public IAdServicesFactory getAdServicesFactory()
    {
        return new AdServicesFactory();
    }
}
