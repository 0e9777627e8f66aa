package com.jaldavel.newsgooglereader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.jaldavel.newsgooglereader.service.ScheduleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What a device does for the app that Robolectric leaves to the test: binding a service hands the
 * client the service's own binder.
 */
public final class Device {

    private Device() {
    }

    public static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        ScheduleService service = Robolectric.setupService(ScheduleService.class);
        Intent intent = new Intent(app, ScheduleService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, ScheduleService.class), service.onBind(intent));
    }
}
