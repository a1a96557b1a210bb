/*
 * Starts MainActivity under Robolectric with one camera row already saved, then checks the label
 * and target activity of each of the three tabs. It opens the camera tab's Intent by hand and
 * polls until the saved camera is online. It then checks that the list row shows the camera's name
 * and online state, using texts to flatten the row's views into one string. Last, it presses back
 * in the list activity and expects the hosting MainActivity to finish.
 */
package com.zenvonia.CamCleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvonia.p2pComm.AppContextHolder;
import com.zenvonia.p2pComm.P2PCamDevice;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.tools.CamDbHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainActivityTest.SavedCamApp.class)
public class MainActivityTest {
    /** The app with one camera row saved before it starts. */
    public static class SavedCamApp extends AppContextHolder {
        @Override
        public void onCreate() {
            // The row is written before super.onCreate, so it is already in the database when the
            // app's own start-up runs.
            BeanCam cam = new BeanCam();
            cam.setUID("MAINTEST-000001-ABCDEF");
            cam.setName("Hall");
            CamDbHelper.getInstance(this).addCam(cam);
            super.onCreate();
        }
    }

    /**
     * Depth-first walk that returns each TextView's text followed by '|', in child order. A view
     * that is neither a TextView nor a ViewGroup adds nothing, because the loop condition fails at
     * once. A row holding TextViews "Hall" and "Online" gives "Hall|Online|".
     */
    static String texts(View v) {
        if (v instanceof TextView)
            return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    // Robolectric's TabHost only records the tabs, so the list tab's Intent is started here.
    @Test
    public void startShowsTabsAndSavedCameraOnline() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowTabHost tabs = shadowOf(main.getTabHost());
        StringBuilder tabText = new StringBuilder();
        for (String tag : new String[]{"cams", "records", "alarms"}) {
            ShadowTabHost.ShadowTabSpec tab = shadowOf(tabs.getSpecByTag(tag));
            // getShortClassName gives the class name relative to the package, which is why each
            // expected name starts with a dot.
            tabText.append(tab.getIndicatorLabel()).append('=')
                    .append(tab.getContentAsIntent().getComponent().getShortClassName()).append(' ');
        }
        assertEquals("Cameras=.CamListActivity Records=.CamRecordView Alarms=.CamAlarmView ", tabText.toString());

        Intent listIntent = shadowOf(tabs.getSpecByTag("cams")).getContentAsIntent();
        CamListActivity list = Robolectric.buildActivity(CamListActivity.class, listIntent).setup().get();
        P2PCamDevice cam = AppContextHolder.getInstance().getCams().get(0);
        // The online state can be set from another thread, so each round moves both the looper's
        // clock and real time by 20 ms. There are at most 250 rounds, about 5 s, and the loop ends
        // early once isOnline is true.
        for (int i = 0; i < 250 && !cam.isOnline(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // This runs whatever the status change posted to the main looper, so the adapter shows the
        // new state.
        shadowOf(Looper.getMainLooper()).idle();

        ListView camList = list.findViewById(R.id.lstFun);
        assertEquals(1, camList.getAdapter().getCount());
        String row = texts(camList.getAdapter().getView(0, null, camList));
        // The row text is the assertion message, so a failure shows what the row held.
        assertTrue(row, row.contains("Hall") && row.contains("Online"));

        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
