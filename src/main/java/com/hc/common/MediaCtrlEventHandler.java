/*
 * Handles media-related UI actions. It plays a recording stored at a fixed path, opens the
 * add-remote-device screen, and passes selected files to other components through a sticky
 * EventBus event.
 */
package com.hc.common;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentManager;

import com.hc.activity.ri.AddRemoteDeviceActivity;
import com.hc.domain.MediaFileInfo;
import com.hc.event.LocalFileListEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public class MediaCtrlEventHandler {

	private Context _context;
	/**
	 * Absolute path of the recording that playRecord plays.
	 */
	private static final String file = "/sdcard/data/files/myrecord.3gp";
	private MediaPlayer _audioPlayer;
	
	public MediaCtrlEventHandler(Context context) {
		_context = context;
	}

	/**
	 * Each call releases the previous player and creates a new one.
	 */
	public void playRecord() {
		if (_audioPlayer != null) {
			_audioPlayer.release();
		}
		_audioPlayer = new MediaPlayer();
		try {

			File audioFile = new File(file);			
			_audioPlayer.setDataSource(audioFile.getAbsolutePath());
			_audioPlayer.prepare();
		} catch (Exception e) {
			// A failed setDataSource or prepare releases the player and leaves the field null, so
			// the next call creates a new one.
			e.printStackTrace();
			_audioPlayer.release();
			_audioPlayer = null;
			return;
		}
		_audioPlayer.start();
	}

	/**
	 * The FragmentManager argument is not used; the activity is started from the stored context.
	 */
	public void showAddDevice(FragmentManager fgmgr) {
		Intent intent = new Intent(_context, AddRemoteDeviceActivity.class);

		_context.startActivity(intent);
	}

	
	/**
	 * Posts a sticky event, so subscribers that register later still receive the selection; an
	 * empty selection posts nothing.
	 */
	public void showThumbnail(ArrayList<MediaFileInfo> selectFileList){
		ArrayList<String> fileList = new ArrayList<>();
		if(selectFileList.size() > 0) {
			for(int i = 0; i < selectFileList.size(); i++) {
				MediaFileInfo file = selectFileList.get(i);
				fileList.add(file.getFileName());
			}
		 	LocalFileListEvent localFileListEvent =new LocalFileListEvent();
		 	localFileListEvent.setLocalFileList(selectFileList);
		 	EventBus.getDefault().postSticky(localFileListEvent);
		}
	}
	
}
