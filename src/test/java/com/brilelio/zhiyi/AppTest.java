package com.brilelio.zhiyi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.brilelio.zhiyi.activity.MainActivity;
import com.brilelio.zhiyi.application.MyApplication;
import com.brilelio.zhiyi.util.SharedPreferencesUtil;
import com.brilelio.zhiyi.util.StringAsyncTask;
import com.brilelio.zhiyi.view.CustomLoadingDialog;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.AppServer;

/**
 * Runs the app under Robolectric against the server replacement (started once, on a free port, and named
 * by the system property zhiyi.api that the app reads).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    static {
        System.setProperty("javax.net.ssl.trustStore", AppServer.KEYSTORE);
        System.setProperty("javax.net.ssl.trustStorePassword", AppServer.KEYSTORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        if (System.getProperty("zhiyi.api") == null) {
            try {
                System.setProperty("zhiyi.api", AppServer.start(0).apiRoot());
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
    }

    /** One external storage for the JVM: FileProvider keeps the roots it first saw for the whole process. */
    private static final File STORAGE = new File("target/sdcard").getAbsoluteFile();

    @Before
    public void freshApp() throws Exception {
        delete(STORAGE);
        STORAGE.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        // The app's statics outlive a test: each test starts with no listed screens and no event subscribers.
        MyApplication.listActivitys.clear();
        CONTROLLERS.clear();
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run until the condition holds, while the server's replies arrive. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
    }

    /** Lets the given time pass on the main looper. */
    protected static void pass(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
    }

    /**
     * The request the screen has sent fails: it is cancelled and a network error comes, as Volley gives it (the
     * server replacement can't fail one request); then the dialog's delay passes.
     */
    protected static <T extends CustomLoadingDialog.OnDialogCancelListner & StringAsyncTask> void failSentRequest(T screen) {
        screen.onDialogCancel();
        screen.onError(new NoConnectionError());
        pass(700);
    }

    /**
     * Holds every request at its connection until the returned runnable is run (call it in a finally), so a
     * screen can be destroyed before its reply: the server replacement answers at once.
     */
    protected static Runnable holdRequests() {
        CountDownLatch held = new CountDownLatch(1);
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                try {
                    held.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return direct.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                direct.connectFailed(uri, address, e);
            }
        });
        return () -> {
            ProxySelector.setDefault(direct);
            held.countDown();
        };
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(context(), type));
    }

    /** The controller of each activity that open() built, for destroy(). */
    private static final java.util.Map<Activity, ActivityController<?>> CONTROLLERS = new java.util.HashMap<>();

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(context(), type)).create();
        CONTROLLERS.put(controller.get(), controller);
        // As Android does, an activity that finishes in onCreate is not started or resumed.
        return controller.get().isFinishing() ? controller.get() : controller.start().postCreate(null).resume().visible().get();
    }

    /** The main screen's tab of the given type. */
    protected static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Destroys and recreates the tab's view while the tab itself lives on, as a pager or the back stack does. */
    protected static void recreateView(MainActivity main, Fragment tab) {
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
    }

    /** Destroys the activity without finishing it, as Android does when it recreates a screen (rotation). */
    protected static void destroy(Activity activity) {
        CONTROLLERS.remove(activity).pause().stop().destroy();
    }

    /** The activity that the given one started last, waiting for it. */
    protected static Intent started(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void assertStarted(Activity activity, Class<?> type) {
        org.junit.Assert.assertEquals(type.getName(), started(activity).getComponent().getClassName());
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        pass(100);
    }

    /** A server call made outside the app, for setting up a test (form POST, reply as JSON). */
    protected static JSONObject call(String path, String token, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("zhiyi.api") + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("ZhiYi-Token", token);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Registers a fresh user on the server and stores its token as the login screen does. */
    protected static String signIn() throws Exception {
        String mobile = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
        String code = call("verify_code/sendsms", "", "mobile", mobile).getString("verifyCode");
        String token = call("auth/register", "", "mobile", mobile, "code", code).getString("token");
        SharedPreferencesUtil.putString(context(), "user_info", "token", token);
        SharedPreferencesUtil.putString(context(), "user_info", "mobile", mobile);
        return token;
    }
}
