package com.teldevia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part of a run under Robolectric, shared by the start class and the tests: the backend
 * stand-in on this machine, the content providers of the manifest (Android creates them at app start;
 * Robolectric does not), the Play Store's billing service bound as the store would bind it (the
 * stand-in, which answers unpaid), System.exit seen as an exception instead of ending the JVM, and
 * each activity and service that the app starts or stops started or stopped as Android would.
 */
public final class AppHost {

    /** Thrown in place of System.exit(status), so the JVM goes on. */
    public static final class Exited extends SecurityException {
        public final int status;

        Exited(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    private static boolean exitTrapped;

    public final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Activity intents with no component of the app (pages, other apps), in the order started. */
    public final List<Intent> implicitIntents = new ArrayList<>();
    private int startId;
    public Exited exited;

    private AppHost() { }

    /** Starts the backend stand-in and the manifest's providers, and traps System.exit. */
    @SuppressWarnings("removal")
    public static AppHost start() throws Exception {
        backend.BackendServer.start();
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
        if (info.providers != null) {
            for (ProviderInfo provider : info.providers) {
                Robolectric.setupContentProvider(
                        Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        }
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                new com.android.vending.billing.UnpaidBillingService());
        if (!exitTrapped) {
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkExit(int status) {
                    for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                        if (frame.getClassName().startsWith("org.apache.maven.surefire.")) {
                            return; // the test runner's own end
                        }
                    }
                    throw new Exited(status);
                }

                @Override
                public void checkPermission(java.security.Permission perm) { }

                @Override
                public void checkPermission(java.security.Permission perm, Object context) { }
            });
            exitTrapped = true;
        }
        return new AppHost();
    }

    /** Starts the activity of the intent, as the launcher would. */
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        started.add(controller);
        try {
            controller.setup();
        } catch (Exited e) {
            exited = e;
        }
        return controller.get();
    }

    /** The activity in front. */
    public Activity current() {
        return started.isEmpty() ? null : started.get(started.size() - 1).get();
    }

    /**
     * Lets the main looper run for the given time while the app's background threads (network) work,
     * starting each activity the app starts on the way. Returns early once System.exit was called.
     */
    public void run(Duration time) {
        long end = System.currentTimeMillis() + time.toMillis();
        while (exited == null && System.currentTimeMillis() < end) {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                followServices();
                followStartedActivity();
            } catch (Exited e) {
                exited = e;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Runs until the condition holds or the time is up; true when it holds. */
    public boolean runUntil(Duration time, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + time.toMillis();
        while (!condition.getAsBoolean() && exited == null && System.currentTimeMillis() < end) {
            run(Duration.ofMillis(100));
        }
        return condition.getAsBoolean();
    }

    private void followServices() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue; // an implicit intent: no service of the app's
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService(
                            Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
    }

    private void followStartedActivity() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null && current() != null) {
            next = shadowOf(current()).getNextStartedActivity();
        }
        if (next != null && next.getComponent() == null) {
            implicitIntents.add(next);
        }
        if (next == null || next.getComponent() == null) {
            return;
        }
        try {
            Class<? extends Activity> cls =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            launch(cls, next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the visible views, one a line, indented by depth. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        texts(view, "", out);
        return out.toString();
    }

    private static void texts(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        out.append(indent).append(view.getClass().getSimpleName()).append(text).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
