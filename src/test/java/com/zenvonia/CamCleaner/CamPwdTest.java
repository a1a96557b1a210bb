/*
 * Tests the password change flow using CamListTest's helpers to add a camera, start the list and
 * wait. Tapping a camera that still has the default password brings up a dialog: the negative
 * button goes on to the live screen, the positive one opens CAmCfgSetAccPwdActivity. That screen
 * rejects a wrong current password and keeps itself open; a correct one saves the new password to
 * both the bean and the database. A second test shows that when the device refuses the change, the
 * screen stays open and the bean keeps its old password.
 */
package com.zenvonia.CamCleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvonia.p2pComm.P2PCamDevice;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.tools.CamDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CamPwdTest {
    /**
     * Both fields are filled before OK is pressed, so the click reads the new values.
     */
    static void submit(CAmCfgSetAccPwdActivity a, String oldPwd, String newPwd) {
        ((EditText) a.findViewById(R.id.edOldPwd)).setText(oldPwd);
        ((EditText) a.findViewById(R.id.edNewPwd)).setText(newPwd);
        a.findViewById(R.id.btnPwdOK).performClick();
    }

    static void press(int button) {
        // idle runs the work the button posts, such as starting the next activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        CamListTest.idle();
    }

    @Test
    public void defaultPasswordPromptsChange() throws Exception {
        P2PCamDevice cam = CamListTest.addCam("PWDTEST-000001-ABCDEF", BeanCam.DEFAULT_PWD);
        CamListActivity list = CamListTest.start();
        CamListTest.waitFor(cam::isOnline);
        ListView lv = CamListTest.list(list);
        lv.performItemClick(null, 0, 0);
        // Declining the prompt still goes on to the live screen.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(CamLiveActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        lv.performItemClick(null, 0, 0);
        press(AlertDialog.BUTTON_POSITIVE);
        CAmCfgSetAccPwdActivity pwd = Robolectric.buildActivity(CAmCfgSetAccPwdActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();

        // A current password that does not match is refused with the screen left open.
        submit(pwd, "123456", "secret7");
        assertEquals(pwd.getString(R.string.str_PwdWrongOld), ShadowToast.getTextOfLatestToast());
        assertFalse(pwd.isFinishing());
        submit(pwd, BeanCam.DEFAULT_PWD, "secret7");
        assertTrue(pwd.isFinishing());
        assertEquals("secret7", cam.getCam().getPwd());
        // The stored row is checked as well as the bean in memory.
        assertEquals("secret7", CamDbHelper.getInstance().getAllCams().get(0).getPwd());
    }

    @Test
    public void deviceRefusalKeepsScreen() throws Exception {
        // The camera comes online with devpw1, and the property is cleared again once it has.
        System.setProperty("nvc.stub.password", "devpw1");
        P2PCamDevice cam = CamListTest.addCam("PWDTEST-000002-ABCDEF", "devpw1");
        CamListTest.waitFor(cam::isOnline);
        System.clearProperty("nvc.stub.password");
        // a stale current password passes the screen's own check but not the device's
        Intent it = new Intent().putExtra("cam", cam.getCam()).putExtra("curr_pwd", "oldpw9");
        CAmCfgSetAccPwdActivity pwd = Robolectric.buildActivity(CAmCfgSetAccPwdActivity.class, it).setup().get();
        submit(pwd, "oldpw9", "secret7");
        // The device's refusal shows str_PwdNotSet, keeps the screen open and leaves the bean's
        // password as it was.
        assertEquals(pwd.getString(R.string.str_PwdNotSet), ShadowToast.getTextOfLatestToast());
        assertFalse(pwd.isFinishing());
        assertEquals("devpw1", cam.getCam().getPwd());
    }
}
