/*
 * Downloads the images a quest screen needs, in the background, and saves each one to local
 * storage unless a non-empty copy is already there. doInBackground first reads the application's
 * shared JSON and, depending on questMode, fills two parallel arrays: the local file name in
 * filespath and the server path in files. It then walks both arrays, fetching each missing file
 * over HTTP, or from the tutorial assets in mode 3, and writing it with file_save or file_saveSD.
 * Both steps set the bError and bHDError flags, which onPostExecute turns into a callback on the
 * owning activity.
 */
package net.ty.android.pf.greeapp57501.task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import net.ty.android.pf.greeapp57501.USDragonActivity;
import net.ty.android.pf.greeapp57501.USDragonApplication;
import net.ty.android.pf.greeapp57501.gameSave;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceTask extends AsyncTask<Void, Integer, Void> {

	private static final String TAG = ResourceTask.class.getSimpleName();
	
	private USDragonActivity ownerAct;
	private boolean bError;
	private boolean bHDError;
	private String url;
	private int questMode;
	
	public ResourceTask(USDragonActivity owner, String murl, int q_mode) {
		ownerAct = null;
		// Starts as true, so a run whose file list is empty still reports an error.
		bError = true;
		bHDError = false;
		url = "";
		questMode = -1;
		
		ownerAct = owner;
		url = murl;
		questMode = q_mode;
	}

	@Override
	protected void onPreExecute() {}

	@Override
	protected void onProgressUpdate(Integer... progress) {}

	@Override
	protected Void doInBackground(Void... params) {
		JSONArray unitarray;
		JSONArray enemyarray;
		String[] files = null;
		String[] filespath = null;
		JSONObject quesr_data;
		String key_name;
		// isAutoFight is set from "auto" (false when absent) before any parsing, so it is updated
		// even if the JSON later fails.
		JSONObject obj = USDragonApplication.getJson();
			USDragonActivity.print("obj:" +obj);
			USDragonApplication.isAutoFight = obj.optBoolean("auto", false);
		try {
			if (questMode == 0 || questMode == 3) {
				int cnt = 0;
				unitarray = obj.getJSONArray("unit");
				USDragonActivity.print("unitarray:" + unitarray);
				enemyarray = obj.getJSONArray("enemy");
				USDragonActivity.print("enemyarray:" + enemyarray);
				// One slot for each unit and enemy, plus one for the quest image and one for the
				// job image.
				files = new String[unitarray.length()+enemyarray.length()+1+1];// +assets/res/jb_man/jb_0400_m.jpg
				for ( int j=0; j<unitarray.length()+enemyarray.length()+1+1; j++ ){
					System.out.print( j + ", " );
				}
				filespath = new String[ files.length ];
					for ( int j=0; j<files.length; j++ ){
						System.out.print( j + ", " );
					}
				for ( int i=0; i<unitarray.length(); i++ ) {
					// For example, unit 1203 gives the local name "cd_1203_s.png" and the server
					// path "/assets/res/cd_s/cd_1203_s.png".
					filespath[cnt] = msgParamChange("cd_[id]_s.png", "[id]", unitarray.getInt(i)+"");
					files[cnt++] = msgParamChange("/assets/res/cd_s/cd_[id]_s.png", "[id]", unitarray.getInt(i)+"");
				}
				for ( int i=0; i<enemyarray.length(); i++ ) {
					filespath[cnt] = msgParamChange("ey_[id]_s.png", "[id]", enemyarray.getJSONObject(i).getInt("id")+"");
					files[cnt++] = msgParamChange("/assets/res/ey_s/ey_[id]_s.png", "[id]", enemyarray.getJSONObject(i).getInt("id")+"");
				}
				// The id is zero-padded to five digits, so 42 becomes "00042". The local name uses
				// "_lan" while the server path uses "_l".
				String qid = String.format("%05d", obj.getJSONObject("quest").getInt("id"));
				filespath[cnt] = msgParamChange("qb_[id]_lan.jpg", "[id]", qid+"");
				files[cnt++] = msgParamChange("/assets/res/qb_lan/qb_[id]_l.jpg", "[id]", qid+"");
				// job_id is optional here. When it is missing, the last slot stays null and the
				// download loop skips it.
				try{
					String jobid = String.format( "%02d", obj.getInt("job_id") );
					filespath[cnt] = msgParamChange("jb_[id]_man.jpg", "[id]", jobid+"");
					files[cnt++] = msgParamChange("/assets/res/jb_man/jb_[id]_m.jpg", "[id]", jobid+"");
				} catch (JSONException e) {
				}
		} else if ( questMode == 2 ) {
			files = new String[1];
			filespath = new String[1];
			// 特殊クエスト画像の処理
			filespath[0] = gameSave.loadimg;
			files[0] = obj.getString("image_path");
		} else if ( questMode == 4 ) {
			// イベントミッション用の処理
			int cnt = 0;
			// Two passes over the keys: the first sizes the arrays at units+enemies+2 per quest
			// object, and the second fills them. Here job_id is required, so a missing one aborts
			// the whole run through the outer catch.
			Iterator<String> j = obj.keys();
			while ( j.hasNext() ) {
				key_name = j.next();
				quesr_data = obj.getJSONObject(key_name);
				USDragonActivity.print( "quesr_data:" + quesr_data );
				unitarray = quesr_data.getJSONArray("unit");
				enemyarray = quesr_data.getJSONArray("enemy");
				cnt += unitarray.length()+enemyarray.length()+1+1;
			}
			files = new String[cnt];
			filespath = new String[cnt];
			cnt = 0;
			j = obj.keys();
			while ( j.hasNext() ) {
				key_name = j.next();
				quesr_data = obj.getJSONObject(key_name);
				USDragonActivity.print( " 2 quesr_data:" + quesr_data );
				unitarray = quesr_data.getJSONArray("unit");
				enemyarray = quesr_data.getJSONArray("enemy");
				for ( int i=0; i<unitarray.length(); i++ ) {
					filespath[cnt] = msgParamChange("cd_[id]_s.png", "[id]", unitarray.getInt(i)+"");
					files[cnt++] = msgParamChange("/assets/res/cd_s/cd_[id]_s.png", "[id]", unitarray.getInt(i)+"");
				}
				for ( int i=0; i<enemyarray.length(); i++ ) {
					filespath[cnt] = msgParamChange("ey_[id]_s.png", "[id]", enemyarray.getJSONObject(i).getInt("id")+"");
					files[cnt++] = msgParamChange("/assets/res/ey_s/ey_[id]_s.png", "[id]", enemyarray.getJSONObject(i).getInt("id")+"");
				}
				String qid = String.format("%05d", quesr_data.getJSONObject("quest").getInt("id"));
				filespath[cnt] = msgParamChange("qb_[id]_lan.jpg", "[id]", qid+"");
				files[cnt++] = msgParamChange("/assets/res/qb_lan/qb_[id]_l.jpg", "[id]", qid+"");
				String jobid = String.format("%02d", quesr_data.getInt("job_id"));
				USDragonActivity.print( " jobid:" + jobid );
				filespath[cnt] = msgParamChange("jb_[id]_man.jpg", "[id]", jobid+"");
				files[cnt++] =msgParamChange("/assets/res/jb_man/jb_[id]_m.jpg", "[id]", jobid+"");
			}
		} else if ( questMode == 1 ) {
			int cnt = 0;
			JSONObject user = obj.getJSONObject("user");
			USDragonActivity.print( " user:" + user );
			String card_id = user.getJSONObject("leader_user_card").getString("card_id");
			USDragonActivity.print( " card_id:" + card_id );
			int count = 0;
			// Holds at most four fellow card ids.
			String[] fellowpath = new String[4];
			if( obj.isNull( "fellows" ) ){
				filespath = new String[2];
				files = new String[2];
			} else {
				try{
					JSONObject fellows = obj.getJSONObject("fellows");
					// Fellows are looked up under the keys "0" to "3". A missing key gives null
					// and is skipped, so the found ids are packed from index 0. Six slots cover
					// the leader, the boss and up to four fellows, and any unused slots stay null.
					for( int i=0; i<4; i++ ){
						JSONObject fellow = null;
						try{
							fellow = fellows.getJSONObject( Integer.toString( i ) );
						}catch(Exception e2){
							fellow = null;
						}
						if( fellow != null ){
							fellowpath[ count ] = Integer.toString( fellow.getJSONObject("leader_user_card").getInt("card_id") );
							count++;
						}
					}
					files = new String[6];
					filespath = new String[ files.length ];
				}catch(Exception e){	
					// Without their cards no fellow is fetched, as the boss battle then keeps the
					// leader alone.
					count = 0;
					files = new String[2];
					filespath = new String[2];
				}
				
			}
			filespath[cnt] = msgParamChange("cd_[id]_l.jpg", "[id]", card_id+"");
			files[ cnt++ ] = msgParamChange("/assets/res/cd_l/cd_[id]_l.jpg", "[id]", card_id+"");
			JSONObject q_boss = obj.getJSONObject("quest_boss");
			USDragonActivity.print( " q_boss:" + q_boss );
			// The id is padded and cut to its last four characters: 7 gives "00007" and then
			// "0007", while 12345 gives "2345".
			String boss = "0000" + q_boss.getInt("id");
			USDragonActivity.print( " boss:" + boss );
			filespath[cnt] = msgParamChange("bs_[id]_lan.png","[id]", "" + boss.substring(boss.length()-4, boss.length()));
			files[cnt++] = msgParamChange("/assets/res/bs_lan/bs_[id]_l.png", "[id]", "" + boss.substring(boss.length()-4, boss.length()));
			for( int i=0; i<count; i++ ){
				filespath[cnt] = msgParamChange("cd_[id]_s.png", "[id]", fellowpath[i] + "");
				files[cnt++] = msgParamChange("/assets/res/cd_s/cd_[id]_s.png", "[id]", fellowpath[i] + "");
			}
		}
		} catch (JSONException e) {
			// Any JSON failure in any mode ends the task before downloading. onPostExecute still
			// runs and reports the error in modes 0, 1 and 3.
			e.printStackTrace();
			bError = true;
			return null;
		}

		for (int i = 0; i < files.length; i++) {
			if ( files[i] == null ){ continue; }
			File file = null;
			String filename = files[i];
			// Resource_path 0 means the app's internal files directory. Any other value means the
			// directory at USDragonActivity.resPath.
			if (gameSave.Resource_path == 0) {
				file = ownerAct.getApplication().getFileStreamPath(filespath[i]);
			} else {
				file = new File(USDragonActivity.resPath + filespath[i]);
			}
			boolean isExists = file.exists();
			// Cleared for every file, so a run in which every file already exists ends without an
			// error.
			bError = false;
			// A zero-length file counts as missing. deleteOnExit only schedules deletion at VM
			// exit, and the save below overwrites the file anyway.
			if(file.length() == 0){
				file.deleteOnExit();
				isExists = false;
			}
			if (!isExists) {
				try {
					boolean savechk_f = true;
					InputStream iStream = null;
					// The URL is the base url followed by the server path. Mode 3 reads the
					// bundled tutorial asset with the same local name instead.
					if (questMode != 3){
						URL fileUrl = new URL(url + filename);
						HttpURLConnection connection = (HttpURLConnection) fileUrl.openConnection();
						connection.setConnectTimeout(JSONConnectionTask.TIMEOUT);
						connection.setDoInput(true);
						connection.connect();
						// Up to five reads half a second apart while the stream reports no bytes
						// available; the last one keeps the stream, whose reads wait for the bytes.
						for( int j=0; j<5; j++ ){
							iStream = connection.getInputStream();
							if(iStream.available() == 0 && j < 4){
								iStream = null;
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {}
								continue;
							} else {
								break;
							}
						}
					} else {
						iStream = ownerAct.getAssets().open( "tutorial/" + filespath[i]);
					}
						// Saving is retried up to five times, each from the stream's first byte, as a
						// failed attempt may have read part of it.
						iStream = new BufferedInputStream(iStream);
						// The mark limit lets the buffer keep every byte read since the mark, so
						// reset can rewind however far a failed save got.
						iStream.mark(Integer.MAX_VALUE);
						for( int j=0; j<5; j++ ){
							if (gameSave.Resource_path == 0) {
								savechk_f = file_save(filespath[i], iStream);
							} else {
								savechk_f = file_saveSD(filespath[i], iStream);
							}
							if(!savechk_f){
								iStream.reset();
								try {
								  Thread.sleep(500);
								} catch (InterruptedException e) {}
								continue;
							}else{
								break;
							}
						}
						
					// The first file that cannot be saved stops the loop, and later files are not
					// fetched.
					if(!savechk_f){
						bHDError = true;
						bError = true;
						break;
					}else{
						bError = false;
					}
				} catch (IOException e) {
					// Covers connection and stream failures as well as a missing tutorial asset,
					// and also stops the loop.
					bError = true;
					break;
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// 0 means no storage error, 1 means saving to the resPath directory failed, and 2 means
		// saving to internal storage failed.
		int type = 0;
		if ( bHDError ) {
			type = 1;
			if ( gameSave.Resource_path == 0 ) {
				type = 2;
			}
		}
		// Modes 2 and 4 never notify the activity, so their flags go unused.
		if ( questMode != 2 && questMode != 4 ) {
			ownerAct.onResourcesDownloaded( result, bError, type );
		}
	}

	/**
	 * Copies the stream in 10 KB chunks into a private file in the app's files directory,
	 * replacing any earlier content. On success it closes the input stream, so the caller must not
	 * read from it again. Any exception returns false.
	 */
	boolean file_save(String path, InputStream iStream){
		try {
			OutputStream fileOutputStream = new BufferedOutputStream(ownerAct.openFileOutput(path, Context.MODE_PRIVATE));
		    byte[] buffer = new byte[1024 * 10];
		    while (true) {
		    	// 書き込んだデータのサイズを取得
		        int size = iStream.read(buffer);
		        // 最後まで書き込んだかチェック
		        if (-1 == size) {
		        	break;
		        }
		        // データを書き込み
		        fileOutputStream.write(buffer, 0, size);
		      }
		    iStream.close();
		    fileOutputStream.close();
		    System.gc();
		    return true;
		} catch (Exception e2) {
			return false;
		}
	}

	/**
	 * Writes the stream to resPath plus path in 10 KB chunks, repeating the write up to five times
	 * while the file ends up empty. It returns true once a pass completes without an exception,
	 * whatever length the file ends with.
	 */
	boolean file_saveSD(String path, InputStream iStream){
		try {
		File file = new File(USDragonActivity.resPath + path);
		// mkdir creates only the immediate parent directory.
		file.getParentFile().mkdir();
		int count = 5;
		do {
		    OutputStream fos = new BufferedOutputStream(new FileOutputStream(file, false));
		    // バッファサイズ
		    byte[] buffer = new byte[1024 * 10];
		    while (true) {
		        // ファイルの末尾に達したらループを抜けます。
		    	// 書き込んだデータのサイズを取得
		        int size = iStream.read(buffer);
		        // 最後まで書き込んだかチェック
		        if (-1 == size) {
		        	break;
		        }
		        // データを書き込み
		        fos.write(buffer, 0, size);
		      }
		    // これらのデータを保存・開放します。
		    fos.flush();
		    fos.close();
		    
			if(file.length() == 0){
				count--;
			}else{
				break;
			}
			
		} while(count > 0);
		iStream.close();
		System.gc();
	    return true;
		} catch (Exception e) {
			return false;
		}
	}

	
	/**
	 * Replaces every occurrence of the token, not just the first.
	 */
	private static String msgParamChange (String msg,String yuan, String chang) {
		return msg.replace(yuan, chang);
	}
}
