/*
 * Drives the app from a terminal inside Robolectric. main runs Session through JUnit; Session.run
 * launches SplashScreen in an AppHost, then loops reading one command per line from standard
 * input. act turns each command into a view, menu, dialog or device action on the screen in front.
 * After every command, show prints that screen's visible views, its menu, the newest toast and any
 * open dialog. dialogSeen, set by show, lets the next command find views inside the dialog that
 * was just printed.
 */
package com.vellania.facehub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Starts the app as its user would: SplashScreen, the launcher, on a phone that Robolectric hosts
 * (AppHost), against the server at CCommon.serverAddress (the stand-in, stubs/, on localhost:8080).
 * It prints each screen that opens with what it shows, and takes the user's actions, one a line
 * (type "help").
 */
public class AppConsole {
    /**
     * String.join puts each row of the help text on its own line, two commands per row.
     */
    static final String HELP = String.join("\n",
            "type <id> <text>      types into a field        click <id|text>   clicks a button or view",
            "item <list id> <row>  taps a row (from 0)       menu <item id>    opens an item of the screen's menu",
            "dialog <button>       presses a dialog button   dialogtype <text> types into the dialog's field",
            "pick <row>            picks a row of the dialog date <y> <m> <d>  sets the date picker and presses OK",
            "spinner <id> <row>    chooses a drop-down entry swipe <id>        pulls a list down to refresh",
            "tag <hex>             holds an NFC tag to it    frame <#rrggbb>   the camera sees that colour",
            "back                  the back key              network on|off    the phone's network",
            "show                  prints the screen again   restart           starts the app again, data kept",
            "quit");

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        // The exit code is 0 only when the session ran without a failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Robolectric's runner supplies the Android framework, so run executes as a single test.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        AppHost host;
        /**
         * Toast count at the last show; only a toast newer than that is printed.
         */
        int toastsSeen = 0;
        /**
         * The dialog printed by the last show, or null; view() searches it when a name is not
         * found on the screen.
         */
        Dialog dialogSeen;

        @Test
        public void run() throws Exception {
            host = new AppHost();
            host.log = System.out::println;
            System.out.println("Server: " + com.vellania.facehub.util.CCommon.serverAddress + "   Phone ID: " + AppHost.PHONE_ID);
            host.launch(SplashScreen.class);
            show();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            // Ends at end of input, when readLine gives null, or on "quit".
            for (String line; (line = prompt(in)) != null && !line.trim().equals("quit"); ) {
                if (line.trim().isEmpty()) continue;
                try {
                    act(line.trim().split("\\s+", 2));
                } catch (RuntimeException e) {
                    System.out.println("! " + e);
                }
                // A null current activity means the last screen finished, so the loop stops
                // instead of printing.
                if (host.current() == null) {
                    System.out.println("The app has closed.");
                    return;
                }
                show();
            }
        }

        static String prompt(BufferedReader in) throws java.io.IOException {
            System.out.print("> ");
            System.out.flush();
            return in.readLine();
        }

        void act(String[] cmd) throws Exception {
            String arg = cmd.length > 1 ? cmd[1] : "";
            // "type txtUserName a b" splits into cmd ["type", "txtUserName a b"] and args
            // ["txtUserName", "a b"], so typed text may contain spaces.
            String[] args = arg.split("\\s+", 2);
            Activity screen = host.current();
            switch (cmd[0]) {
                case "help": System.out.println(HELP); return;
                case "show": dialogSeen = null; return;
                case "type": ((TextView) view(args[0])).setText(args.length > 1 ? args[1] : ""); return;
                case "click":
                    View v = view(arg);
                    // Refuses a click on a disabled view rather than performing it.
                    if (!v.isEnabled()) throw new IllegalStateException(arg + " is disabled");
                    v.performClick();
                    break;
                case "item":
                    AdapterView<?> list = (AdapterView<?>) view(args[0]);
                    int row = Integer.parseInt(args[1]);
                    // The row passed is a freshly built view from the adapter, with its position
                    // and id, as a tap on that row would supply.
                    list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
                    break;
                case "menu": shadowOf(screen).clickMenuItem(id(arg)); break;
                // Finds the dialog's button by its exact text.
                case "dialog": withText(dialog().getWindow().getDecorView(), arg).performClick(); break;
                case "dialogtype": find(dialog().getWindow().getDecorView(), EditText.class).setText(arg); return;
                // Taps an entry of an AlertDialog's list by position, passing null for the row
                // view.
                case "pick": ((android.app.AlertDialog) dialog()).getListView().performItemClick(null, Integer.parseInt(arg), 0); break;
                case "date":
                    String[] ymd = arg.split("\\s+");
                    DatePickerDialog picker = (DatePickerDialog) dialog();
                    // DatePicker months count from 0, so a typed month 3 is passed as 2.
                    picker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
                    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    break;
                case "spinner": ((Spinner) view(args[0])).setSelection(Integer.parseInt(args[1])); break;
                case "swipe": host.pullToRefresh(id(arg)); return;
                case "tag": host.tapTag(hex(arg)); return;
                case "frame":
                    Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
                    frame.eraseColor(Color.parseColor(arg));
                    host.cameraSees(frame);
                    return;
                case "back":   // as on a phone, Back closes a dialog in front before the screen
                    Dialog shown = ShadowDialog.getLatestDialog();
                    if (shown != null && shown.isShowing()) shown.cancel();
                    else screen.onBackPressed();
                    break;
                case "restart": host.launch(SplashScreen.class); return;
                case "network": host.setNetwork(arg.equals("on")); return;
                default: System.out.println("? " + cmd[0] + "  (help lists the actions)"); return;
            }
            // Only commands that end in break reach settle; those that return, such as type, tag
            // and network, skip it.
            host.settle();
        }

