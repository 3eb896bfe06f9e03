package com.bridetro.convoy.android.phone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bridetro.convoy.android.phone.model.PreferencesManager;
import com.bridetro.convoy.android.phone.scenes.shared_models.ActiveShipment;
import com.bridetro.convoy.android.phone.service.ShipmentService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

/**
 * The phone's part for this app under Robolectric: it launches the manifest's launcher activity,
 * runs the main looper and the clock, brings up the activities and services the app starts,
 * returns results to callers, fires due alarms, and answers permission requests and the outside
 * activities (camera, gallery, settings) the app starts for a result. After each step it can print
 * the foreground screen and write a PNG of it. {@link #main} is the README's start; job tests
 * drive the app through the same methods.
 */
public class Phone {

    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String REQUEST_PERMISSIONS_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String REQUEST_PERMISSIONS_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /** Marks activities that called finishAffinity, so the ones below them in the task close too. */
    @Implements(Activity.class)
    public static class AffinityShadow extends ShadowActivity {
        static final Set<Activity> finishedAffinity = new HashSet<>();
        @RealObject Activity activity;

        @Implementation
        protected void finishAffinity() {
            super.finishAffinity();
            finishedAffinity.add(activity);
        }
    }

    /** Keeps the app's startService and stopService calls in the order it made them. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ServiceOrderShadow extends ShadowContextImpl {
        record Call(Intent intent, boolean start) {}
        static final List<Call> calls = new ArrayList<>();

        @Implementation
        protected ComponentName startService(Intent service) {
            calls.add(new Call(service, true));
            return super.startService(service);
        }

        @Implementation
        protected boolean stopService(Intent name) {
            calls.add(new Call(name, false));
            return super.stopService(name);
        }
    }

    /**
     * The phone's media scanner, asked by the platform to turn a file:// camera output of an app
     * that targets API 29 into a content URI; it hands back the file's own URI.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private record Result(int requestCode, int resultCode, Intent data) {}

    private static class Screen {
        ActivityController<? extends Activity> controller;
        Screen caller;
        int requestCode;
        boolean stopped;
        boolean resumed;
        /** Results waiting for this screen to come back to the top. */
        final List<Result> results = new ArrayList<>();
    }

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Intent> outsideIntents = new ArrayList<>();
    public PrintStream out;
    public File pngDir;
    private final List<Screen> task = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private Intent pendingOutside;
    private Screen pendingOutsideCaller;
    private int toastsShown;
    private int step;

    /**
     * A new phone runs the app in a new process. Robolectric keeps one class loader for the tests
     * of a run, so the app's process-wide singletons left by an earlier test (bound to that test's
     * application, files and subscribers) are dropped here.
     */
    public Phone() {
        newProcess();
        // Robolectric's clock starts near zero; a phone's wall clock reads the date.
        ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, System.currentTimeMillis() - SystemClock.uptimeMillis())));
    }

    private static void newProcess() {
        ReflectionHelpers.setStaticField(PreferencesManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ShipmentService.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ActiveShipment.class, "sInstance", null);
        ReflectionHelpers.setStaticField(TenFourApplication.class, "mRestAdapter", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ServiceOrderShadow.calls.clear();
    }

    /** A phone where location, storage and the battery exemption were already allowed. */
    public Phone allowAll() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        return this;
    }

    /** Stores the backend's address as the app's host_url setting and launches the app, on a phone with a camera app. */
    public Phone boot(String hostUrl) {
        app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("host_url", hostUrl).commit();
        // The manifest's normal permissions, which a phone grants at install.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.RECEIVE_BOOT_COMPLETED,
                Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
        settle();
        return this;
    }

    /** Fills the login screen's shipment ID and MC ID and taps Track. */
    public void logIn(String shipmentId, String mcId) {
        type("shipment_id_edit_text", shipmentId);
        type("motor_carrier_number_edit_text", mcId);
        tap("track_shipment_button");
    }

    /**
     * Delivers an intent from outside the app to one of its activities, as a tapped link does; an
     * intent without a component goes where the manifest's intent filters send it.
     */
    public Phone open(Intent intent) {
        if (intent.getComponent() == null) {
            ActivityInfo target = app.getPackageManager().resolveActivity(intent.addCategory(Intent.CATEGORY_BROWSABLE), 0).activityInfo;
            intent.setClassName(target.packageName, target.name);
        }
        launch(intent, null, -1);
        settle();
        return this;
    }

    public Activity activity() {
        return task.isEmpty() ? null : task.get(task.size() - 1).controller.get();
    }

    public Dialog dialog() {
        Activity top = activity();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && owner(dialog.getContext()) == top) {
                return dialog;
            }
        }
        return null;
    }

    /** One command of the start's input: tap, type, swipe, back, gps, answer, wait, open, reboot. */
    public void command(String line) {
        String[] words = line.trim().split("\\s+", 3);
        String[] all = line.trim().split("\\s+");
        switch (words[0]) {
            case "tap": tap(line.trim().substring(4).trim()); break;
            case "type": type(words[1], words.length > 2 ? words[2] : ""); break;
            case "back": back(); break;
            case "gps": gps(Double.parseDouble(words[1]), Double.parseDouble(words[2])); break;
            case "answer": answer(words[1].equals("ok")); break;
            case "wait": waitSeconds(Double.parseDouble(words[1])); break;
            case "swipe": swipe(all[1], Float.parseFloat(all[2]), Float.parseFloat(all[3]), Float.parseFloat(all[4]), Float.parseFloat(all[5])); break;
            case "open": open(new Intent(Intent.ACTION_VIEW, Uri.parse(words[1]))); break;
            case "reboot": reboot(); break;
            default: throw new IllegalArgumentException("unknown command: " + words[0]);
        }
    }

    /** Taps the view with that id name, visible text or hint; "#n" picks the n-th match. */
    public void tap(String target) {
        View view = find(target);
        if (view.getParent() instanceof AdapterView && !(view.getParent() instanceof Spinner)) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        }
        settle();
    }

    /** Types into a field, picks the item with that text in a spinner, or sets a date (2024-01-02) or time (11:05) picker. */
    public void type(String target, String text) {
        View view = find(target);
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            for (int i = 0; i < spinner.getCount(); i++) {
                if (String.valueOf(spinner.getItemAtPosition(i)).equalsIgnoreCase(text)) {
                    spinner.setSelection(i);
                }
            }
        } else if (view instanceof DatePicker) {
            LocalDate date = LocalDate.parse(text);
            ((DatePicker) view).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        } else if (view instanceof TimePicker) {
            LocalTime time = LocalTime.parse(text);
            ((TimePicker) view).setHour(time.getHour());
            ((TimePicker) view).setMinute(time.getMinute());
        } else {
            ((TextView) view).setText(text);
        }
        settle();
    }

    /** One finger dragged across a view, in the view's own pixels: down, a few moves, up. */
    public void swipe(String target, float x1, float y1, float x2, float y2) {
        View view = find(target);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x2, y2, 0));
        settle();
    }

    public void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            activity().onBackPressed();
        }
        settle();
    }

    /** A fix from the GPS provider. */
    public void gps(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        settle();
    }

    /**
     * Grants or denies the pending permission request, or answers the outside activity the app
     * started for a result: the camera writes a small JPEG to its EXTRA_OUTPUT file, the gallery
     * returns a picture, the battery settings let the app ignore optimisations.
     */
    public void answer(boolean ok) {
        if (pendingOutside == null) {
            throw new IllegalStateException("nothing to answer");
        }
        Intent data = null;
        String action = String.valueOf(pendingOutside.getAction());
        if (action.equals(REQUEST_PERMISSIONS)) {
            String[] names = pendingOutside.getStringArrayExtra(REQUEST_PERMISSIONS_NAMES);
            int[] results = new int[names.length];
            if (ok) {
                shadowOf(app).grantPermissions(names);
                // Precise location allowed brings approximate location with it.
                if (Arrays.asList(names).contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
            } else {
                shadowOf(app).denyPermissions(names);
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            data = new Intent().putExtra(REQUEST_PERMISSIONS_NAMES, names).putExtra(REQUEST_PERMISSIONS_RESULTS, results);
        } else if (ok && action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
            writePicture(new File(((Uri) pendingOutside.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        } else if (ok && action.equals(Intent.ACTION_PICK)) {
            File picture = new File(app.getCacheDir(), "gallery.jpg");
            writePicture(picture);
            data = new Intent().setData(Uri.fromFile(picture));
        } else if (ok && action.equals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)) {
            shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        }
        Intent outside = pendingOutside;
        pendingOutside = null;
        if (task.contains(pendingOutsideCaller)) {
            shadowOf(pendingOutsideCaller.controller.get()).receiveResult(outside, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        }
        settle();
    }

    /**
     * The phone restarts: the app's screens, services and alarms end, its process starts anew and
     * BOOT_COMPLETED is delivered.
     */
    public void reboot() {
        for (int i = task.size() - 1; i >= 0; i--) {
            task.remove(i).controller.close();
        }
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
        pendingOutside = null;
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
        newProcess();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
    }

    /** Lets the clock run, second by second, with alarms and posts firing on time. */
    public void waitSeconds(double seconds) {
        for (long left = (long) (seconds * 1000); left > 0; left -= 1000) {
            runClock(Math.min(1000, left));
            fireDueAlarms();
            pause();
            transitions();
        }
        settle();
    }

    /**
     * Runs the looper and the clock in small steps until the screen has stayed the same, no
     * request of the app's HTTP client is under way and nothing was started or finished for a
     * second of the phone's time.
     */
    public void settle() {
        String last = null;
        for (int quiet = 0, i = 0; quiet < 10 && i < 300; i++) {
            boolean changed = transitions();
            runClock(100);
            fireDueAlarms();
            pause();
            String now = describe();
            quiet = changed || !now.equals(last) || requestsUnderWay() ? 0 : quiet + 1;
            last = now;
        }
        step++;
        if (out != null) {
            out.println("== [" + step + "] " + describe());
            for (int i = toastsShown; i < ShadowToast.shownToastCount(); i++) {
                out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            writePng();
        }
        toastsShown = ShadowToast.shownToastCount();
    }

    /** The foreground screen: activity, open dialog and visible texts with their view ids. */
    public String describe() {
        Activity top = activity();
        if (top == null) {
            return "(no activity)";
        }
        StringBuilder text = new StringBuilder(top.getClass().getSimpleName()).append('\n');
        Dialog dialog = dialog();
        if (dialog != null) {
            text.append("dialog:\n");
            texts(dialog.getWindow().getDecorView(), text);
            text.append("under the dialog:\n");
        }
        texts(top.getWindow().getDecorView(), text);
        return text.toString();
    }

    private void texts(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String value = textView.getText().toString();
            if (value.isEmpty() && view instanceof EditText && textView.getHint() != null) {
                value = "[" + textView.getHint() + "]";
            }
            if (!value.isEmpty() || id != null) {
                text.append("  ").append(id == null ? "" : id + ": ").append(value.replace('\n', ' ')).append('\n');
            }
        } else if (id != null && view.isClickable()) {
            text.append("  ").append(id).append(": (").append(view.getClass().getSimpleName()).append(")\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), text);
            }
        }
    }

    private String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() == 0) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private View find(String target) {
        int wanted = 1;
        int hash = target.lastIndexOf('#');
        if (hash > 0 && target.substring(hash + 1).matches("\\d+")) {
            wanted = Integer.parseInt(target.substring(hash + 1));
            target = target.substring(0, hash);
        }
        Dialog dialog = dialog();
        List<View> found = new ArrayList<>();
        collect(dialog != null ? dialog.getWindow().getDecorView() : activity().getWindow().getDecorView(), target, found);
        if (found.size() < wanted) {
            throw new IllegalArgumentException("no view " + target + (wanted > 1 ? " #" + wanted : "") + " on " + activity().getClass().getSimpleName());
        }
        return found.get(wanted - 1);
    }

    private void collect(View view, String target, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean matches = target.equals(idName(view));
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            matches |= textView.getText().toString().trim().equalsIgnoreCase(target)
                    || (textView.getHint() != null && textView.getHint().toString().equalsIgnoreCase(target));
        }
        if (matches) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), target, found);
            }
        }
    }

    /** Starts what the app asked to start and closes what it finished. Returns whether anything did. */
    private boolean transitions() {
        boolean changed = false;
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
            shadowOf(app).getNextStartedActivity();
            launch(started.intent, task.isEmpty() ? null : task.get(task.size() - 1), started.requestCode);
            changed = true;
        }
        while (!ServiceOrderShadow.calls.isEmpty()) {
            ServiceOrderShadow.Call call = ServiceOrderShadow.calls.remove(0);
            if (call.start()) {
                startService(call.intent());
            } else {
                ServiceController<? extends Service> controller = services.remove(call.intent().getComponent().getClassName());
                if (controller != null) {
                    controller.destroy();
                }
            }
            changed = true;
        }
        for (int i = task.size() - 1; i >= 0; i--) {
            Activity activity = task.get(i).controller.get();
            if (AffinityShadow.finishedAffinity.remove(activity)) {
                for (int j = 0; j < i; j++) {
                    task.get(j).controller.get().finish();
                }
            }
        }
        for (int i = task.size() - 1; i >= 0; i--) {
            Screen screen = task.get(i);
            if (screen.controller.get().isFinishing()) {
                close(screen);
                changed = true;
            }
        }
        return changed;
    }

    private void launch(Intent intent, Screen caller, int requestCode) {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            boolean permissions = REQUEST_PERMISSIONS.equals(intent.getAction());
            if (!permissions) {
                outsideIntents.add(intent);
            }
            if (out != null) {
                out.println(permissions ? "permission request: " + Arrays.toString(intent.getStringArrayExtra(REQUEST_PERMISSIONS_NAMES))
                        : "outside intent: " + intent.getAction() + " " + intent.getDataString() + (intent.getPackage() == null ? "" : " package " + intent.getPackage()));
            }
            if (requestCode >= 0) {
                pendingOutside = intent;
                pendingOutsideCaller = caller;
            }
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Screen screen : task) {
                screen.controller.get().finish();
            }
        }
        Screen previous = task.isEmpty() ? null : task.get(task.size() - 1);
        if (previous != null && previous.resumed) {
            previous.controller.pause();
            previous.resumed = false;
        }
        Screen screen = new Screen();
        screen.caller = caller;
        screen.requestCode = requestCode;
        try {
            screen.controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), delivered(intent));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        task.add(screen);
        screen.controller.create();
        if (screen.controller.get().isFinishing()) {
            // Finished in onCreate: a phone destroys it without starting it.
            screen.stopped = true;
        } else {
            screen.controller.start().postCreate(null).resume().visible().topActivityResumed(true);
            screen.resumed = true;
            if (previous != null && !previous.stopped) {
                previous.controller.stop();
                previous.stopped = true;
            }
        }
    }

    private void close(Screen screen) {
        Activity activity = screen.controller.get();
        boolean wasTop = task.get(task.size() - 1) == screen;
        task.remove(screen);
        screen.controller.close();
        // A caller that is finishing too (finishAffinity) gets no result, as on a phone; the others
        // get it under the request code they used when they come back to the top.
        if (screen.requestCode >= 0 && task.contains(screen.caller) && !screen.caller.controller.get().isFinishing()) {
            screen.caller.results.add(new Result(screen.requestCode, shadowOf(activity).getResultCode(), delivered(shadowOf(activity).getResultIntent())));
        }
        if (wasTop && !task.isEmpty() && !task.get(task.size() - 1).controller.get().isFinishing()) {
            Screen top = task.get(task.size() - 1);
            if (top.stopped) {
                top.controller.restart();
                top.stopped = false;
            }
            while (!top.results.isEmpty()) {
                Result result = top.results.remove(0);
                shadowOf(top.controller.get()).callOnActivityResult(result.requestCode(), result.resultCode(), result.data());
            }
            if (!top.controller.get().isFinishing()) {
                top.controller.resume().postResume();
                top.resumed = true;
            }
        }
    }

    /** The intent as the receiving activity gets it: its extras went through a Parcel, as between processes. */
    private Intent delivered(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(app.getClassLoader());
        return copy;
    }

    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, controller);
        }
        controller.withIntent(intent).startCommand(0, services.size());
    }

    /**
     * Moves the clock on by that many milliseconds. Each message runs 1 ms after it is due, as a
     * phone's main loop is never exactly on time (an app's "more than the interval" checks then
     * pass on the tick they are meant for).
     */
    private void runClock(long millis) {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        for (long next = looper.getNextScheduledTaskTime().toMillis(); next != 0 && next < end;
                next = looper.getNextScheduledTaskTime().toMillis()) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(1, next + 1 - SystemClock.uptimeMillis())));
            runDueMessages(looper);
        }
        if (end > SystemClock.uptimeMillis()) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
        }
        runDueMessages(looper);
    }

    /**
     * Runs the due messages one by one. As on a phone, what the app started or finished in a
     * message happens before the next one (a screen that is left is paused before answers of the
     * app's HTTP client that came meanwhile reach it).
     */
    private void runDueMessages(ShadowPausedLooper looper) {
        while (!looper.isIdle()) {
            looper.runOneTask();
            transitions();
        }
    }

    private void fireDueAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean elapsed = alarm.type == AlarmManager.ELAPSED_REALTIME || alarm.type == AlarmManager.ELAPSED_REALTIME_WAKEUP;
            if (alarm.triggerAtTime <= (elapsed ? SystemClock.elapsedRealtime() : System.currentTimeMillis())) {
                alarms.fireAlarm(alarm);
            }
        }
    }

    /** Gives the app's HTTP client and the backend a moment of real time. */
    private void pause() {
        try {
            Thread.sleep(requestsUnderWay() ? 30 : 5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Retrofit 1.9 renames its worker thread from "Retrofit-Idle" while a request runs. */
    private static boolean requestsUnderWay() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Retrofit-") && !thread.getName().equals("Retrofit-Idle")) {
                return true;
            }
        }
        return false;
    }

    private static Activity owner(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static void writePicture(File file) {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(70, 130, 180));
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void writePng() {
        Activity top = activity();
        if (pngDir == null || top == null) {
            return;
        }
        View root = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View dialogRoot = dialog.getWindow().getDecorView();
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            canvas.translate((bitmap.getWidth() - dialogRoot.getWidth()) / 2f, (bitmap.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
        }
        File file = new File(pngDir, String.format("%03d-%s.png", step, top.getClass().getSimpleName()));
        pngDir.mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        out.println("png: " + file.getPath());
    }

    /** The README's start: the backend replacement, the app, and one command a line from standard input. */
    public static void main(String[] args) {
        System.exit(new JUnitCore().run(Request.method(Session.class, "run")).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp")
    public static class Session {
        @Test
        public void run() throws IOException {
            BackendServer server = BackendServer.start();
            System.out.println("backend: " + server.baseUrl());
            Phone phone = new Phone();
            phone.out = System.out;
            phone.pngDir = new File("target/phone");
            phone.boot(server.baseUrl());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                System.out.println("> " + line.trim());
                try {
                    phone.command(line);
                } catch (RuntimeException e) {
                    System.out.println("error: " + e);
                }
            }
            server.stop();
        }
    }
}
