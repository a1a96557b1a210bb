/*
 * Adds two cameras, one with BeanCam's default password and one with "12345". It advances the main
 * looper and real time together until the first is online and the second's last error is 4, then
 * checks each one's status text. Error 4 is the code this test expects to read as "Wrong
 * password".
 */
package com.zenvonia.p2pComm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenvonia.p2pComm.bean.BeanCam;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusTextTest {
    private static P2PCamDevice addCam(String uid, String pwd) {
        BeanCam bean = new BeanCam();
        bean.setUID(uid);
        bean.setPwd(pwd);
        AppContextHolder app = AppContextHolder.getInstance();
        return app.getCam(app.addCam(bean));
    }

    @Test
    public void wrongPasswordShowsErrorRightOneStatus() throws Exception {
        P2PCamDevice right = addCam("STATUS-000001-AAAAAA", BeanCam.DEFAULT_PWD);
        P2PCamDevice wrong = addCam("STATUS-000002-BBBBBB", "12345");
        // Each of up to 250 rounds moves looper time and real time by 20 ms, so both the
        // off-thread status changes and their posts to the main looper get to run; about 5 s at
        // most.
        for (int i = 0; i < 250 && !(right.isOnline() && wrong.getLastError() == 4); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals("Online", right.getStatusText());
        assertEquals("Wrong password", wrong.getStatusText());
    }
}
