/*
 * Test helper for Robolectric. prepare wipes static singletons by reflection and registers the
 * schedule service for binding. launcherIntent resolves the launcher activity from the manifest,
 * runUntil pumps the main looper against wall time, and the view helpers find the selected tab's
 * page and its list. startApp chains these: prepare, launch through the launcher intent, then wait
 * until the first tab has loaded.
 */
package com.jaldavel.newsgooglereader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.jaldavel.newsgooglereader.data.DataManager;
import com.jaldavel.newsgooglereader.data.sharedpref.NGRSharedPreference;
import com.jaldavel.newsgooglereader.data.sql.NGRDataBase;
import com.jaldavel.newsgooglereader.service.ScheduleService;

import java.lang.reflect.Field;

import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What a device does for the app that Robolectric leaves to the test: a fresh start, and binding a
 * service hands the client the service's own binder.
 */
public final class Device {

    private Device() {
    }

    /** The intent a launcher sends: the manifest's MAIN / LAUNCHER activity of the app. */
    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first match; if the manifest declares no launcher activity, get(0) throws.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        return main.setClassName(info.activityInfo.packageName, info.activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Runs the main looper, its clock going with real time, until the condition holds while background work (feeds, images) goes on. */
    public static void runUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Runs at most 200 rounds of 50 ms, about 10 seconds. Each round advances the looper clock
        // and sleeps the same time so background threads make progress. When the limit is reached
        // it returns without failing, and the caller's assertion decides.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // A last idle runs tasks posted by the work that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page of the selected tab. */
    public static View pageOfSelectedTab(MainActivity activity) {
        int tab = activity.getSupportActionBar().getSelectedNavigationIndex();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Pages are matched by their "category_number" argument against the selected tab
            // index. Fragments without a view are skipped; those with one must have arguments.
            if (f != null && f.getView() != null && f.getArguments().getInt("category_number") == tab) {
                return f.getView();
            }
        }
        return null;
    }

    public static ListView listOfSelectedTab(MainActivity activity) {
        View page = pageOfSelectedTab(activity);
        return page == null ? null : (ListView) page.findViewById(android.R.id.list);
    }

    /** The selected tab's page shows its items (rows beyond the pull-to-refresh header and footer) or its error. */
    public static boolean loaded(MainActivity activity) {
        View page = pageOfSelectedTab(activity);
        // The adapter counts the header and footer as rows, so a count of 3 means one item is
        // shown.
        return page != null && (listOfSelectedTab(activity).getAdapter().getCount() > 2 || page.findViewById(R.id.error_button).isShown());
    }

    /** The first view of the given type in the tree under root, or null. */
    public static <T extends View> T first(View root, Class<T> type) {
        // Depth-first, with children in order, so the result is the first match in layout order.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = first(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts the app from its launcher, the replacement servers (if any) up, and lets the first tab load. */
    public static MainActivity startApp() throws Exception {
        prepare();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        runUntil(() -> loaded(activity));
        return activity;
    }

    /**
     * A device that has just installed the app: no state left in memory by an earlier test (the
     * app's singletons and caches live in static fields), and bound services answer.
     */
    public static void prepare() throws Exception {
        // Each reset throws NoSuchFieldException if a named field no longer exists, which fails
        // the test setup.
        reset(NGRDataBase.class, "sInstance");
        reset(DataManager.class, "sInstance");
        reset(NGRSharedPreference.class, "sInstance");
        reset(MainActivity.class, "sCity");
        reset(MainActivity.class, "sLocality");
        reset(MainActivity.class, "sLocation");
        reset(MainActivity.class, "onOrientationChanged");
        bindServices();
    }

    private static void reset(Class<?> owner, String field) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        // Boolean fields go back to false and all others to null; a field of any other primitive
        // type would make set throw.
        f.set(null, f.getType() == boolean.class ? Boolean.FALSE : null);
    }

    private static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        ScheduleService service = Robolectric.setupService(ScheduleService.class);
        Intent intent = new Intent(app, ScheduleService.class);
        // Registers the service's own binder for this intent, so a bindService call for
        // ScheduleService is connected to the real service object.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, ScheduleService.class), service.onBind(intent));
    }
}
