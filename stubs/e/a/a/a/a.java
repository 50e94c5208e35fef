package e.a.a.a;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the app-update checker that the app calls as e.a.a.a.a, outside code that asks an
 * app store, which no registry here serves. No store is reachable, so every check finds no update.
 */
public class a {

    private final Context context;
    private boolean cancelable;
    private String dismissText;
    private boolean showNoUpdate;
    private String noUpdateTitle;
    private String noUpdateMessage;

    public a(Context context) {
        this.context = context;
    }

    /** Text of the update-available dialog, which never shows here. */
    public void d(String text) {
    }

    /** Whether the dialog can be cancelled. */
    public void a(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /** Do-not-show-again button of the update-available dialog, which never shows here. */
    public void b(String text) {
    }

    /** Update button of the update-available dialog, which never shows here. */
    public void c(String text) {
    }

    /** Text of the button that dismisses the dialog. */
    public void a(String text) {
        dismissText = text;
    }

    /** Whether to tell when no update is found. */
    public void b(boolean show) {
        showNoUpdate = show;
    }

    /** Title of the no-update dialog. */
    public void f(String title) {
        noUpdateTitle = title;
    }

    /** Message of the no-update dialog. */
    public void e(String message) {
        noUpdateMessage = message;
    }

    /** Runs the check, which finds no update: shows the no-update dialog if asked to. */
    public void a() {
        if (showNoUpdate) {
            new AlertDialog.Builder(context)
                    .setTitle(noUpdateTitle)
                    .setMessage(noUpdateMessage)
                    .setPositiveButton(dismissText, null)
                    .setCancelable(cancelable)
                    .show();
        }
    }
}