        Dialog dialog() {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Throws both when the newest dialog has been closed and when no dialog was ever
            // shown.
            if (dialog == null || !dialog.isShowing()) throw new IllegalStateException("no dialog in front");
            return dialog;
        }

        /** The view with that id, or else the one showing that text, on the screen or its dialog. */
        View view(String name) {
            Context app = RuntimeEnvironment.getApplication();
            // getIdentifier gives 0 for a name that is not an id, which switches the search to
            // visible text.
            int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
            View v = id != 0 ? host.current().findViewById(id) : withText(host.current().findViewById(android.R.id.content), name);
            if (v == null && dialogSeen != null)
                v = id != 0 ? dialogSeen.findViewById(id) : withText(dialogSeen.getWindow().getDecorView(), name);
            if (v == null) throw new IllegalArgumentException("no view " + name + " on this screen");
            return v;
        }

        static int id(String name) {
            Context app = RuntimeEnvironment.getApplication();
            int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
            if (id == 0) throw new IllegalArgumentException("unknown id " + name);
            return id;
        }

        /**
         * Depth-first search returning the first view whose whole text equals the string; partial
         * matches do not count.
         */
        static View withText(View root, String text) {
            if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
            if (root instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    View found = withText(((ViewGroup) root).getChildAt(i), text);
                    if (found != null) return found;
                }
            return null;
        }

        static byte[] hex(String text) {
            byte[] bytes = new byte[text.length() / 2];
            for (int i = 0; i < bytes.length; i++)
                bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
            return bytes;
        }

        /**
         * Depth-first search for the first view of the given class, such as the dialog's EditText.
         */
        static <T extends View> T find(View root, Class<T> type) {
            if (type.isInstance(root)) return type.cast(root);
            if (root instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    T found = find(((ViewGroup) root).getChildAt(i), type);
                    if (found != null) return found;
                }
            return null;
        }

        /** Prints the screen in front, a dialog over it and the toasts shown since the last action. */
        void show() {
            Activity screen = host.current();
            System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
            print(screen.findViewById(android.R.id.content), "  ");
            // A PopupMenu supplies an empty Menu for onCreateOptionsMenu to fill, so the screen's
            // items print without the menu being opened.
            Menu menu = new PopupMenu(screen, screen.getWindow().getDecorView()).getMenu();
            screen.onCreateOptionsMenu(menu);
            for (int i = 0; i < menu.size(); i++)
                System.out.println("  menu " + screen.getResources().getResourceEntryName(menu.getItem(i).getItemId()) + ": " + menu.getItem(i).getTitle());
            // Compares counts, so of several toasts shown during one action only the latest is
            // printed.
            if (ShadowToast.shownToastCount() > toastsSeen)
                System.out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
            toastsSeen = ShadowToast.shownToastCount();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                dialogSeen = dialog;
                System.out.println("  [dialog]");
                print(dialog.getWindow().getDecorView(), "    ");
            } else {
                dialogSeen = null;
            }
        }

        static void print(View v, String indent) {
            // An invisible or gone view hides its whole subtree, so nothing below it prints.
            if (v.getVisibility() != View.VISIBLE) return;
            // Only ids whose top byte is 0x7f, the app's own resource package, get a name;
            // framework and generated ids print none.
            String name = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
            String state = v.isEnabled() ? "" : " (disabled)";
            if (v instanceof CompoundButton)
                System.out.println(indent + name + " [" + (((CompoundButton) v).isChecked() ? "x" : " ") + "] " + ((TextView) v).getText() + state);
            else if (v instanceof Button)
                System.out.println(indent + name + " [" + ((Button) v).getText() + "]" + state);
            else if (v instanceof EditText)
                System.out.println(indent + name + " <" + ((EditText) v).getText() + "> " + (((EditText) v).getHint() == null ? "" : ((EditText) v).getHint()) + state);
            else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
                System.out.println(indent + (name.isEmpty() ? "" : name + ": ") + ((TextView) v).getText());
            else if (v instanceof ImageView && v.isClickable())
                System.out.println(indent + name + " [" + v.getContentDescription() + "]" + state);
            else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
                // The resource the drawable was created from; 0, as for a bitmap, prints as
                // "picture".
                int image = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
                System.out.println(indent + (name.isEmpty() ? "" : name + ": ") + "(" + (image > 0 ? v.getResources().getResourceEntryName(image) : "picture") + ")");
            }
            else if (v instanceof Spinner)
                System.out.println(indent + name + " {" + ((Spinner) v).getSelectedItem() + "}");
            // Rows come from the adapter rather than from child views, so each is built with
            // getView and printed under its index; a Spinner prints only its selected entry above.
            if (v instanceof AdapterView && !(v instanceof Spinner)) {
                Adapter adapter = ((AdapterView<?>) v).getAdapter();
                System.out.println(indent + name + ": " + (adapter == null ? 0 : adapter.getCount()) + " rows");
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    System.out.println(indent + "  " + i + ":");
                    print(adapter.getView(i, null, (ViewGroup) v), indent + "    ");
                }
            } else if (v instanceof ViewGroup) {
                // Any other container prints its children at the same indent.
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                    print(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
