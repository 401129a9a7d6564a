/*
 * Launches the app's main activity through LaunchTest.launch() and prints its class name, then
 * prints each tab of the tab layout and marks the selected one. After draining the main looper, it
 * walks the window's view tree depth-first and prints the title of the first visible
 * QMUITopBarLayout it finds.
 */
package com.zaldenex.music.kthree;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: runs the app under Robolectric from its launcher and prints the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity main = LaunchTest.launch();
        System.out.println("Screen: " + main.getClass().getSimpleName());
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("  tab " + (i + 1) + ": " + tabs.getTabAt(i).getText() + (tabs.getSelectedTabPosition() == i ? "  (selected)" : ""));
        }
        // Draining the main looper first lets posted work run, so the selected page's views are
        // attached before the tree is searched; without it the page's top bar may not be found
        // yet.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("  page top bar: " + topBarTitle(main.getWindow().getDecorView()));
    }

    /** The title of the first shown QMUITopBarLayout below the view. */
    private static CharSequence topBarTitle(View view) {
        // isShown() is true only when this view and all its ancestors are visible, so top bars on
        // hidden pages are skipped.
        if (view instanceof QMUITopBarLayout && view.isShown()) {
            return ((QMUITopBarLayout) view).getTopBar().getTitleView().getText();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CharSequence title = topBarTitle(((ViewGroup) view).getChildAt(i));
                // Children are searched in index order and the first non-null title wins; a tree
                // with no shown top bar yields null, which prints as "null".
                if (title != null) return title;
            }
        }
        return null;
    }
}
