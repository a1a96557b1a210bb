/*
 * Cameras from the property are added through AppContextHolder before MainActivity is built, so
 * the list tab opens with them already present. The camera tab's Intent is then started by hand as
 * its own activity, and the run waits until every camera is online. It asserts nothing; it only
 * prints the tab labels and the camera tab's text.
 */
package com.zenvonia.CamCleaner;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenvonia.p2pComm.AppContextHolder;
import com.zenvonia.p2pComm.bean.BeanCam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not part of the test run): starts MainActivity under Robolectric,
 * adds the cameras named in -Dstart.cams (comma-separated UIDs) and prints what the camera tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Without the property, split yields one empty string. The isEmpty check skips it, and
        // empty items from doubled commas are skipped the same way.
        for (String uid : System.getProperty("start.cams", "").split(",")) {
            if (!uid.isEmpty()) {
                BeanCam cam = new BeanCam();
                cam.setUID(uid);
                cam.setName(uid);
                AppContextHolder.getInstance().addCam(cam);
            }
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent listIntent = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("cams")).getContentAsIntent();
        CamListActivity list = Robolectric.buildActivity(CamListActivity.class, listIntent).setup().get();
        // With no cameras, allMatch is true at once, so the wait ends immediately.
        CamListTest.waitFor(() -> AppContextHolder.getInstance().getCams().stream().allMatch(c -> c.isOnline()));
        StringBuilder tabs = new StringBuilder("Tabs: ");
        for (String tag : new String[]{"cams", "records", "alarms"}) {
            tabs.append(shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getIndicatorLabel()).append('|');
        }
        System.out.println(tabs);
        // The decor view holds the whole window, so every TextView text in the list activity is
        // printed, each followed by '|'.
        System.out.println("Camera tab: " + MainActivityTest.texts(list.getWindow().getDecorView()));
    }
}
