/*
 * Starts this app's launcher activity under Robolectric with native graphics, then checks that the
 * started screen shows text, draws to a non-empty PNG and, when it holds a DrawerLayout, shows
 * text in the opened drawer. The test resolves the activity class from the package manager, so it
 * follows whichever activity the manifest marks as launcher. Two recursive helpers walk the decor
 * view: findDrawer returns the first DrawerLayout, and collectTexts gathers visible text in tree
 * order. The main looper is idled after startup and after opening the drawer, so posted work runs
 * before views are read.
 */
package com.bratavio.taskagenda;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a launcher does: the manifest's launcher activity through onCreate, onStart
 * and onResume. Prints the texts of its visible views, saves its window as
 * target/main-screen.png, then opens its drawer, if it has one, and prints the drawer's texts
 * (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherActivityStartsAndDraws() throws Exception {
        // Setting the package limits matches to this app's activities; get(0) takes the first
        // match and throws when the manifest declares no launcher activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.bratavio.taskagenda");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        // asSubclass throws ClassCastException if the resolved class is not an Activity, and gives
        // buildActivity the typed class it needs.
        Class<? extends Activity> type =
                Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() drives the activity to its resumed, visible state; idling the main looper then
        // runs anything posted during startup before the view tree is read.
        Activity activity = Robolectric.buildActivity(type).setup().get();
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println(text);
        }
        // Fails when no shown TextView in the window has non-empty text.
        assertFalse(texts.isEmpty());

        // Width and height come from the layout pass; createBitmap throws when either is zero, so
        // this also fails if the window was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is resolved against the JVM's working directory, not the test class location.
        File png = new File(System.getProperty("user.dir"), "target/main-screen.png");
        // mkdirs creates the target folder when it is missing; without it, opening the stream
        // would throw.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window saved as " + png);
        assertTrue(png.length() > 0);

        DrawerLayout drawer = findDrawer(root);
        if (drawer != null) {
            // Passing false skips the animation, so after one idle the drawer is fully open.
            drawer.openDrawer(GravityCompat.START, false);
            ShadowLooper.idleMainLooper();
            List<String> drawerTexts = new ArrayList<>();
            for (int i = 0; i < drawer.getChildCount(); i++) {
                View child = drawer.getChildAt(i);
                // In a DrawerLayout the content child keeps gravity 0, while drawer panels carry a
                // start or end gravity, so only drawer panels are walked here.
                if (((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != 0) {
                    collectTexts(child, drawerTexts);
                }
            }
            System.out.println("Drawer, opened:");
            for (String text : drawerTexts) {
                System.out.println(text);
            }
            assertFalse(drawerTexts.isEmpty());
        }
    }

    /**
     * Searches depth-first, checking the view itself before its children, and returns the first
     * DrawerLayout met; null when none exists, which skips the drawer checks.
     */
    private static DrawerLayout findDrawer(View view) {
        if (view instanceof DrawerLayout) {
            return (DrawerLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                DrawerLayout drawer = findDrawer(group.getChildAt(i));
                if (drawer != null) {
                    return drawer;
                }
            }
        }
        return null;
    }

    /**
     * isShown is false when this view or any ancestor is not visible or not attached, so returning
     * here prunes the whole hidden subtree.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their text is collected as well.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
