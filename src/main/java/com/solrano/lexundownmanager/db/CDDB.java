/*
 * Keeps download records in two SQLite tables. t_file holds one row per URL with its total size,
 * bytes done, state, name, save path and multi-part flag. t_filepart holds the byte ranges of a
 * file, keyed by fileid and ordered by ordernum. Every method gets the writable database from
 * SQLAdapter.getInstance(application) and runs one or a few statements, and most print or swallow
 * exceptions and return a default. Progress is added to a part and its file together, and a file
 * is closed out as state 4 or 5 only after checkAllPartIsOK finds no unfinished part, at which
 * point its part rows are deleted.
 */
package com.solrano.lexundownmanager.db;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solrano.lexundownmanager.bean.CDFile;
import com.solrano.lexundownmanager.bean.CDPart;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields, so instances hold no state between calls and all sharing happens through the
 * database returned by SQLAdapter.
 */
public class CDDB {
	
	
	
	/**
	 * Returns true when at least one t_file row has this exact fileurl, and false when there is
	 * none or the query throws, since isexists is always true and only the cursor result decides.
	 */
	public boolean isExists(Application object,String FileUrl) {
		boolean isexists=true;
		try {
			SQLiteDatabase mSQLiteDatabase = SQLAdapter.getInstance(
					object).getWriteDatabase();
			Cursor c = mSQLiteDatabase.rawQuery("select fileid from t_file where fileurl=?",
					new String[] {FileUrl });
			// The cursor is closed before the result is used, so it is released on both the found
			// and not-found paths.
			boolean found = c.moveToFirst();
			c.close();
			if (found) {
				return isexists;
			}else{
				return false;
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Runs the same fileurl lookup as isExists(Application,String) with no condition on state, so
	 * a row in any state counts; the trailing spaces in the SQL have no effect.
	 */
	public boolean isExistsDownLoaded(Application object,String FileUrl) {
		boolean isexists=true;
		try {
			SQLiteDatabase mSQLiteDatabase = SQLAdapter.getInstance(
					object).getWriteDatabase();
			Cursor c = mSQLiteDatabase.rawQuery("select fileid from t_file where fileurl=?  "
					,
					new String[] {FileUrl });
			boolean found = c.moveToFirst();
			c.close();
			if (found) {
				return isexists;
			}else{
				return false;
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * Same existence check keyed by fileid, with the id bound as its decimal string, for example
	 * 17 becomes "17".
	 */
	public boolean isExists(Application object,int fileid) {
		boolean isexists=true;
		try {
			SQLiteDatabase mSQLiteDatabase = SQLAdapter.getInstance(
					object).getWriteDatabase();
			Cursor c = mSQLiteDatabase.rawQuery("select fileid from t_file where fileid=?",
					new String[] { Integer.toString(fileid)});
			boolean found = c.moveToFirst();
			c.close();
			if (found) {
				return isexists;
			}else{
				return false;
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Deletes the file row first and then its part rows, and returns true whatever happens,
	 * because exceptions are only printed; if the first statement throws, the second is never run
	 * and the part rows remain.
	 */
	public boolean deleteFile(Application object,int fileid) {
		try {
			SQLiteDatabase mSQLiteDatabase = SQLAdapter.getInstance(
					object).getWriteDatabase();
			
			mSQLiteDatabase.execSQL("delete from t_file where fileid=?",
					new Object[] {Integer.valueOf(fileid) });
			
			mSQLiteDatabase.execSQL("delete from t_filepart where fileid=?",
					new Object[] { Integer.valueOf(fileid) });
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return true;
	}
	

	/**
	 * Moves every row in state 1 to state 2, limited by the bound condition fileid>0 to rows with
	 * positive ids.
	 */
	public void updatealltoflag2(Application object) {
		try {
			SQLiteDatabase mSQLiteDatabase = SQLAdapter.getInstance(
					object).getWriteDatabase();
			
			mSQLiteDatabase
			.execSQL(
					"update t_file set state=2 where fileid>? and state=1",
					new Object[] { Integer.valueOf(0)});
			
			
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}
	
	/**
	 * Returns the fileid of the first row with this URL, or 0 when none matches or the query
	 * fails; the id is read as text and parsed, so "17" gives 17.
	 */
	public int getFileidByDownLoadFileUrl(Application object,String FileUrl) {
		int fileid = 0;
		try {
			SQLiteDatabase mSQLiteDatabase = SQLAdapter.getInstance(
					object).getWriteDatabase();
			Cursor c = mSQLiteDatabase.rawQuery("select fileid from t_file where fileurl=?",
					new String[] {FileUrl });
			if (c.moveToFirst()) {
				fileid=Integer.valueOf(c.getString(0));
			}
			c.close();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return fileid;
	}
	
	
	/**
	 * This overload has no catch, so a failed query or a missing column propagates to the caller,
	 * while finally still closes the cursor.
	 */
	public CDFile getDownLoadFileinfo(Application object,int fileid) {
		CDFile CDFile=new CDFile();
		Cursor c = null;
		try {
			SQLiteDatabase mSQLiteDatabase = SQLAdapter.getInstance(object).getWriteDatabase();
			c = mSQLiteDatabase.query("t_file", null,
					"fileid=?",
					new String[] {Integer.toString(fileid)}, null, null,
					"");
			int filefileid = c.getColumnIndexOrThrow("fileid");
			int filefileUrl = c.getColumnIndexOrThrow("fileurl");
			int filetotalsize = c
					.getColumnIndexOrThrow("totalsize");
			int filedownsize = c
					.getColumnIndexOrThrow("downsize");
			int filestate = c.getColumnIndexOrThrow("state");
			int filefileName = c.getColumnIndexOrThrow("filename");
			int filefileSavePath = c.getColumnIndexOrThrow("savepath");
			
			int filedownmul = c.getColumnIndexOrThrow("supportmuldown");
			
			// Each matching row overwrites the same bean, so with duplicate rows the last one
			// wins, and with no row the bean is returned just as new CDFile() built it.
			while (c.moveToNext()) {
				CDFile.fileid = c.getInt(filefileid);
				CDFile.fileUrl= c.getString(filefileUrl);
				CDFile.totalsize = c.getLong(filetotalsize);
				CDFile.downsize = c.getLong(filedownsize);
				CDFile.state = c.getInt(filestate);
				CDFile.SavePath = c.getString(filefileSavePath);
				CDFile.fileName = c.getString(filefileName);
				CDFile.supportmuldown=c.getInt(filedownmul);
			}
		} finally {
			if(c!=null){
				c.close();
			}
		}
		return CDFile;
	}
	
	
	/**
	 * Fills a CDFile from the row with this URL the same way as the fileid overload. Here
	 * exceptions are caught, so a failure part way through returns a partly filled or untouched
	 * bean instead of throwing.
	 */
	public CDFile getDownLoadFileinfo(Application object,String FileUrl) {
		CDFile CDFile=new CDFile();
		Cursor c = null;
		try {
			SQLiteDatabase mSQLiteDatabase = SQLAdapter.getInstance(object).getWriteDatabase();
			c = mSQLiteDatabase.query("t_file", null,
					"fileurl=?",
					new String[] {FileUrl}, null, null,
					"");
			int filefileid = c.getColumnIndexOrThrow("fileid");
			int filefileUrl = c.getColumnIndexOrThrow("fileurl");
			int filetotalsize = c
					.getColumnIndexOrThrow("totalsize");
			int filedownsize = c
					.getColumnIndexOrThrow("downsize");
			int filestate = c.getColumnIndexOrThrow("state");
			int filefileName = c.getColumnIndexOrThrow("filename");
			int filefileSavePath = c.getColumnIndexOrThrow("savepath");
			
			int filedownmul = c.getColumnIndexOrThrow("supportmuldown");
			
			while (c.moveToNext()) {
				CDFile.fileid = c.getInt(filefileid);
				CDFile.fileUrl= c.getString(filefileUrl);
				CDFile.totalsize = c.getLong(filetotalsize);
				CDFile.downsize = c.getLong(filedownsize);
				CDFile.state = c.getInt(filestate);
				CDFile.SavePath = c.getString(filefileSavePath);
				CDFile.fileName = c.getString(filefileName);
				CDFile.supportmuldown=c.getInt(filedownmul);
			}
		}catch (Exception localException) {
			localException.printStackTrace();
		} finally {
			if(c!=null){
				c.close();
			}
		}
		return CDFile;
	}
	
	
	/**
	 * Maps typeid to a state filter: 1 to 5 select that exact state, 6 selects states 1, 2 and 3,
	 * 7 selects states 4 and 5, and 8 selects any state above -1. Unlike the single-file readers,
	 * supportmuldown is not read into these beans.
	 */
	public List<CDFile> getDownLoadFileList(Application object,int typeid){
		List<CDFile> DownLoadFileList=new ArrayList<CDFile>();
		Cursor c = null;
		try {
			SQLiteDatabase mSQLiteDatabase = SQLAdapter.getInstance(object).getWriteDatabase();
			
			String strwhere="";
			
			// For example, typeid 3 gives "state=3", so the selection becomes "fileid>? and
			// state=3".
			if(typeid>0&&typeid<6){
				strwhere="state="+Integer.toString(typeid);
			}else if(typeid==6){
				strwhere="state in(1,2,3) ";
			}else if(typeid==7){
				strwhere="state in(4,5) ";
			}else if(typeid==8){
				strwhere="state>-1 ";
			}
			
			// With any typeid outside 1 to 8, strwhere stays empty and the selection ends in a
			// bare "and"; SQLite then rejects the query, the exception is caught and an empty list
			// is returned.
			c = mSQLiteDatabase.query("t_file", null,
					"fileid>? and "+strwhere,
					new String[] {"0"}, null, null,
					"");
			int filefileid = c.getColumnIndexOrThrow("fileid");
			int filefileUrl = c.getColumnIndexOrThrow("fileurl");
			int filetotalsize = c
					.getColumnIndexOrThrow("totalsize");
			int filedownsize = c
					.getColumnIndexOrThrow("downsize");
			int filestate = c.getColumnIndexOrThrow("state");
			int filefileName = c.getColumnIndexOrThrow("filename");
			int filefileSavePath = c.getColumnIndexOrThrow("savepath");
			while (c.moveToNext()) {
				CDFile CDFile=new CDFile();
				CDFile.fileid = c.getInt(filefileid);
				CDFile.fileUrl= c.getString(filefileUrl);
				CDFile.totalsize = c.getLong(filetotalsize);
				CDFile.downsize = c.getLong(filedownsize);
				CDFile.state = c.getInt(filestate);
				CDFile.SavePath = c.getString(filefileSavePath);
				CDFile.fileName = c.getString(filefileName);
				DownLoadFileList.add(CDFile);
			}
		}catch (Exception localException) {
			localException.printStackTrace();
		} finally {
			if(c!=null){
				c.close();
			}
		}
		return DownLoadFileList;
	}
	
	/**
	 * Returns all part rows of a file as CDPart beans in ascending ordernum, or an empty list when
	 * there are none or the query fails.
	 */
	public List<CDPart>  getDownLoadFilePartList(Application object,int fileid){
		List<CDPart> list=new ArrayList<CDPart>();
		Cursor c = null;
		
		Log.d("ssssss", Integer.toString(fileid));
		
		try {
			SQLiteDatabase mSQLiteDatabase = SQLAdapter.getInstance(object).getWriteDatabase();
			c = mSQLiteDatabase.query("t_filepart", null,
					"fileid=?",
					new String[] {Integer.toString(fileid)}, null, null,
					" ordernum asc");
			int partfilepartid = c.getColumnIndexOrThrow("partid");
			int filepartparttempfilename = c.getColumnIndexOrThrow("parttempfilename");
			int filepartphoneSavePath = c.getColumnIndexOrThrow("parttempsavepath");
			int filepartfileid = c.getColumnIndexOrThrow("fileid");
			int filepartstartPosition=c.getColumnIndexOrThrow("startposition");
			
			// The parttotal column is read into partTotal, despite the local variable's name.
			int filepartnewStartPosition = c.getColumnIndexOrThrow("parttotal");
			
			int filepartendpostion = c.getColumnIndexOrThrow("endpostion");
			int filepartdownsize = c.getColumnIndexOrThrow("downsize");
			int filepartordernum = c.getColumnIndexOrThrow("ordernum");
			int filepartisOK = c.getColumnIndexOrThrow("isOK");
			
			while (c.moveToNext()) {
				CDPart CDPart=new CDPart();
				CDPart.partId = c.getInt(partfilepartid);
				CDPart.partTempfilename= c.getString(filepartparttempfilename);
				CDPart.partTempSavePath = c.getString(filepartphoneSavePath);
				CDPart.fileid = c.getInt(filepartfileid);
				CDPart.startPosition= c.getLong(filepartstartPosition);
				CDPart.endpostion = c.getLong(filepartendpostion);
				
				
				CDPart.partTotal=c.getLong(filepartnewStartPosition);
				CDPart.ordernum=c.getInt(filepartordernum);
				
				CDPart.downsize = c.getLong(filepartdownsize);
				CDPart.isOK = c.getInt(filepartisOK);
				list.add(CDPart);
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		} finally {
			if(c!=null){
				c.close();
			}
		}
		return list;
	}
	
	/**
	 * Inserts a new part row from the bean. partId is not written, so the row's id comes from the
	 * database. SQLiteDatabase.insert reports a failed insert by returning -1, and that result is
	 * discarded here.
	 */
	public void DownLoadFilePart_save(Application object,CDPart c1){
		try {
			ContentValues v = new ContentValues();
			SQLiteDatabase mSQLiteDatabase = SQLAdapter.getInstance(object).getWriteDatabase();
			 v.clear();
			 
			 v.put("partTempfilename",c1.partTempfilename);
			 v.put("partTempSavePath", c1.partTempSavePath);
			 
			 v.put("fileid", Integer.valueOf(c1.fileid));
			 v.put("startPosition", Long.valueOf(c1.startPosition));
			 v.put("endpostion",  Long.valueOf(c1.endpostion));
			 v.put("partTotal", Long.valueOf(c1.partTotal));
			 v.put("downsize",  Long.valueOf(c1.downsize));
			 v.put("ordernum",  Integer.valueOf(c1.ordernum));
			 v.put("isOK",  Integer.valueOf(c1.isOK));
			 mSQLiteDatabase.insert("t_filepart", null, v);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Inserts a file row and returns the row id from insert, which is -1 when the insert fails;
	 * the catch also returns -1. The bean's fileid is not written.
	 */
	public long  DownLoadFile_save(Application object,CDFile CDFile){
		long result;
		try {
			ContentValues v = new ContentValues();
			 SQLiteDatabase mSQLiteDatabase = SQLAdapter.getInstance(
					 object).getWriteDatabase();
			 v.clear();
			 v.put("fileUrl", CDFile.fileUrl);
			 v.put("totalsize", Long.valueOf(CDFile.totalsize));
			 v.put("downsize", Long.valueOf(CDFile.downsize));
			 v.put("state",  Integer.valueOf(CDFile.state));
			 v.put("fileName", CDFile.fileName);
			 v.put("SavePath", CDFile.SavePath);
			 v.put("supportmuldown", Integer.valueOf(CDFile.supportmuldown));
			 result= mSQLiteDatabase.insert("t_file", null, v);
			 return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	
	
	/**
	 * Stores the multi-part flag for one file; a failure is only printed.
	 */
	public void updateDownLoadfilesupportmuldown(Application object,int fileid,int supportmuldown){
		try {
			SQLiteDatabase mSQLiteDatabase = SQLAdapter.getInstance(object).getWriteDatabase();
			mSQLiteDatabase.execSQL("update t_file set supportmuldown=? where fileid=?",new Object[] { Integer.valueOf(supportmuldown),Integer.valueOf(fileid) });
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		
	}
	
	
	/**
	 * Sets the state of one file; no check is made on the value, and a failure is only printed.
	 */
	public void updateDownLoadfileState(Application object,int fileid,int state) {
		try {
			SQLiteDatabase mSQLiteDatabase = SQLAdapter.getInstance(
					object).getWriteDatabase();
			mSQLiteDatabase
					.execSQL(
							"update t_file set state=? where fileid=?",
							new Object[] { Integer.valueOf(state),
									Integer.valueOf(fileid) });
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}
	
	
	/**
	 * Reads one part by its id into a bean. Only the first row is used. When no row matches, or
	 * the query fails, the bean is returned as new CDPart() built it, which ResetFileSize relies
	 * on for its downsize check.
	 */
	public CDPart  getDownLoadFilePartinfo(Application object,int partId){
		Cursor c = null;
		CDPart CDPart=new CDPart();
		try {
			SQLiteDatabase mSQLiteDatabase = SQLAdapter.getInstance(object).getWriteDatabase();
			c = mSQLiteDatabase.query("t_filepart", null,
					"partId=?",
					new String[] {Integer.toString(partId)}, null, null,
					" ordernum asc");
			int partfilepartid = c.getColumnIndexOrThrow("partid");
			int filepartparttempfilename = c.getColumnIndexOrThrow("parttempfilename");
			int filepartphoneSavePath = c.getColumnIndexOrThrow("parttempsavepath");
			int filepartfileid = c.getColumnIndexOrThrow("fileid");
			int filepartstartPosition=c.getColumnIndexOrThrow("startposition");
			
			int filepartnewStartPosition = c.getColumnIndexOrThrow("parttotal");
			
			int filepartendpostion = c.getColumnIndexOrThrow("endpostion");
			int filepartdownsize = c.getColumnIndexOrThrow("downsize");
			int filepartordernum = c.getColumnIndexOrThrow("ordernum");
			int filepartisOK = c.getColumnIndexOrThrow("isOK");
			
			if (c.moveToNext()) {
				CDPart.partId = c.getInt(partfilepartid);
				CDPart.partTempfilename= c.getString(filepartparttempfilename);
				CDPart.partTempSavePath = c.getString(filepartphoneSavePath);
				CDPart.fileid = c.getInt(filepartfileid);
				CDPart.startPosition= c.getLong(filepartstartPosition);
				CDPart.endpostion = c.getLong(filepartendpostion);

				CDPart.partTotal=c.getLong(filepartnewStartPosition);
				CDPart.ordernum=c.getInt(filepartordernum);
				
				CDPart.downsize = c.getLong(filepartdownsize);
				CDPart.isOK = c.getInt(filepartisOK);
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		} finally {
			if(c!=null){
				c.close();
			}
		}
		return CDPart;
		
	}
	
	
	
	/**
	 * Adds the same byte count to the file's downsize and to the part's downsize. As long as all
	 * progress goes through here, the file total stays equal to the sum of its parts: with a file
	 * at 1000, a part at 300 and addsize 50, they become 1050 and 350.
	 */
	public boolean  updatePartInfoSize(Application object,int fileid,int partId,long addsize){
		
		SQLiteDatabase mSQLiteDatabase = SQLAdapter.getInstance(object).getWriteDatabase();
		// Polls every 10 ms for as long as isDbLockedByCurrentThread reports true, and only then
		// issues the updates.
		while (mSQLiteDatabase.isDbLockedByCurrentThread()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			
			mSQLiteDatabase
			.execSQL(
					"update t_file set downsize=downsize+? where fileid=?",
					new Object[] {Long.valueOf(addsize),Integer.valueOf(fileid) });
			
			mSQLiteDatabase
			.execSQL(
					"update t_filepart set downsize=downsize+? where partid=?",
					new Object[] { Long.valueOf(addsize),Integer.valueOf(partId) });
			
			// The two updates run outside a transaction, so false can mean the file total was
			// already raised while the part total was not.
			return true;
			
		} catch (Exception localException) {
			return false;
		}
	}
	
	
	/**
	 * Takes the part's recorded bytes back off its file and zeroes the part so that range can be
	 * downloaded again: a file at 1050 with that part at 350 becomes 700 and 0.
	 */
	public void  ResetFileSize(Application object,int fileid,int partId){
		try {
			CDPart CDPart= getDownLoadFilePartinfo(object,partId);
			long adownsize=CDPart.downsize;
			// Nothing is written when the part has no bytes yet or was not found; any exception is
			// swallowed.
			if(adownsize>0){
				SQLiteDatabase mSQLiteDatabase = SQLAdapter.getInstance(object).getWriteDatabase();
				mSQLiteDatabase
				.execSQL(
						"update t_file set downsize=downsize-? where fileid=?",
						new Object[] { Long.valueOf(adownsize),Integer.valueOf(fileid) });
				
				mSQLiteDatabase
				.execSQL(
						"update t_filepart set downsize=0 where partid=?",
						new Object[] {Integer.valueOf(partId) });
			}
			
		} catch (Exception localException) {
			
		}
	}
	
	/**
	 * Changes only the filename column of the row; no file on disk is touched here.
	 */
	public void renameFile(Application object,int fileid,String newfilename) {
		try {
			SQLiteDatabase mSQLiteDatabase = SQLAdapter.getInstance(
					object).getWriteDatabase();
			mSQLiteDatabase
					.execSQL(
							"update t_file set filename=? where fileid=?",
							new Object[] { newfilename,
									Integer.valueOf(fileid) });
		} catch (Exception localException) {
			
		}
	}
	
	/**
	 * Marks the part as finished by setting isOK to 1, which is the value checkAllPartIsOK looks
	 * for.
	 */
	public void finishDownLoadPart(Application object,int partId) {
		try {
			SQLiteDatabase mSQLiteDatabase = SQLAdapter.getInstance(object).getWriteDatabase();
			mSQLiteDatabase.execSQL("update t_filepart set isOK=1 where partid=?", new Object[] { Integer.valueOf(partId) });
		} catch (Exception localException) {

		}

	}
	
	/**
	 * Zeroes the downsize of every part of the file and then of the file itself, so both totals
	 * start over together.
	 */
	public void DownLoadPartrest(Application object,int fileid) {
		try {
			SQLiteDatabase mSQLiteDatabase = SQLAdapter.getInstance(object).getWriteDatabase();
			mSQLiteDatabase.execSQL("update t_filepart set downsize=0 where fileid=?", new Object[] { Integer.valueOf(fileid) });
			mSQLiteDatabase.execSQL("update t_file set downsize=0 where fileid=?", new Object[] { Integer.valueOf(fileid) });

		} catch (Exception localException) {

		}

	}
	
	
	/**
	 * Returns false only when the file still has a part with isok 0. A file with no part rows, or
	 * a query that throws, leaves the initial true in place.
	 */
	public boolean checkAllPartIsOK(Application object,int fileid) {
		boolean isOK=true;
		try {
			SQLiteDatabase mSQLiteDatabase = SQLAdapter.getInstance(
					object).getWriteDatabase();
	        	Cursor c1 =mSQLiteDatabase.
						rawQuery(
								"select fileid from t_filepart where fileid=? and isok=0",
								new String[] { Integer.toString(fileid)});
	        	if(c1.moveToFirst()){
	        		isOK=false;
	        	}
	        	c1.close();
			
		} catch (Exception localException) {
			
		}
		return isOK;
	}
	
	
	/**
	 * Stores the file's total size; failures are ignored.
	 */
	public void updatedownfiletotalsize(Application object,int fileid,long totalsize) {
		try {
			
			SQLiteDatabase mSQLiteDatabase = SQLAdapter.getInstance(object).getWriteDatabase();
             mSQLiteDatabase.execSQL("update t_file set totalsize=? where fileid=?", new Object[] { Long.valueOf(totalsize), Integer.valueOf(fileid) });

		} catch (Exception localException) {

		}

	}
	
	
	/**
	 * Acts only when checkAllPartIsOK passes: it sets state 4 and deletes the part rows, and
	 * otherwise does nothing. Because a file with no parts passes that check, a second call still
	 * sets state 4.
	 */
	public void finishDownLoad(Application object,int fileid){
		if(checkAllPartIsOK(object, fileid)){
			try {
				SQLiteDatabase mSQLiteDatabase = SQLAdapter.getInstance(
						object).getWriteDatabase();
				mSQLiteDatabase
						.execSQL("update t_file set state=4 where fileid=?",
								new Object[] { Integer.valueOf(fileid) });
				
				mSQLiteDatabase.execSQL("delete from t_filepart where fileid=?",
						new Object[] { Integer.valueOf(fileid) });
				
			} catch (Exception localException) {
				
			}
			
		}
		
	}
	
	/**
	 * Guarded by the same all-parts-finished check, it sets state 5 instead of 4 and deletes the
	 * part rows.
	 */
	public void finishDownLoadError(Application object,int fileid) {
		if(checkAllPartIsOK(object, fileid)){
			try {
				
				SQLiteDatabase mSQLiteDatabase = SQLAdapter.getInstance(object).getWriteDatabase();
				
				mSQLiteDatabase
						.execSQL("update t_file set state=5  where fileid=?",
								new Object[] { Integer.valueOf(fileid) });
				
				
				mSQLiteDatabase.execSQL("delete from t_filepart where fileid=?",
						new Object[] { Integer.valueOf(fileid) });
				
			} catch (Exception localException) {
				
			}
			
		}
	}
	
	
	/**
	 * Deletes the part rows of a file only when none is left with isok 0, and leaves the file row
	 * in place.
	 */
	public void deletepart(Application object,int fileid) {
		if(checkAllPartIsOK(object, fileid)){
			try {
				SQLiteDatabase mSQLiteDatabase = SQLAdapter.getInstance(
						object).getWriteDatabase();
				mSQLiteDatabase.execSQL("delete from t_filepart where fileid=?",
							new Object[] { Integer.valueOf(fileid) });
			} catch (Exception localException) {
				
			}
			
		}
	}
	
	/**
	 * Deletes every row whose fileid is above -1 from both tables, with the file rows removed
	 * first; errors are ignored.
	 */
	public void deletealltest(Application object) {
		try {
			
			SQLiteDatabase mSQLiteDatabase = SQLAdapter.getInstance(object).getWriteDatabase();
			
			mSQLiteDatabase.execSQL("delete from t_file where fileid>?",
					new Object[] { Integer.valueOf(-1) });
			
			mSQLiteDatabase.execSQL("delete from t_filepart where fileid>? ",
					new Object[] { Integer.valueOf(-1) });
			
		} catch (Exception localException) {
			
		}
	}
	
	
	

}
