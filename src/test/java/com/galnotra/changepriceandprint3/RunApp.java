package com.galnotra.changepriceandprint3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.Prints;
import stubs.server.StubServer;

/**
 * The start: Robolectric is the host that runs the app's screens from a plain main().
 * <pre>
 *   mvn -q test-compile exec:java -Dexec.mainClass=com.galnotra.changepriceandprint3.RunApp \
 *       -Dexec.args="SettingDuihuoActivity type:et_dhyj=10 click:bt_save"
 * </pre>
 * The first argument names a screen of the manifest (simple or full class name; default MainActivity); the
 * others are steps: {@code type:<view id>=<text>}, {@code click:<view id>} (also a framework id such as button1
 * of an AlertDialog, or a content description such as 扫码 of the floating scan button), {@code item:<list id>=<position>}
 * (a row of a list; of the list that an AlertDialog shows from setItems when no view has that id, e.g.
 * {@code item:=1}), {@code select:<spinner id>=<item>},
 * {@code menu:<menu item id>} (the open popup menu's, else the screen's options menu), {@code back}, {@code scan:<code>} (the scanner
 * broadcast {@code com.scanner.result} with extra {@code data}), {@code drag:<list id>=<row>><row>} (drag a row
 * onto another) and {@code open:<screen>} (open a screen again). A screen name may carry intent extras:
 * {@code MainActivity?isCloudMode=true} ("true"/"false" are booleans). A screen that a step starts is followed, and
 * its result is handed back when it finishes. After each step the texts on screen are printed; at the end a PNG
 * of the screen is written to target/screens/. The stub server runs in-process and the settings point at it;
 * the jobs sent to its print services are printed at the end, and so is what the device printers printed
 * (stub.Prints, see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    public static void main(String[] args) {
        // the test runs in Robolectric's own class loader: the arguments go there as a system property
        System.setProperty("runapp.args", String.join("\n", args));
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = new JUnitCore().run(RunApp.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.out.println("RunApp: " + (r.wasSuccessful() ? "OK" : "FAILED"));
        // Robolectric's looper thread is not a daemon: without exit, exec:java waits for it forever
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String joined = System.getProperty("runapp.args", "");
        String[] args = joined.isEmpty() ? new String[0] : joined.split("\n");
        String screen = "MainActivity";
        int first = 0;
        if (args.length > 0 && !args[0].contains(":")) {
            screen = args[0];
            first = 1;
        }
        StubServer server = StubServer.startForApp(RuntimeEnvironment.getApplication());
        System.out.println("stub server on 127.0.0.1:" + server.port());
        // the handheld the app is made for (DeviceManager tells it by the model: K60 scanner and printer),
        // and sounds (the raw tones) that MediaPlayer can open
        ShadowBuild.setModel("K60");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        int printed = Prints.lines().size();
        open(intent(screen));
        for (String step : Arrays.copyOfRange(args, first, args.length)) {
            System.out.println("> " + step);
            play(step);
            settle();
            printScreen();
        }
        Activity top = screens.peek().get();
        File png = new File("target/screens/" + top.getClass().getSimpleName() + ".png");
        capture(top, png);
        System.out.println("screen: " + png.getAbsolutePath());
        server.db.getAsJsonArray("printJobs").forEach(job -> System.out.println("print job at the stub server: " + job));
        server.db.getAsJsonArray("returnOrders").forEach(order -> System.out.println("return order at the stub server: " + order));
        Prints.lines().stream().skip(printed).forEach(line -> System.out.println("printed on the device: " + line));
    }

    /** The intent that opens a screen named as "Name?key=value&key=value" (extras optional). */
    private static Intent intent(String screen) throws Exception {
        String[] parts = screen.split("\\?", 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activityClass(parts[0]));
        for (String kv : parts.length > 1 ? parts[1].split("&") : new String[0]) {
            String[] p = kv.split("=", 2);
            if (p[1].equals("true") || p[1].equals("false")) {
                intent.putExtra(p[0], Boolean.parseBoolean(p[1]));
            } else {
                intent.putExtra(p[0], p[1]);
            }
        }
        return intent;
    }

    /** A screen named in the manifest, by simple or full class name. */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        for (ActivityInfo info : pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.equals(name) || info.name.endsWith("." + name)) {
                return (Class<? extends Activity>) Class.forName(info.name);
            }
        }
        throw new IllegalArgumentException("no screen " + name + " in the manifest");
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("== " + type.getSimpleName());
        if (!screens.isEmpty()) {
            screens.peek().pause().stop();
        }
        screens.push(Robolectric.buildActivity(type, intent).setup());
        settle();
        printScreen();
    }

    private void play(String step) throws Exception {
        Activity a = screens.peek().get();
        String arg = step.substring(step.indexOf(':') + 1);
        if (step.startsWith("type:")) {
            String[] kv = arg.split("=", 2);
            ((EditText) find(a, kv[0])).setText(kv[1]);
        } else if (step.startsWith("click:")) {
            find(a, arg).performClick();
        } else if (step.startsWith("select:")) {
            String[] kv = arg.split("=", 2);
            Spinner spinner = (Spinner) find(a, kv[0]);
            for (int i = 0; i < spinner.getCount(); i++) {
                if (String.valueOf(spinner.getItemAtPosition(i)).equals(kv[1])) {
                    spinner.setSelection(i);
                }
            }
        } else if (step.startsWith("menu:")) {
            int id = a.getResources().getIdentifier(arg, "id", a.getPackageName());
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            if (popup != null && shadowOf(popup).isShowing()) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
                popup.dismiss();
            } else {
                shadowOf(a).clickMenuItem(id);
            }
        } else if (step.equals("back")) {
            a.onBackPressed();
        } else if (step.startsWith("item:")) {
            String[] kv = arg.split("=", 2);
            int position = Integer.parseInt(kv[1]);
            View view = byId(a, kv[0]);
            if (view instanceof RecyclerView) {
                ((RecyclerView) view).findViewHolderForAdapterPosition(position).itemView.performClick();
                return;
            }
            // a list that no view of the screen names: the item list of the dialog that shows
            AdapterView<?> list = view == null ? dialogList() : (AdapterView<?>) view;
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        } else if (step.startsWith("scan:")) {
            a.sendBroadcast(new Intent("com.scanner.result").putExtra("data", arg));
        } else if (step.startsWith("drag:")) {
            String[] kv = arg.split("=", 2);
            String[] rows = kv[1].split(">");
            drag((RecyclerView) find(a, kv[0]), Integer.parseInt(rows[0]), Integer.parseInt(rows[1]));
        } else if (step.startsWith("open:")) {
            if (a.isFinishing()) {
                screens.pop().pause().stop().destroy();
            }
            open(intent(arg));
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /**
     * Drags a row onto another as the list's ItemTouchHelper reports a drag to its callback: picked up, moved
     * over each row on the way (onMove, onMoved), let go. Robolectric cannot replay the touch gesture itself.
     */
    private static void drag(RecyclerView list, int from, int to) throws Exception {
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                ItemTouchHelper.Callback c = (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(i));
                RecyclerView.ViewHolder moving = list.findViewHolderForAdapterPosition(from);
                c.onSelectedChanged(moving, ItemTouchHelper.ACTION_STATE_DRAG);
                for (int p = from, step = Integer.signum(to - from); p != to; p += step) {
                    RecyclerView.ViewHolder over = list.findViewHolderForAdapterPosition(p + step);
                    if (c.onMove(list, moving, over)) {
                        c.onMoved(list, moving, p, over, p + step, 0, 0);
                    }
                    list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                    list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                }
                c.clearView(list, moving);
                return;
            }
        }
        throw new IllegalArgumentException("no drag on that list");
    }

    /** A view by its id name, else by its content description (e.g. the floating scan button, 扫码). */
    private static View find(Activity a, String idName) {
        View v = byId(a, idName);
        if (v == null) {
            ArrayList<View> described = new ArrayList<>();
            for (View root : roots(a)) {
                root.findViewsWithText(described, idName, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            }
            v = described.isEmpty() ? null : described.get(0);
        }
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + a.getClass().getSimpleName());
        }
        return v;
    }

    /** A view of the dialogs that show, the newest first, else of the screen; null when none has that id. */
    private static View byId(Activity a, String idName) {
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        if (id == 0) {
            // the framework's ids, e.g. button1 of an AlertDialog
            id = a.getResources().getIdentifier(idName, "id", "android");
        }
        for (View root : roots(a)) {
            if (root.findViewById(id) != null) {
                return root.findViewById(id);
            }
        }
        return null;
    }

    /** The windows that show: the dialogs, the newest first, then the screen. */
    private static List<View> roots(Activity a) {
        List<View> roots = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                roots.add(0, d.getWindow().getDecorView());
            }
        }
        roots.add(a.getWindow().getDecorView());
        return roots;
    }

    /** The item list of the newest dialog that shows one (an AlertDialog's setItems). */
    private static AdapterView<?> dialogList() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog && ((AlertDialog) shown.get(i)).getListView() != null) {
                return ((AlertDialog) shown.get(i)).getListView();
            }
        }
        throw new IllegalArgumentException("no dialog shows a list");
    }

    /** Runs the main looper until the screen is quiet: replies of the network arrive from other threads. */
    private void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            // the clock goes on with the time waited, so that delayed work (timers, repeating jobs) runs too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            startServices();
            Thread.sleep(50);
            ShadowActivity top = shadowOf(screens.peek().get());
            Intent next = top.getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
                return;
            }
            if (screens.peek().get().isFinishing() && screens.size() > 1) {
                ActivityController<? extends Activity> done = screens.pop();
                System.out.println("== back from " + done.get().getClass().getSimpleName());
                done.pause().stop().destroy();
                screens.peek().restart();
                shadowOf(screens.peek().get()).receiveResult(done.getIntent(), top.getResultCode(), top.getResultIntent());
                screens.peek().resume();
                continue; // the screen shown again settles too (its lists are laid out again)
            }
        }
    }

    /** Services the screens started (startService, startForegroundService) run, one instance per class. */
    private void startServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> service = services.get(type);
            if (service == null) {
                service = Robolectric.buildService(type, intent).create();
                services.put(type, service);
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    private void printScreen() {
        Activity a = screens.peek().get();
        System.out.println("[" + a.getClass().getSimpleName() + (a.isFinishing() ? ", finished" : "") + "]");
        print(a.getWindow().getDecorView(), "  ");
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                System.out.println("  [dialog]");
                print(d.getWindow().getDecorView(), "    ");
            }
        }
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            System.out.println("  [menu]");
            for (int i = 0; i < popup.getMenu().size(); i++) {
                MenuItem item = popup.getMenu().getItem(i);
                if (item.isVisible()) {
                    System.out.println("    " + a.getResources().getResourceEntryName(item.getItemId()) + ": " + item.getTitle());
                }
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) + ": " : "";
        if (v instanceof CompoundButton) {
            System.out.println(indent + name + ((CompoundButton) v).getText() + " [" + (((CompoundButton) v).isChecked() ? "on" : "off") + "]");
        } else if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0) {
                System.out.println(indent + name + t.getText());
            } else if (t.getHint() != null) {
                System.out.println(indent + name + "(" + t.getHint() + ")");
            }
        } else if (v instanceof Spinner && ((Spinner) v).getSelectedItem() != null) {
            System.out.println(indent + name + ((Spinner) v).getSelectedItem());
        }
        if (v instanceof ViewGroup && !(v instanceof Spinner)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent);
            }
        }
    }

    private static void capture(Activity a, File out) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
    }
}
