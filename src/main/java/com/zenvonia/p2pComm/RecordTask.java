/*
 * createMediaRec builds the record with a path from the camera's record folder and the SD-card
 * file name. start makes the device play that file while recording into the path, and stop ends
 * both. The owner picks the task with matches and feeds it progress through updateStatus.
 */
package com.zenvonia.p2pComm;

import com.zenvonia.p2pComm.bean.BeanMediaRec;
import com.zenvonia.p2pComm.tools.CamDbHelper;
import com.zenvonia.p2pComm.tools.SnapshotPathHelper;

/**
 * Downloads a file of the camera's SD card into a media record: the device plays the file and
 * records it locally until its progress reports msgID 2.
 */
public class RecordTask
{
	private final P2PCamDevice device;
	private final BeanMediaRec mediaRec;

	public RecordTask(P2PCamDevice device, BeanMediaRec mediaRec)
	{
		this.device = device;
		this.mediaRec = mediaRec;
	}

	public static BeanMediaRec createMediaRec(P2PCamDevice device, P2PDataRecFileItem recFile)
	{
		BeanMediaRec mediaRec = new BeanMediaRec();
		String path = new SnapshotPathHelper(AppContextHolder.appContext).getRecordPath(device.getUid());
		mediaRec.SetupNewDownload(path, recFile.NamePath, device.getCam());
		return mediaRec;
	}

	/**
	 * A new record is saved to the database; one loaded from it is already there.
	 */
	public void start()
	{
		device.playRecFile(mediaRec.getFileName());
		device.startRecord(mediaRec.getMediaPath());
		// An id of 0 means the record isn't in the database yet; addMediaRec writes the new row id
		// back, so a later update finds the row.
		if( mediaRec.getID() == 0 )
			CamDbHelper.getInstance().addMediaRec(mediaRec);
	}

	public void stop()
	{
		device.stopRecFilePlay();
		device.stopRecord();
	}

	public boolean matches(String fileName)
	{
		return mediaRec.getFileName().equals(fileName);
	}

	public void updateStatus(String fileName, int msgID, int fileSize, int fileLen)
	{
		// Only msgID 2 acts: recording stops and the record is saved as done (status 1). Other
		// IDs, and the size and length values, are ignored.
		if( msgID == 2 ) {
			device.stopRecord();
			mediaRec.setStatus(1);
			CamDbHelper.getInstance().updateMediaRec(mediaRec);
		}
	}
}
