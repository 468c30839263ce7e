package com.solmetec.dice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import branch.BranchHostStandIn;

import com.android.vending.billing.BillingServiceStandIn;
import com.google.firebase.iid.FirebaseInstanceId;

import io.branch.referral.Branch;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.manifest.AndroidManifest;
import org.robolectric.shadows.HostPermissions;
import org.robolectric.shadows.ShadowCamera;

import push.PlayServicesStandIn;

import java.lang.reflect.Method;
import java.nio.file.Paths;

/**
 * The host's part of starting the app under Robolectric, shared by the start command and the tests: the server
 * replacements of stubs/server on this machine, the setting that points the app at them, the device's cameras,
 * and the launcher activity from the manifest.
 */
public final class Host {
    private static boolean serversStarted;
    private static ActivityController<? extends Activity> current;

    private Host() {
    }

    /**
     * Robolectric as the app's host, which like Android creates the content providers that the manifest declares
     * (the SDKs' init providers) before Application.onCreate.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
            environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }

        @Override
        protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
            try {
                bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass(Host.class.getName())
                        .getMethod("finish").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            super.afterTest(method, bootstrappedMethod);
        }
    }

    public static synchronized void startServers() throws Exception {
        System.setProperty("dice.server", "localhost:8080");
        if (!serversStarted) {
            server.Servers.main(new String[0]);
            serversStarted = true;
        }
    }

    /** Creates the launcher activity of the manifest, as the device's launcher would; the one before it is closed. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        finish();
        install();
        addCameras();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        current = Robolectric.buildActivity(cls, intent).setup();
        settle(3000);
        return current;
    }

    /** Grants the manifest's permissions as Android does at install, creates the App, gives the device its features and binds billing, Branch and Play services to their hosts' stand-ins. */
    public static void install() throws Exception {
        AndroidManifest manifest = new AndroidManifest(Paths.get("src/main/AndroidManifest.xml"), null, null);
        HostPermissions.grant(manifest.getUsedPermissions().toArray(new String[0]));
        Application app = RuntimeEnvironment.getApplication();
        // A phone's microphone and OpenGL ES 2, which the call engine asks for.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // The store app's billing service, as a device with the store has it (stubs/com/android/vending/billing).
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()),
                Robolectric.setupService(BillingServiceStandIn.class).onBind(null));
        // Branch's link host (stubs/branch).
        Branch.getInstance().setBranchRemoteInterface(new BranchHostStandIn());
        // Google Play services' token service, which the Firebase SDK binds to for the push token (stubs/push). The SDK
        // asked once at its start, before the service was there: it is asked again, as at a next start.
        shadowOf(app.getPackageManager()).installPackage(PlayServicesStandIn.packageInfo());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(PlayServicesStandIn.bindIntent(),
                new ComponentName(PlayServicesStandIn.PACKAGE, PlayServicesStandIn.class.getName()),
                Robolectric.setupService(PlayServicesStandIn.class).onBind(null));
        FirebaseInstanceId.getInstance().getToken();
    }

    /** Launches the app and signs in with Facebook through the sign-in host's stand-in; returns on the main screen. */
    public static MainActivity signedIn(String facebookId, String name, String gender) throws Exception {
        startServers();
        MainActivity activity = (MainActivity) launch().get();
        signin.SignInHostStandIn.facebookLogIn(activity, "fb-token-" + facebookId,
                signin.SignInHostStandIn.facebookProfile(facebookId, name, gender, "01/02/1990", facebookId + "@example.org"));
        settle(4000);
        return activity;
    }

    /** Closes the launched activity, as leaving the app does; the runner calls it after each test. */
    public static void finish() {
        if (current != null && !current.get().isDestroyed()) {
            current.pause().stop().destroy();
            // What closing sends (Branch's session close) completes, as in the process that goes on.
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        current = null;
    }

    static void addCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    /** Runs the main looper for a while, so that answers from the servers reach the screen. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible texts and views of the activity's window, one line each, indented by depth. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        describe(activity.getWindow().getDecorView(), 1, out);
        return out.toString();
    }

    private static void describe(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? "#" + idName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText().toString().replace('\n', ' ').trim() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            for (int i = 0; i < depth; i++) {
                out.append("  ");
            }
            out.append(view.getClass().getSimpleName()).append(id).append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return Integer.toString(view.getId());
        }
    }
}
