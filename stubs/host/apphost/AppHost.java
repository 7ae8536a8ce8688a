// Stand-in for a device: runs the app under Robolectric, with the moon server stand-in on
// loopback, starts what the app hands on to as Android would, and prints each screen.
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import moonserver.MoonServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Options (system properties): station, lat, lon saved before the start; offline=true for no
 * connection; steps, a comma-separated list run after the start: a view or menu item id name
 * taps it, name=value types into a field, picks a spinner item or a list row, dialog=Label
 * presses a dialog button, date=yyyy-MM-dd and time=HH:mm answer the pickers, back presses Back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Activities are pushed as they start and removed once finishing, and steps act on the top
     * one. The screens below are never paused, stopped or resumed here, unlike Android, which
     * pauses the one below when another starts and resumes it when the top one finishes.
     */
    private final Deque<Activity> stack = new ArrayDeque<>();
    private int toastsSeen;
    private int logsSeen;

    @Test
    public void start() throws Exception {
        HttpServer server = MoonServer.start(0);
        String port = String.valueOf(server.getAddress().getPort());
        System.setProperty("ruet.server", "http://127.0.0.1:" + port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        if (System.getProperty("station") != null) {
            app.getSharedPreferences("preferenceStation", Context.MODE_PRIVATE).edit()
                    .putString("Station", System.getProperty("station")).commit();
        }
        if (System.getProperty("lat") != null) {
            app.getSharedPreferences("MYPREFS", Context.MODE_PRIVATE).edit()
                    .putString("LATITUDE", System.getProperty("lat"))
                    .putString("LONGITUDE", System.getProperty("lon")).commit();
        }
        if (Boolean.getBoolean("offline")) {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        follow();
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.isBlank() || stack.isEmpty()) continue;
            System.out.println("\n> " + step);
            perform(stack.peek(), step.trim());
            follow();
        }
        server.stop(0);
    }

    private void launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.push(Robolectric.buildActivity(type, intent).setup().get());
        print();
    }

    /** Lets the app run, then starts each activity that it asked for, printing each screen. */
    private void follow() throws Exception {
        while (true) {
            for (int i = 0; i < 25; i++) {
                // Each round moves the main-looper clock on 2.5 seconds while sleeping only about
                // half a second in real time, so delayed work runs sooner than on a device, where
                // delays follow the wall clock.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            stack.removeIf(Activity::isFinishing);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                print();
                return;
            }
            // Only intents with a component in the app's own package are started, and launch
            // ignores intent flags; Android would resolve implicit intents, start other apps and
            // honour the flags.
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("\n-- starts " + next.getComponent().getShortClassName());
                launch(next);
            } else {
                System.out.println("\n-- hands on to another app: " + next + " " + next.getExtras());
            }
        }
    }

    private void print() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text"));
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Analytics");
        for (; logsSeen < logs.size(); logsSeen++) {
            System.out.println("log: " + logs.get(logsSeen).msg);
        }
        if (stack.isEmpty()) {
            System.out.println("(the app is closed)");
            return;
        }
        Activity current = stack.peek();
        System.out.println("== " + current.getClass().getSimpleName() + " ==");
        printViews(current.getWindow().getDecorView(), "  ");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog) {
                System.out.println("  dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " / "
                        + shadowOf((AlertDialog) dialog).getMessage());
                printViews(dialog.getWindow().getDecorView(), "    ");
            }
        }
    }

    private void printViews(View view, String indent) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view instanceof EditText ? "field" : view instanceof Button ? "button" : "text";
            System.out.println(indent + kind + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println(indent + "image button: " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private void perform(Activity activity, String step) {
        String name = step.contains("=") ? step.substring(0, step.indexOf('=')) : step;
        String value = step.substring(name.length()).replaceFirst("=", "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (name.equals("back")) {
            activity.onBackPressed();
        } else if (name.equals("dialog")) {
            for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                Button b = ((AlertDialog) dialog).getButton(button);
                if (b != null && b.getText().toString().equalsIgnoreCase(value)) b.performClick();
            }
        } else if (name.equals("date")) {
            String[] ymd = value.split("-");
            ((DatePickerDialog) dialog).updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
            ((DatePickerDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } else if (name.equals("time")) {
            String[] hm = value.split(":");
            ((TimePickerDialog) dialog).updateTime(Integer.parseInt(hm[0]), Integer.parseInt(hm[1]));
            ((TimePickerDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } else {
            int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
            View view = activity.findViewById(id);
            if (view == null) {
                shadowOf(activity).clickMenuItem(id);
            } else if (value.isEmpty()) {
                view.performClick();
            } else if (view instanceof EditText) {
                ((EditText) view).setText(value);
            } else if (view instanceof Spinner) {
                Spinner spinner = (Spinner) view;
                for (int i = 0; i < spinner.getCount(); i++) {
                    if (value.equals(String.valueOf(spinner.getItemAtPosition(i)))) spinner.setSelection(i);
                }
            } else {
                AdapterView<?> list = (AdapterView<?>) view;
                int position = Integer.parseInt(value);
                list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
            }
        }
    }
}
