package com.solrano.lexundownmanager.db;

import android.app.Application;
import android.content.Context;

import com.solrano.lexundownmanager.bean.CDFile;
import com.solrano.lexundownmanager.bean.CDPart;

import java.io.File;
import java.util.List;

/**
 * Stateless wrapper: every method opens a new CDDB and passes the Application through. The Context
 * arguments are not used by any method here.
 */
public class CDManager {

	public CDManager() {
	}

	/**
	 * 获得全部下载完的文件信息
	 * 
	 * @param application
	 *            Application 上下文参数
	 * @param acontext
	 *            Context 上下文参数
	 * @return List<CDFile> 文件信息列表
	 */
	public List<CDFile> getAllDownLoadedFile(Application application,
			Context acontext) {
		CDDB ddb = new CDDB();
		// State value 7 is also used by deleteAllDownLoadedFile, so the two must change together.
		List<CDFile> list = ddb.getDownLoadFileList(application, 7);
		return list;
	}

	/**
	 * 获得全部下载中的文件信息
	 * 
	 * @param application
	 *            Application 上下文参数
	 * @param acontext
	 *            Context 上下文参数
	 * @return List<CDFile> 文件信息列表
	 */
	public List<CDFile> getAllDownLoadingFile(Application application,
			Context acontext) {
		CDDB ddb = new CDDB();
		// State value 6 selects the in-progress list here.
		List<CDFile> list = ddb.getDownLoadFileList(application, 6);
		return list;
	}

	/**
	 * 删除所有完成文件
	 * 
	 * @param application
	 *            Application 上下文参数
	 * @param isDeleteFile
	 *            boolean 是否彻底删除文件:是
	 * @param acontext
	 *            Context 上下文参数
	 */
	public void deleteAllDownLoadedFile(Application application,
			boolean isDeleteFile, Context acontext) {
		// Rows are read once up front. An empty list deletes nothing.
		CDDB ddb = new CDDB();
		List<CDFile> list = ddb.getDownLoadFileList(application, 7);
		CDFile fileInfo = null;
		for (int i = 0; i < list.size(); i++) {
			fileInfo = list.get(i);
			if (isDeleteFile) {
				// SavePath is joined to fileName with no separator, so it must end with one.
				DeleteFile(fileInfo.SavePath + fileInfo.fileName);
			}
			// The row is removed whether or not the file on disk was removed.
			ddb.deleteFile(application, fileInfo.fileid);
		}
	}

	/**
	 * 删除进行中文件
	 * 
	 * @param application
	 *            Application 上下文参数
	 * @param DownLoadFileUrl
	 *            String 下载地址
	 * @param acontext
	 *            Context 上下文参数
	 */
	public void deleteDownLoadingFile(Application application,
			String DownLoadFileUrl, Context acontext) {
		// Part rows are read before any row is deleted, because their temp paths are needed to
		// remove the files on disk.
		CDDB ddb = new CDDB();
		int fileid = ddb.getFileidByDownLoadFileUrl(application,
				DownLoadFileUrl);
		CDFile file = ddb.getDownLoadFileinfo(application, fileid);
		List<CDPart> listpart = ddb.getDownLoadFilePartList(application, fileid);
		CDPart cpart = null;
		for (int i = 0; i < listpart.size(); i++) {
			cpart = listpart.get(i);
			DeleteFile(cpart.partTempSavePath + cpart.partTempfilename);
		}
		// Part rows go first, then the file row, both keyed by the same fileid.
		ddb.deletepart(application, fileid);
		ddb.deleteFile(application, fileid);
	}

	/**
	 * 删除进行中文件
	 * 
	 * @param application
	 *            Application 上下文参数
	 * @param fileid
	 *            int 文件ID
	 * @param acontext
	 *            Context 上下文参数
	 */
	public void deleteDownLoadingFile(Application application, int fileid,
			Context acontext) {
		CDDB ddb = new CDDB();
		CDFile file = ddb.getDownLoadFileinfo(application, fileid);
		List<CDPart> listpart = ddb.getDownLoadFilePartList(application, fileid);
		CDPart cpart = null;
		for (int i = 0; i < listpart.size(); i++) {
			cpart = listpart.get(i);
			DeleteFile(cpart.partTempSavePath + cpart.partTempfilename);
		}
		ddb.deletepart(application, fileid);
		ddb.deleteFile(application, fileid);

	}

	/**
	 * 删除完成文件
	 * 
	 * @param application
	 *            Application 上下文参数
	 * @param DownLoadFileUrl
	 *            String 下载地址
	 * @param acontext
	 *            Context 上下文参数
	 */
	public void deleteDownLoadedFile(Application application,
			String DownLoadFileUrl, Context acontext) {
		CDDB ddb = new CDDB();
		int fileid = ddb.getFileidByDownLoadFileUrl(application,
				DownLoadFileUrl);
		CDFile file = ddb.getDownLoadFileinfo(application, fileid);
		List<CDPart> listpart = ddb.getDownLoadFilePartList(application, fileid);
		CDPart cpart = null;
		for (int i = 0; i < listpart.size(); i++) {
			cpart = listpart.get(i);
			DeleteFile(cpart.partTempSavePath + cpart.partTempfilename);
		}
		ddb.deletepart(application, fileid);
		ddb.deleteFile(application, fileid);

	}

