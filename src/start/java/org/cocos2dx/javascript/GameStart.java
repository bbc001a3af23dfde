/*
 * The app's start here, where no device and no game script exist: Robolectric is the Android host.
 * It creates AppActivity as Android would, then does the game script's part: it reads a script of
 * calls (src/start/game.script, or the file named by -Dgame.script) and makes each call as the game
 * would, printing what it returned. What the game receives is printed by the engine's bridge as
 * "[game] ...". A few commands do the player's or another caller's part (see README).
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.ixtafen.policy.Policy;
import com.ixtafen.policy.listener.PolicyListener;
import com.ixtafen.status.ChangeNotifier;
import com.ixtafen.status.StatusTracker;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured with real fonts, so the dialogs are laid out as on a device
public class GameStart {
    private AppActivity activity;
    private int logsSeen;
    private int toastsSeen;
    private String dialogSeen;
    private int notificationsSeen;

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The host's part: on a device the manifest's startup provider initialises WorkManager.
        WorkManager.initialize(app, new Configuration.Builder().build());
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // A caller of the status pool, told of every status change.
        ChangeNotifier.INSTANCE.getEventListeners().plusAssign((key, map) -> System.out.println("  status " + key + ": " + map));
        report();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("game.script", "src/start/game.script")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] words = line.split("\\s+", 2);
            String rest = words.length > 1 ? words[1] : "";
            try {
                run(words[0], rest);
            } catch (InvocationTargetException e) {
                System.out.println("  threw " + e.getCause());
            }
            shadowOf(Looper.getMainLooper()).idle();
            report();
        }
    }

    private void run(String command, String rest) throws Exception {
        String[] args = rest.split("\\s+", 3);
        switch (command) {
            case "storage": // the game's saved local storage: storage <key> <value>
                Cocos2dxLocalStorage.setItem(args[0], rest.substring(args[0].length()).trim());
                break;
            case "tap": // the player taps a view of the front dialog: tap <id name>
                Dialog dialog = ShadowDialog.getLatestDialog();
                dialog.findViewById(activity.getResources().getIdentifier(rest, "id", activity.getPackageName())).performClick();
                break;
            case "link": // the player taps the first link in the front dialog's texts
                tapFirstLink(ShadowDialog.getLatestDialog().getWindow().getDecorView());
                break;
            case "wait": // the player waits: wait <ms>
                Thread.sleep(Long.parseLong(rest));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(rest)));
                break;
            case "policy": // the library's own call: policy <mode> <BannerPlacement> <PolicyAction>
                Policy.newDialog(activity).setMode(Integer.parseInt(args[0]))
                        .setBannerPlacement(Policy.BannerPlacement.valueOf(args[1]))
                        .setPolicyAction(Policy.PolicyAction.valueOf(args[2]))
                        .setListener(new PolicyListener() {
                            @Override
                            public void onExit() {
                                System.out.println("  listener: onExit");
                            }

                            @Override
                            public void onAccept() {
                                System.out.println("  listener: onAccept");
                            }
                        }).show();
                break;
            case "text": // text <PolicyAccount> <type>
                System.out.println("  = " + Policy.newTextBuilder(activity)
                        .setAccount(Policy.PolicyAccount.valueOf(args[0])).setType(Integer.parseInt(args[1])).build());
                break;
            case "config": // the rule-based config's payload: config <json>
                com.ixtafen.config.RemoteConfig.getInstance().load(rest);
                break;
            case "status": // status <key> <int or text>
                if (args[1].matches("-?\\d+")) StatusTracker.INSTANCE.setInt(args[0], Integer.parseInt(args[1]));
                else StatusTracker.INSTANCE.setString(args[0], args[1]);
                break;
            case "remote": // remote <key> <default>
                System.out.println("  = " + com.ixtafen.config.RemoteConfig.getInstance().getInt(args[0], Integer.parseInt(args[1])));
                break;
            default:
                callSoulSdk(command, rest);
        }
    }

    /**
     * Calls SoulSdk's (or RemoteConfig's) static method of that name. Arguments are split at "|" where the line has
     * one, else at spaces, and the last takes the rest of the line.
     */
    private static void callSoulSdk(String name, String rest) throws Exception {
        List<Method> methods = new ArrayList<>(Arrays.asList(SoulSdk.class.getMethods()));
        methods.addAll(Arrays.asList(RemoteConfig.class.getMethods()));
        for (Method method : methods) {
            if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers())) continue;
            Class<?>[] types = method.getParameterTypes();
            String[] words = types.length == 0 ? new String[0] : rest.split(rest.contains("|") ? "\\s*\\|\\s*" : "\\s+", types.length);
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String word = i < words.length ? words[i] : "";
                args[i] = types[i] == int.class ? Integer.parseInt(word) : types[i] == boolean.class ? Boolean.parseBoolean(word) : word;
            }
            Object result = method.invoke(null, args);
            if (method.getReturnType() != void.class) System.out.println("  = " + result);
            return;
        }
        throw new IllegalArgumentException("SoulSdk has no method " + name);
    }

    /** Touches the first link of the view's texts where it is drawn; true once one is touched. */
    private static boolean tapFirstLink(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapFirstLink(((ViewGroup) view).getChildAt(i))) return true;
            }
        } else if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            TextView textView = (TextView) view;
            Spanned text = (Spanned) textView.getText();
            ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
            if (links.length == 0) return false;
            Layout layout = textView.getLayout();
            int start = text.getSpanStart(links[0]);
            int line = layout.getLineForOffset(start);
            float x = textView.getTotalPaddingLeft() + layout.getPrimaryHorizontal(start) + 2;
            float y = textView.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
            long now = SystemClock.uptimeMillis();
            textView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            textView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            return true;
        }
        return false;
    }

    /** The visible buttons under a view, with the width each was laid out at and the lines its label takes. */
    private static String buttons(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(buttons(((ViewGroup) view).getChildAt(i)));
        } else if (view instanceof Button && view.getVisibility() == View.VISIBLE) {
            out.append(String.format(" %s %dpx %d line(s);", view.getResources().getResourceEntryName(view.getId()),
                    view.getWidth(), ((Button) view).getLineCount()));
        }
        return out.toString();
    }

    /** Starts an opened screen of the app, as Android would, and prints what its WebView loads. */
    private void openScreen(Intent intent) throws Exception {
        ResolveInfo screen = activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (screen == null || !screen.activityInfo.packageName.equals(activity.getPackageName())) return;
        Activity shown = Robolectric.buildActivity(Class.forName(screen.activityInfo.name).asSubclass(Activity.class), intent)
                .setup().get();
        View content = ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        if (!(content instanceof WebView)) return;
        ShadowWebView web = shadowOf((WebView) content);
        System.out.println("  screen " + screen.activityInfo.name + " loads " + (web.getLastLoadedUrl() != null
                ? web.getLastLoadedUrl() : web.getLastLoadDataWithBaseURL().data));
    }

    /** Prints what the run shows beside the game's events: logs, toasts, dialogs, notifications, opened screens. */
    private void report() throws Exception {
        for (ShadowLog.LogItem item : ShadowLog.getLogs().subList(logsSeen, ShadowLog.getLogs().size())) {
            if (item.type >= Log.INFO && !item.tag.equals("Cocos2dxJsBridge")) {
                System.out.println("  log " + item.tag + ": " + item.msg);
            }
        }
        logsSeen = ShadowLog.getLogs().size();
        if (ShadowToast.shownToastCount() != toastsSeen) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        toastsSeen = ShadowToast.shownToastCount();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = dialog == null ? null : dialog + (dialog.isShowing()
                ? " showing, " + dialog.getWindow().getDecorView().getWidth() + "px wide; buttons:" + buttons(dialog.getWindow().getDecorView())
                : " closed");
        if (shown != null && !shown.equals(dialogSeen)) System.out.println("  front dialog: " + shown);
        dialogSeen = shown;
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        int count = shadowOf(notifications).getAllNotifications().size();
        if (count != notificationsSeen) System.out.println("  notifications shown: " + count);
        notificationsSeen = count;
        for (Intent intent; (intent = shadowOf((Activity) activity).getNextStartedActivity()) != null; ) {
            System.out.println("  opened: " + intent);
            openScreen(intent);
        }
    }
}
