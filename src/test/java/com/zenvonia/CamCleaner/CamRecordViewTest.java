/*
 * Tests the recordings tab CamRecordView against records written straight to the database. start
 * registers a camera named Porch, creates an empty recording file with its media record, and
 * builds the tab, keeping the bean, the path and the controller in fields for the test. menu opens
 * the long-click dialog on the first row and picks an item by index, which covers delete and open.
 * The tests check that the list reloads when the tab resumes, that delete removes both row and
 * file, that tap and menu open the player with the recording's cover, that a missing file opens
 * nothing, and that the camera filter changes the list and label.
 */
package com.zenvonia.CamCleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvonia.p2pComm.AppContextHolder;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.bean.BeanMediaRec;
import com.zenvonia.p2pComm.tools.CamDbHelper;
import com.zenvonia.p2pComm.tools.SnapshotPathHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CamRecordViewTest {
    /**
     * Filled by start, so it is only valid in tests that call it.
     */
    private BeanCam cam;
    private String path;
    private ActivityController<CamRecordView> tab;

    /** A camera with one recording file and its record, as the live view saves them. */
    private static String addRecord(BeanCam bean) throws Exception {
        String file = new SnapshotPathHelper(AppContextHolder.appContext).getRecordPath(bean.getUID());
        // An empty file is enough for the tab, which only needs the file to exist.
        new File(file).createNewFile();
        BeanMediaRec rec = new BeanMediaRec();
        // SetupNewRecordAsf fills the record from the file path and the camera, the same way the
        // live screen saves one.
        rec.SetupNewRecordAsf(file, bean);
        CamDbHelper.getInstance().addMediaRec(rec);
        return file;
    }

    private static BeanCam addCam(String uid, String name) {
        BeanCam bean = new BeanCam();
        bean.setUID(uid);
        bean.setName(name);
        AppContextHolder.getInstance().addCam(bean);
        return bean;
    }

    private CamRecordView start() throws Exception {
        cam = addCam("RECTEST-000001-ABCDEF", "Porch");
        path = addRecord(cam);
        // No intent: the tab lists records on its own.
        tab = Robolectric.buildActivity(CamRecordView.class).setup();
        return tab.get();
    }

    private static ListView list(CamRecordView view) {
        return view.findViewById(R.id.lstRecordRecList);
    }

    private static void menu(ListView list, int item) {
        // The first row is always the one acted on; the view argument is null.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void listsLocalMediaRecordsEachTimeShown() throws Exception {
        ListView list = list(start());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(path, ((BeanMediaRec) list.getAdapter().getItem(0)).getMediaPath());
        addRecord(cam);
        tab.pause().resume(); // its tab is shown again
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void deleteRemovesRecordAndFile() throws Exception {
        ListView list = list(start());
        menu(list, 0);
        assertEquals(0, list.getAdapter().getCount());
        // Camera id 0 is the same id the tab treats as all cameras, so no record is left for any
        // camera.
        assertEquals(0, CamDbHelper.getInstance().queryMediaRecs(1, 0).getCount());
        assertFalse(new File(path).exists());
    }

    @Test
    public void tapAndMenuOpenPlayerShowingRecordingCover() throws Exception {
        CamRecordView view = start();
        Bitmap cover = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        // The cover is looked up as the recording path with ".jpg" added.
        try (FileOutputStream out = new FileOutputStream(path + ".jpg")) {
            cover.compress(Bitmap.CompressFormat.JPEG, 90, out); // as the live screen saves it
        }
        list(view).performItemClick(null, 0, 0);
        Intent it = shadowOf(view).getNextStartedActivity();
        assertEquals(path, it.getStringExtra("file"));
        AsfPlayerActivity player = Robolectric.buildActivity(AsfPlayerActivity.class, it).setup().get();
        ImageView picture = (ImageView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        // A width of 8 shows the player drew the 8 by 6 cover and not some other picture.
        assertEquals(8, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        // Menu item 1 opens the same player as a tap.
        menu(list(view), 1);
        assertEquals(path, shadowOf(view).getNextStartedActivity().getStringExtra("file"));
    }

    @Test
    public void tapOnRecordWithoutFileOpensNothing() throws Exception {
        CamRecordView view = start();
        // With the file gone, a tap starts no activity.
        new File(path).delete();
        list(view).performItemClick(null, 0, 0);
        assertNull(shadowOf(view).getNextStartedActivity());
    }

    @Test
    public void camIdChangeShowsOneCameraByName() throws Exception {
        CamRecordView view = start();
        addRecord(addCam("RECTEST-000002-ABCDEF", "Garden"));
        TextView label = view.findViewById(R.id.lbSehCamera);
        // Id 0 lists records from both cameras under the all-cameras label.
        view.onCamIdChanged(0, "");
        assertEquals(2, list(view).getAdapter().getCount());
        assertEquals(view.getString(R.string.str_AllCam), label.getText().toString());
        // Choosing Porch and then passing -1 leaves the Porch filter in place: one record and the
        // name label.
        view.onCamIdChanged(cam.getID(), "");
        view.onCamIdChanged(-1, "");
        assertEquals(1, list(view).getAdapter().getCount());
        assertEquals("Porch", label.getText().toString());
    }
}
