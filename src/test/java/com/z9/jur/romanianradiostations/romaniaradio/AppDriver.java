/*
 * Gives Robolectric tests helpers to launch the main activity, store stations, serve local streams
 * and work the menu, rows and views. Each UI step ends in settle. settle repeatedly idles the main
 * looper, destroys services that were asked to stop or stopped themselves, creates and starts
 * services that were asked to start, and keeps the activity manager's running list in step. Only
 * then does it release held AsyncTasks. Cleanup runs after each test.
 */
package com.z9.jur.romanianradiostations.romaniaradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.z9.jur.romanianradiostations.romaniaradio.activity.MainActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import radio.online.stations.player.core.database.StationDatabase;
import radio.online.stations.player.core.model.Station;

/**
 * Drives the app in Robolectric and does the system's part that Robolectric leaves out: it runs
 * the services the app starts and stops, and lists them as running. Streams come from a server on
 * 127.0.0.1.
 */
public abstract class AppDriver {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final SharedPreferences preferences = app.getSharedPreferences("RomanianRadioOnline", Context.MODE_PRIVATE);
    /**
     * Live services by class, in start order. A class is present exactly while its service is
     * created and not yet destroyed, and listRunningServices mirrors these keys.
     */
    protected final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    protected ActivityController<MainActivity> controller;
    protected HttpServer server;

    // As on a device, an AsyncTask's thread runs once the services started before it are running.
    private final List<Runnable> heldTasks = new ArrayList<>();
    /**
     * A single thread, so released tasks run one after another, as with AsyncTask's default serial
     * executor.
     */
    private final ExecutorService taskThread = Executors.newSingleThreadExecutor();

    @Before
    public void holdTasks() {
        // Runs before each test. Every AsyncTask the app executes is queued in heldTasks instead
        // of running, until settle releases it.
        ShadowPausedAsyncTask.overrideExecutor(heldTasks::add);
    }

    protected MainActivity launch() {
        // setup() creates, starts and resumes the activity; settle then handles whatever services
        // and tasks that started.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller.get();
    }

    /** Stores these stations as the current list, so that onCreate keeps them. */
    protected void storeStations(Station... stations) {
        StationDatabase database = new StationDatabase(app);
        database.addStations(Arrays.asList(stations));
        database.close();
        // apply() updates the in-memory preferences at once, so an activity launched after this
        // call sees the value.
        preferences.edit().putString("CURRENT_DATABASE_VERSION", "1").apply();
    }

    /**
     * A radio stream: answers the requests for audio (counted) with the given status codes in turn
     * (the last one repeats) and, on 200, sends audio bytes until the client leaves; a request with
     * "Icy-MetaData: 1" gets one block of audio and then the ICY metadata with the current title.
     */
    protected static class Radio implements HttpHandler {

        /**
         * Counts audio requests only; metadata requests read the count without raising it.
         */
        public final AtomicInteger requests = new AtomicInteger();
        public volatile String userAgent;
        public volatile String title = "";
        private final int[] statusCodes;

        public Radio(int... statusCodes) {
            // With no codes given, every request is answered with 200.
            this.statusCodes = statusCodes.length == 0 ? new int[] {200} : statusCodes;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            boolean metadata = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
            // Example: Radio(503, 200) answers the first audio request with 503 and every later
            // one with 200. A metadata request made after one audio request uses index 1, so it
            // gets 200.
            int request = metadata ? requests.get() : requests.getAndIncrement();
            int statusCode = statusCodes[Math.min(request, statusCodes.length - 1)];
            if (!metadata) {
                userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
            }
            try (OutputStream body = exchange.getResponseBody()) {
                if (statusCode != 200) {
                    exchange.sendResponseHeaders(statusCode, -1);
                } else if (metadata) {
                    // Example: title "Hi" gives a 17-byte block. (17 + 15) / 16 = 2, so the length
                    // byte is 2 and the block is zero-padded to 32 bytes.
                    byte[] block = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
                    int length = (block.length + 15) / 16;
                    // An interval of 16 matches the 16 audio bytes written before the length byte,
                    // which is the layout readStreamTitle expects.
                    exchange.getResponseHeaders().add("icy-metaint", "16");
                    // A length of 0 sends the body chunked, with no length known in advance.
                    exchange.sendResponseHeaders(200, 0);
                    body.write(new byte[16]);
                    body.write(length);
                    body.write(Arrays.copyOf(block, length * 16));
                } else {
                    exchange.sendResponseHeaders(200, 0);
                    // 600 chunks of 256 bytes with 50 ms pauses stream for about 30 seconds. If
                    // the client disconnects first, the write throws and ends the loop.
                    for (int chunk = 0; chunk < 600; chunk++) {
                        body.write(new byte[256]);
                        body.flush();
                        Thread.sleep(50);
                    }
                }
            } catch (InterruptedException | IOException exception) {
                // The client left.
            }
        }
    }