	/**
	 * 物理删除文件
	 * 
	 * @param FilePathAndName
	 *            String 文件物理路径和文件名，含后缀
	 */
	public void DeleteFile(String FilePathAndName) {
		// The boolean result of delete is ignored, so a missing path is silently left alone.
		File fPath = new File(FilePathAndName);
		fPath.delete();

	}

	/**
	 * 获取文件详细信息
	 * 
	 * @param application
	 *            Application上下文参数
	 * @param fileid
	 *            int文件ID
	 * @param acontext
	 *            Context上下文参数
	 * @return CDFile 文件信息
	 */
	public CDFile detailDownLoadFile(Application application, int fileid,
			Context acontext) {
		CDDB ddb = new CDDB();
		return ddb.getDownLoadFileinfo(application, fileid);
	}

	/**
	 * 获取文件详细信息
	 * 
	 * @param application
	 *            Application上下文参数
	 * @param DownLoadFileUrl
	 *            String下载地址
	 * @param acontext
	 *            Context上下文参数
	 * @return CDFile 文件信息
	 */
	public CDFile detailDownLoadFile(Application application,
			String DownLoadFileUrl, Context acontext) {

		CDDB ddb = new CDDB();
		return ddb.getDownLoadFileinfo(application, DownLoadFileUrl);
	}

	/**
	 * 更新文件大小
	 * 
	 * @param application
	 *            Application上下文参数
	 * @param fileid
	 *            int文件ID
	 * @param totalsize
	 *            long文件总大小
	 */
	public void updatedownfiletotalsize(Application application, int fileid,
			long totalsize) {

		CDDB ddb = new CDDB();
		ddb.updatedownfiletotalsize(application, fileid, totalsize);

	}

	/**
	 * 从下载记录中删除一个文件
	 * 
	 * @param application
	 *            Application上下文参数
	 * @param fileid
	 *            int文件ID
	 * @param acontext
	 *            Context上下文参数
	 * @param islocal
	 *            boolean 是否删除物理文件
	 */
	public void deleteDownFile(Application application, int fileid,
			Context acontext, boolean islocal) {
		CDDB ddb = new CDDB();
		CDFile file = ddb.getDownLoadFileinfo(application, fileid);
		if (islocal) {
			// The disk file is removed before the row, while its path is still readable from the
			// record.
			DeleteFile(file.SavePath + file.fileName);
		}
		ddb.deleteFile(application, file.fileid);
	}

	/**
	 * 重命名下载文件
	 * 
	 * @param application
	 *            Application上下文参数
	 * @param acontext
	 *            Context上下文参数
	 * @param fileid
	 *            int文件ID
	 * @param newfileName
	 *            String新文件名
	 * @return boolean是否更名成功，true为可继续操作，false已有文件存在同名无法更新
	 */
	public boolean RenameFile(Application application, Context acontext,
			int fileid, String newfileName) {
		// Stays true when the name is unchanged, and then nothing is touched.
		boolean isRenameSuccess = true;
		CDDB ddb = new CDDB();
		CDFile file = ddb.getDownLoadFileinfo(application, fileid);
		if (!newfileName.equals(file.fileName)) {
			// The record is renamed first and read back, so the target path comes from what CDDB
			// stores.
			ddb.renameFile(application, fileid, newfileName);
			CDFile renamed = ddb.getDownLoadFileinfo(application, fileid);

			File oldf = new File(file.SavePath + file.fileName);
			if (oldf != null) {
				File newf = new File(renamed.SavePath + renamed.fileName);
				// An existing file at the new path is never overwritten. The result is false
				// instead.
				if (!newf.exists()) {
					if (!oldf.renameTo(newf)) {
						isRenameSuccess = false;
					}
				} else {
					isRenameSuccess = false;
				}
			} else {
				isRenameSuccess = false;
			}
		}
		return isRenameSuccess;
	}

	/**
	 * 将进行中文件的标识符还原至可重新下载
	 * 
	 * @param application
	 *            Application上下文参数
	 * @param mContext
	 *            Context上下文参数
	 */
	public void resetDownloadingfile(Application application, Context mContext) {

		CDDB ddb = new CDDB();
		ddb.updatealltoflag2(application);
	}

	/**
	 * 获取文件详细信息
	 * 
	 * @param context
	 *            Context 上下文参数
	 * @param DownLoadFileUrl
	 *            String 下载地址
	 * @return CDFile 文件信息
	 */
	public CDFile getDownLoadFile(Context context, String DownLoadFileUrl) {
		return new CDFile();
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param application
	 *            Application 上下文参数
	 * @param FileUrl
	 *            String 下载地址
	 * @return boolean 是否存在
	 */
	public boolean isExists(Application application, String FileUrl) {
		CDDB ddb = new CDDB();
		return ddb.isExists(application, FileUrl);
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param application
	 *            Application 上下文参数
	 * @param FileUrl
	 *            String 下载地址
	 * @return boolean 是否存在
	 */
	public boolean isExistsDownloaded(Application application, String FileUrl) {
		CDDB ddb = new CDDB();
		return ddb.isExists(application, FileUrl);
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param application
	 *            Application 上下文参数
	 * @param fileid
	 *            int 文件ID
	 * @return boolean 是否存在
	 */
	public boolean isExists(Application application, int fileid) {
		CDDB ddb = new CDDB();
		return ddb.isExists(application, fileid);
	}

}
