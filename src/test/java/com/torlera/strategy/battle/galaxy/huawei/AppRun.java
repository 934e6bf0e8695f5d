package com.torlera.strategy.battle.galaxy.huawei;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.evriren.AMTActivity;
import com.evriren.engine.EngineCalls;
import com.facebook.internal.FacebookInitProvider;
import com.huawei.hms.iap.IapStore;
import com.huawei.hms.support.account.AccountStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Starts the app as Android does, and reads what reached the engine. */
final class AppRun {
    final ActivityController<? extends BFGActivity> controller;
    final BFGActivity activity;
    private int mSeen;

    private AppRun(ActivityController<? extends BFGActivity> controller) {
        this.controller = controller;
        activity = controller.get();
    }

    /** Android's part: the providers the manifest declares, then the launcher activity. */
    static AppRun start(Class<? extends BFGActivity> activityClass, Runnable beforeCreate) {
        final Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        IapStore.reset();
        AccountStore.signIn(null);
        beforeCreate.run();
        final AppRun run = new AppRun(Robolectric.buildActivity(activityClass));
        try {
            run.mSeen = EngineCalls.list().size();
        } catch (UnsatisfiedLinkError notLoadedYet) {
            // nothing can have reached the engine before its library was first loaded
        }
        run.controller.setup();
        run.idle();
        return run;
    }

    static AppRun start() {
        return start(BFGActivity.class, () -> { });
    }

    /** Runs what is due on the main thread, then what the game thread holds. */
    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        final CountDownLatch done = new CountDownLatch(1);
        activity.runInGameThread(done::countDown);
        try {
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The engine calls since the last look. */
    List<String> engine() {
        idle();
        final List<String> all = EngineCalls.list();
        final List<String> fresh = all.subList(mSeen, all.size());
        mSeen = all.size();
        return fresh;
    }

    ShadowActivity.IntentForResult nextScreen() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The screen that was started answers with this result. */
    void answer(ShadowActivity.IntentForResult screen, int resultCode, Intent result) {
        shadowOf(activity).receiveResult(screen.intent, resultCode, result);
        idle();
    }

    static AMTActivity current() {
        return AMTActivity.get();
    }
}