    protected String serve(String path, HttpHandler handler) throws Exception {
        if (server == null) {
            // Created on first use and bound to a free port the system picks. Later calls add
            // paths to the same server.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // A thread pool, so one long audio response does not block other requests.
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        server.createContext(path, handler);
        // Returns the URL of the path on the local server, with the port actually bound.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    protected MenuItem menuItem(int itemId) {
        Toolbar toolbar = controller.get().findViewById(R.id.activity_main_toolbar_menu);
        return toolbar.getMenu().findItem(itemId);
    }

    protected void select(int itemId) {
        // Calls the activity's handler directly, as a menu tap would, then settles.
        controller.get().onOptionsItemSelected(menuItem(itemId));
        settle();
    }

    protected View row(int position) {
        RecyclerView list = controller.get().findViewById(R.id.activity_main_rv_radio_stations_list);
        // findViewHolderForAdapterPosition needs the row to be laid out in the list, otherwise
        // there is no holder.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected void clickRow(int position) {
        row(position).performClick();
        settle();
    }

    protected void click(int viewId) {
        controller.get().findViewById(viewId).performClick();
        settle();
    }

    protected int imageOf(int viewId) {
        android.widget.ImageView view = controller.get().findViewById(viewId);
        // The resource id the displayed drawable was created from, for comparison with R.drawable
        // ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    protected boolean visible(int viewId) {
        return controller.get().findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    protected <T extends Service> T service(Class<T> serviceClass) {
        ServiceController<? extends Service> serviceController = services.get(serviceClass);
        // Null when no service of that class is running.
        return serviceController == null ? null : serviceClass.cast(serviceController.get());
    }

    /** Runs the started and stopped services and the main looper until nothing is left to do. */
    protected void settle() {
        ShadowApplication shadowApplication = shadowOf(app);
        boolean changed = true;
        while (changed) {
            changed = false;
            // Posted work may start or stop services, so the looper is idled before the queues are
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            // In each pass, stops are handled before starts. destroy returns false for a class
            // that is not running, which leaves changed as it is.
            while ((intent = shadowApplication.getNextStoppedService()) != null) {
                changed |= destroy(classOf(intent));
            }
            while ((intent = shadowApplication.getNextStartedService()) != null) {
                Class<? extends Service> serviceClass = classOf(intent);
                ServiceController<? extends Service> serviceController = services.get(serviceClass);
                if (serviceController == null) {
                    // The first start of a class creates the service. Later starts reuse the same
                    // instance and only run onStartCommand again, as the system does.
                    serviceController = Robolectric.buildService(serviceClass, intent).create();
                    services.put(serviceClass, serviceController);
                    // The running list is updated after onCreate and before onStartCommand, so the
                    // service counts as running while it handles its first start.
                    listRunningServices();
                }
                // Every start counts as a change, so another pass runs for any work the start may
                // have posted.
                serviceController.withIntent(intent).startCommand(0, 1);
                changed = true;
            }
            // Iterates over a copy of the keys because destroy removes entries from the map.
            for (Class<?> serviceClass : new ArrayList<>(services.keySet())) {
                if (shadowOf(services.get(serviceClass).get()).isStoppedBySelf()) {
                    changed |= destroy(serviceClass);
                }
            }
            // Tasks are released only after this pass's services have started, matching the order
            // noted on heldTasks. Releasing them does not count as a change.
            for (Runnable task : heldTasks) {
                taskThread.execute(task);
            }
            heldTasks.clear();
        }
    }

    /** Settles until the condition holds, for at most 20 seconds. */
    protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Example: a condition that never holds fails after about 20 s of 20 ms polls, each
        // followed by a settle.
        long end = System.currentTimeMillis() + 20000;
        settle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            Thread.sleep(20);
            settle();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> classOf(Intent intent) {
        try {
            // The app starts services with explicit intents, so the component names the class.
            return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException exception) {
            throw new AssertionError(exception);
        }
    }

    private boolean destroy(Class<?> serviceClass) {
        // The service is removed from the map and the running list before onDestroy runs, so it is
        // no longer listed as running during its own teardown.
        ServiceController<? extends Service> serviceController = services.remove(serviceClass);
        if (serviceController == null) {
            return false;
        }
        listRunningServices();
        serviceController.destroy();
        return true;
    }

    private void listRunningServices() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Class<?> serviceClass : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new android.content.ComponentName(app, serviceClass);
            running.add(info);
        }
        // Replaces the shadow's whole list each time, in start order.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The activity goes through pause, stop and destroy, as on a normal close, before the
            // remaining services are destroyed.
            controller.pause().stop().destroy();
        }
        for (Class<?> serviceClass : new ArrayList<>(services.keySet())) {
            destroy(serviceClass);
        }
        // shutdownNow interrupts a running task; ServiceStateTask leaves its loop when its sleep
        // is interrupted.
        taskThread.shutdownNow();
        if (server != null) {
            // Stops at once, with no delay for open exchanges to finish.
            server.stop(0);
        }
    }
}
