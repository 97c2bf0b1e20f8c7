package com.zenritro.hezz2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.business.LoginActivity;
import com.zenritro.hezz2.business.PagerActivity;
import com.zenritro.hezz2.entity.AdminRegion;
import com.zenritro.hezz2.entity.Permissions;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.util.Encrypt;
import com.zenritro.hezz2.util.ToolUtil;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import stubserver.StubServer;

/** The host's part for the launcher and the tests: the stub server, the app's hosts, time, screens. */
public final class Host {

    public static final String HOST_PROPERTY = "hezz2.host";

    private Host() {
    }

    /**
     * The app's Application as the launcher and tests run it: Robolectric calls onTerminate at
     * teardown, which a device never does, and ApplicationEx's would end the JVM (System.exit).
     */
    public static class App extends ApplicationEx {
        @Override
        public void onCreate() {
            // A device starts each process without the last one's crash handlers, which the JVM keeps.
            Thread.setDefaultUncaughtExceptionHandler(null);
            restoreDevice(this);
            super.onCreate();
        }

        @Override
        public void onTerminate() {
        }
    }

    /** Where the launcher keeps the app's storage between starts, as a device keeps it. */
    public static final String DEVICE_PROPERTY = "hezz2.device";
    static boolean deviceKept;

    static void restoreDevice(Context app) {
        String device = System.getProperty(DEVICE_PROPERTY);
        deviceKept = device != null && new File(device).isDirectory();
        if (deviceKept) {
            copy(new File(device), app.getDataDir());
        }
    }

    public static void saveDevice() {
        File device = new File(System.getProperty(DEVICE_PROPERTY));
        copy(RuntimeEnvironment.getApplication().getDataDir(), device);
    }

    static String deviceFiles() {
        StringBuilder files = new StringBuilder();
        for (String dir : new String[] {"databases", "shared_prefs"}) {
            String[] names = new File(RuntimeEnvironment.getApplication().getDataDir(), dir).list();
            files.append(dir).append('=').append(names == null ? "[]" : java.util.Arrays.toString(names)).append(' ');
        }
        return files.toString().trim();
    }

