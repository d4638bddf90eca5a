package com.ss.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * An example, not a test: `mvn -q test -Dtest=KitExample` uses the kit as another app would. It opens
 * a PopupMenu in a plain Activity, taps a row and prints the reported position, drags an HTuner and
 * prints the position its listener got, and writes target/kit-example.png of the open menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KitExample {
    @Test
    public void example() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        HTuner tuner = new HTuner(activity);
        tuner.setOnPositionChangeListener((t, position) -> System.out.println("tuner: " + position));
        activity.setContentView(tuner, new ViewGroup.LayoutParams(500, 200));

        PopupMenu.open(activity, activity, null, "Kit example", null, new CharSequence[] { "One", "Two", "Three" },
                PopupMenu.COLOR_FILTER_NONE, (parent, view, position, id) -> System.out.println("menu: " + position));
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        View menu = windows.get(windows.size() - 1);
        Bitmap bitmap = Bitmap.createBitmap(menu.getWidth(), menu.getHeight(), Bitmap.Config.ARGB_8888);
        menu.draw(new Canvas(bitmap));
        File png = new File("target/kit-example.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("menu picture: " + png.getAbsolutePath());

        ListView list = menu.findViewById(R.id.listMenu);
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the menu reports once it has closed

        for (int[] move : new int[][] { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_UP, 400 } })
            tuner.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], move[1], 190, 0));
    }
}
