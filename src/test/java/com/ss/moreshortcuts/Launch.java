/*
 * Boots one activity of the app under Robolectric and reports what it shows. First the package is
 * made to look newly installed, and the write-settings app op is set back to its default. The
 * intent, either the launcher's or an explicit component with integer extras, is resolved to a
 * concrete class, which is loaded by name and taken through its lifecycle. After the main looper
 * is drained, the showing dialog (or else the activity's window) is both walked for text by
 * printTexts and rendered into a bitmap.
 */
package com.ss.moreshortcuts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of a start: `mvn -q test -Dtest=Launch` starts what a launcher would (MainActivity),
 * or a shortcut's component with its extras (-Dcomponent=.CommandActivity -Dcommand=5 [-Dto=50]).
 * Prints the texts on screen, the last toast and each activity that the app started, and writes
 * target/launch.png of the top window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        // The package name is used to set the install time and the app op, and to keep intent
        // resolution inside this app.
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Installed just now, as on a device the first time the app is started.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).firstInstallTime = System.currentTimeMillis();
        // As on a device, write-settings access is left to the user to grant (the app op's default mode).
        shadowOf((AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), pkg, AppOpsManager.MODE_DEFAULT);

        // With no component property given, the empty default selects the launcher path.
        String component = System.getProperty("component", "");
        Intent intent;
        if (component.isEmpty()) {
            // setPackage keeps resolution away from launcher activities that belong to other
            // packages.
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        } else {
            // createRelative appends a name that starts with a dot to the package, so
            // ".CommandActivity" becomes com.ss.moreshortcuts.CommandActivity.
            intent = new Intent().setComponent(ComponentName.createRelative(pkg, component));
            // Extras are added only when their property is set; a non-numeric value makes parseInt
            // throw and the run fail.
            if (System.getProperty("command") != null) intent.putExtra("command", Integer.parseInt(System.getProperty("command")));
            if (System.getProperty("to") != null) intent.putExtra("to", Integer.parseInt(System.getProperty("to")));
        }
        // If nothing in the manifest matches, resolveActivity returns null and this dereference
        // fails the run.
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // Making the intent explicit gives the activity the same concrete component that a real
        // start would.
        intent.setClassName(pkg, name);
        // asSubclass throws if the resolved class is not an Activity; setup() runs create, start,
        // resume and makes the window visible.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        // Runs work posted during startup, such as dialogs shown from a posted runnable, before
        // anything is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        // The latest dialog may already be dismissed, so isShowing decides between its window and
        // the activity's.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View top = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        // The suffix marks an activity that called finish while starting, as a shortcut target
        // that only does its work may do.
        System.out.println("== " + name + (activity.isFinishing() ? " (finished)" : ""));
        printTexts(top);
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // Each getNextStartedActivity call removes one intent from the queue, so the loop prints
        // every start in order and stops at null.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            System.out.println(("started: " + (started.getAction() != null ? started.getAction() + " " : "")
                    + (started.getData() != null ? started.getData() + " " : "")
                    + (started.getComponent() != null ? started.getComponent().flattenToShortString() : "")).trim());

        // createBitmap rejects a width or height of zero, which a view that was never laid out
        // would have, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, top.getWidth()), Math.max(1, top.getHeight()), Bitmap.Config.ARGB_8888);
        top.draw(new Canvas(bitmap));
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first in draw order, skipping a non-visible view's whole subtree and
     * any empty text; EditTexts are TextViews, so typed values print too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }
}
