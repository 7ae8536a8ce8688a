package com.ixrotor.android.Ruet.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixrotor.android.Ruet.R;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/**
 * A test's own answers on loopback, by path, with the settings that point the app at it.
 */
final class Fixture implements AutoCloseable {
    final Map<String, String> bodies = new ConcurrentHashMap<>();
    final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    Fixture() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            String body = bodies.get(exchange.getRequestURI().getPath());
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        String port = String.valueOf(server.getAddress().getPort());
        System.setProperty("ruet.server", "http://127.0.0.1:" + port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
    }

    Fixture with(String path, String body) {
        bodies.put(path, body);
        return this;
    }

    /**
     * Lets the screens' last requests finish first. The settings stay, so that a late request
     * still goes to loopback.
     */
    @Override
    public void close() throws InterruptedException {
        until(() -> true);
        server.stop(0);
    }

    /** Whether the view starts below the screen's action bar, where a tap reaches it. */
    static boolean belowTheBar(Activity screen, int id) {
        int[] at = new int[2];
        screen.findViewById(id).getLocationInWindow(at);
        return screen.getActionBar().getHeight() > 0 && at[1] >= screen.getActionBar().getHeight();
    }

    /**
     * Runs the main looper until the condition holds and no progress dialog shows; background
     * tasks go on meanwhile.
     */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !(condition.getAsBoolean() && !loading()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        if (!condition.getAsBoolean()) throw new AssertionError("condition not met in time");
    }

    /** A list row's title and value. */
    static String row(ListAdapter rows, int i) {
        View row = rows.getView(i, null, null);
        return ((TextView) row.findViewById(R.id.title)).getText() + "|" + ((TextView) row.findViewById(R.id.value)).getText();
    }

    private static boolean loading() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }
}
