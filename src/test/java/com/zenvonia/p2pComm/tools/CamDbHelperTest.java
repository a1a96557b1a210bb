package com.zenvonia.p2pComm.tools;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.bean.BeanMediaRec;
import com.zenvonia.p2pComm.bean.BeanSysCfg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CamDbHelperTest {
    private final CamDbHelper db = CamDbHelper.getInstance();

    private BeanMediaRec add(int type, String path, BeanCam cam) {
        BeanMediaRec rec = new BeanMediaRec();
        if (type == 1)
            rec.SetupNewImageSnapshotJPG(path, cam);
        else
            rec.SetupNewDownload(path, "/sd/" + path, cam);
        db.addMediaRec(rec);
        return rec;
    }

    private static String paths(Cursor c) {
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext())
            sb.append(BeanMediaRec.ReadMediaRecFromDB(c).getMediaPath()).append(' ');
        c.close();
        return sb.toString().trim();
    }

    @Test
    public void queriesByTypeCameraAndStatusAndDefaultsSettings() {
        BeanCam a = new BeanCam();
        BeanCam b = new BeanCam();
        db.addCam(a);
        db.addCam(b);
        add(1, "a1", a);
        add(2, "a2", a);
        add(1, "b1", b);
        BeanMediaRec done = add(2, "a3", a);
        done.setStatus(1);
        db.updateMediaRec(done);

        assertEquals("b1 a1", paths(db.queryMediaRecs(1, 0)));
        assertEquals("a1", paths(db.queryMediaRecs(1, a.getID())));
        assertEquals("a3 a2", paths(db.queryMediaRecs(2, a.getID())));
        assertEquals("a2", paths(db.queryMediaRecs(2, a.getID(), 0)));
        assertEquals("", paths(db.queryMediaRecs(2, b.getID(), 0)));

        BeanSysCfg cfg = db.getSysCfg("h264dec_type");
        assertEquals("H", cfg.m_strValue);
        cfg.m_strValue = "S";
        db.saveSysCfg(cfg);
        assertEquals("S", db.getSysCfg("h264dec_type").m_strValue);
    }
}
