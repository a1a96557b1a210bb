/*
 * Acts on the record the records view selected last, reading the view's mode, adapter and selected
 * position when the click happens. Remote files are handled through the camera device, and local
 * records through the database and the file system.
 */
package com.zenvonia.CamCleaner;

import android.content.DialogInterface;
import android.content.Intent;

import com.zenvonia.p2pComm.AppContextHolder;
import com.zenvonia.p2pComm.P2PCamDevice;
import com.zenvonia.p2pComm.P2PDataRecFileItem;
import com.zenvonia.p2pComm.bean.BeanMediaRec;
import com.zenvonia.p2pComm.tools.CamDbHelper;

import java.io.File;

/**
 * Remote files (mode 1): 0 delete, 1 download. Local records: 0 delete record and file, 1 open.
 */
class RecordMenuClickListener implements DialogInterface.OnClickListener {
    RecordMenuClickListener(CamRecordView camRecordView) {
        this.view = camRecordView;
    }

    final CamRecordView view;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.view.mode == 1) {
            FileRecAdapter files = this.view.fileAdapter;
            P2PDataRecFileItem recFile = (P2PDataRecFileItem) files.getItem(this.view.selectedPos);
            // The camera is looked up again by id, so the action reaches the device the manager
            // holds now.
            P2PCamDevice cam = AppContextHolder.getInstance().getCam(files.getCamId());
            if (which == 0)
                cam.deleteRecFile(recFile.NamePath);
            else
                cam.startRecordTask(recFile);
            return;
        }
        BeanMediaRec record = this.view.getSelectedMedia();
        if (which == 0) {
            // The database row is deleted first, then the file, and refreshView then rebuilds the
            // list without it. The boolean result of File.delete is ignored.
            CamDbHelper.getInstance(this.view).deleteMediaRec(record.getID());
            new File(record.getMediaPath()).delete();
            this.view.refreshView();
        } else {
            Intent it = new Intent(this.view, AsfPlayerActivity.class);
            it.putExtra("file", record.getMediaPath());
            this.view.startActivity(it);
        }
    }
}
