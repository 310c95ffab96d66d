package com.solrano.socketuploadfile;

import com.solrano.socketuploadfile.bean.UploadResult;

/**
 * Told of an upload's progress and end. Called on the upload thread, not the UI thread.
 */
public interface UploadCallback {
	public void callback(UploadResult result);
}