    private static void copy(File from, File to) {
        try {
            for (java.nio.file.Path source : (Iterable<java.nio.file.Path>) java.nio.file.Files.walk(from.toPath())::iterator) {
                java.nio.file.Path target = to.toPath().resolve(from.toPath().relativize(source).toString());
                if (java.nio.file.Files.isDirectory(source)) {
                    java.nio.file.Files.createDirectories(target);
                } else {
                    java.nio.file.Files.copy(source, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts stubs/server's StubServer on a free loopback port unless -Dhezz2.host names a backend. */
    public static Object startServerIfNeeded() throws Exception {
        if (System.getProperty(HOST_PROPERTY) != null) {
            return null;
        }
        Class<?> type;
        try {
            type = Class.forName("stubserver.StubServer");
        } catch (ClassNotFoundException e) {
            return null;
        }
        Object server = type.getMethod("start", int.class).invoke(null, 0);
        System.setProperty(HOST_PROPERTY, (String) type.getMethod("url").invoke(server));
        return server;
    }

    public static void stop(Object server) throws Exception {
        if (server != null) {
            server.getClass().getMethod("stop").invoke(server);
        }
    }

    /** Starts a stub server for one test, points the app at it and waits for the app's database. */
    public static StubServer serve() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty(HOST_PROPERTY, server.url());
        pointConfigAtServer();
        waitFor(() -> ApplicationEx.getInstance().isInitCompleted(), Duration.ofSeconds(10));
        return server;
    }

    public static void stopServing(StubServer server) {
        server.stop();
        System.clearProperty(HOST_PROPERTY);
    }

    /** Logs the account in as LoginActivity does: /login/validate, then the user with its key. */
    public static User logIn(String account, String password) throws Exception {
        JSONObject reply = new JSONObject(ToolUtil.getWebGetData(Config.HOST_URLs + "/login/validate?username="
                + account + "&password=" + Encrypt.encrypt(account.toUpperCase() + password, "SHA-1")));
        User user = User.parseUser(reply.getJSONObject("user"));
        user.setKey(reply.getString("key"));
        user.setOnline(true);
        ApplicationEx.getInstance().setLoginUser(user);
        return user;
    }

    /**
     * Points the app's backend hosts at the stub server (they are plain statics in Config); gives
     * the device the ANDROID_ID a device has, and turns off the SDK-sandbox activity flag that
     * LocalActivityManager (PagerActivity's tabs) trips on under SDK 35.
     */
    public static void pointConfigAtServer() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric0001");
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        String host = System.getProperty(HOST_PROPERTY);
        if (host == null) {
            return;
        }
        String before = Config.HOST_URLs;
        Config.HOST_URLs = host;
        Config.HOST_URLs3 = host;
        Config.HOST_URL_IMAGE = host + "/fm";
        Config.HOST_URL_IMAGE3 = host + "/fm";
        Config.RIVER_STRATEGY_URL = host + "/wx-ss/riverStrategy"; // the strategy portal, served by the stub server too
        // HttpUrl copies HOST_URLs once, when it loads: an earlier test's server stays in it unless moved along
        for (java.lang.reflect.Field url : HttpUrl.class.getFields()) {
            String value = ReflectionHelpers.getStaticField(url);
            if (value.startsWith(before)) {
                ReflectionHelpers.setStaticField(url, host + value.substring(before.length()));
            }
        }
        Config.DEFAULT_UPDATE_URL = host + "/hzz/update/update.xml";
    }

    /**
     * Registers the manifest's receivers as Android delivers to them: a new instance of the
     * receiver class for each broadcast (Robolectric's own manifest, made by build/resources.sh,
     * leaves them out because it would create them before Application.onCreate).
     */
    public static void registerManifestReceivers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Document manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml"));
        NodeList receivers = manifest.getElementsByTagName("receiver");
        for (int i = 0; i < receivers.getLength(); i++) {
            Element receiver = (Element) receivers.item(i);
            String name = receiver.getAttribute("android:name");
            final String className = name.startsWith(".") ? "com.zenritro.hezz2" + name : name;
            IntentFilter filter = new IntentFilter();
            NodeList actions = receiver.getElementsByTagName("action");
            for (int j = 0; j < actions.getLength(); j++) {
                filter.addAction(((Element) actions.item(j)).getAttribute("android:name"));
            }
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        ((BroadcastReceiver) Class.forName(className).getDeclaredConstructor().newInstance())
                                .onReceive(context, intent);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }, filter, Context.RECEIVER_EXPORTED);
        }
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** Lets time pass on the main looper, with short real sleeps so background threads can post. */
    public static void idleFor(Duration duration) throws InterruptedException {
        long steps = Math.max(1, duration.toMillis() / 100);
        for (long i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Waits (idling the main looper) until the condition holds, at most the given time. */
    public static boolean waitFor(BooleanSupplier condition, Duration max) throws InterruptedException {
        long end = System.currentTimeMillis() + max.toMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(30);
        }
        return condition.getAsBoolean();
    }

    /** Draws the activity's window into target/screens/name.png. */
    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Logs in through LoginActivity as a user types and taps, and opens the main screen it starts. */
    public static PagerActivity openMainScreen(String account, String password) throws Exception {
        return startMainScreen(account, password).get();
    }

    /** As openMainScreen, with the controller that takes the main screen through pause and resume. */
    public static ActivityController<PagerActivity> startMainScreen(String account, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        if (!waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, Duration.ofSeconds(10))) {
            throw new AssertionError("the login screen opened nothing");
        }
        return Robolectric.buildActivity(PagerActivity.class, shadowOf(login).getNextStartedActivity()).setup();
    }

    /** The intent as the started screen gets it: Android hands it over parcelled, with copies of its extras. */
    public static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(Host.class.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    /** A view of one of the main screen's tabs: each tab is an activity's window, a root of its own for findViewById. */
    public static <T extends View> T tabView(Activity main, int id) {
        ViewGroup pager = main.findViewById(R.id.mypager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            T view = pager.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** GPS fixes i (from <= i < to) ten seconds and about 40 m apart along 清溪河, downstream from 120.095, 30.205. */
    public static void walk(int from, int to) throws InterruptedException {
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        for (int i = from; i < to; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLongitude(120.095 + i * 0.0004);
            fix.setLatitude(30.205 - i * 0.0001);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis() + i * 10000L);
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(fix);
            idleFor(Duration.ofSeconds(10));
        }
    }

    /** Taps the region picker's grid item with that name, as a user does. */
    public static void pick(Fragment picker, int grid, String name) throws InterruptedException {
        GridView gv = picker.getView().findViewById(grid);
        idleFor(Duration.ofMillis(200));
        for (int i = 0; i < gv.getCount(); i++) {
            if (name.equals(((AdminRegion) gv.getItemAtPosition(i)).getAreaName())) {
                gv.performItemClick(gv.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    /** Taps the work grid's module of that name once the grid shows it; the screen it starts, resolved as Android resolves its action. */
    public static Intent openModule(PagerActivity main, int grid, String name) throws Exception {
        GridView modules = tabView(main, grid);
        waitFor(() -> position(modules, name) >= 0, Duration.ofSeconds(10));
        int i = position(modules, name);
        modules.getAdapter().getView(i, null, modules).findViewById(R.id.ll_item).performClick();
        Context app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf((android.app.Application) app).getNextStartedActivity();
        return started.setClassName(app, app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
    }

    private static int position(GridView modules, String name) {
        for (int i = 0; i < modules.getCount(); i++) {
            if (name.equals(((Permissions) modules.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** A small JPEG in the device's camera folder, as a photo taken there. */
    public static File photoFile() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/river.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The network goes away or comes back; ApplicationEx hears it as Android tells it. */
    public static void setNetwork(boolean connected) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(Duration.ofMillis(300));
    }

    /** Mounted external storage where Config fixed its paths when a first test loaded it, as a device keeps it. */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(new File(Config.CameraSavePath).getParentFile().getParentFile().toPath());
    }

    /** The camera app: writes a picture where the screen asked (MediaStore.EXTRA_OUTPUT) and returns to it. */
    public static void takePhoto(Activity screen) throws Exception {
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) {
            throw new AssertionError("the camera was not started: " + camera);
        }
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = "file".equals(output.getScheme()) ? new File(output.getPath())
                : new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** The regions the app's database holds (all seven once the first login's sync is done). */
    public static long regions() {
        try {
            return ApplicationEx.getInstance().getDbUtils().count(AdminRegion.class);
        } catch (Exception e) {
            return -1;
        }
    }
}
