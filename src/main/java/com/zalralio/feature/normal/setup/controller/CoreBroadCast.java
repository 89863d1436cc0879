/*
 * Schedules, stores and fires reminder alarms, each described by a SetupSnapModel. Reminders are
 * kept as one JSON object in an app preference, with one array per category key (feed, beauty,
 * outdoor, sexy); when that preference is empty or does not start with "{", the bundled asset
 * default_setup is read instead. The save, remove and restore methods rewrite that object, and
 * refresh picks the stored reminder with the smallest positive time and schedules a repeating
 * alarm for it. When the alarm fires, onReceive plays the reminder's audio twice, shows its text
 * as a toast and calls refresh again to schedule the next one.
 */
package com.zalralio.feature.normal.setup.controller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.zalralio.common.JsonUtils;
import com.zalralio.common.PreferenceUtils;
import com.zalralio.common.ResourceUtils;
import com.zalralio.frame.ExceptionManager;
import com.zalralio.model.SetupSnapModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoreBroadCast extends BroadcastReceiver {

	public static final String BEAUTY = "beauty";
	public static final String FEED = "feed";
	public static final String OUTDOOR = "outdoor";
	public static final String SEXY = "sexy";
	public static final String setupName = "alerm_setup_name";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts without an "id" extra are ignored, so nothing plays and nothing is
		// rescheduled.
		if(intent.hasExtra("id")){
			long id = intent.getLongExtra("id", 0);
			doAlermResult(context, id);
			
			// Rescheduling happens after every alarm, so the single pending alarm always moves on
			// to whichever stored reminder now has the smallest time.
			refresh(context);
		}
	}
	
	public static void register(Context context, long time, long repeat, long id) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, CoreBroadCast.class);
		intent.putExtra("id", id);
		// Extras are not part of Intent matching, so register, unRegister and clearRegister all
		// address the same PendingIntent (request code 0). Scheduling one reminder therefore
		// replaces any earlier one, and cancelling cancels it whatever its id.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pi);
		am.setInexactRepeating(AlarmManager.RTC_WAKEUP, time, repeat, pi);
		
		// Records the id of the reminder that is currently scheduled.
		PreferenceUtils.writeAppPreference("SetUped", "" + id);
	}

	public static void unRegister(Context context, long id) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, CoreBroadCast.class);
		intent.putExtra("id", id);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pi);
	}
	
	public static void clearRegister(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, CoreBroadCast.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pi);
	}
	
	public static void removeAlerm(String nType, SetupSnapModel nParam){
		List<SetupSnapModel> tmpList = readAlerm(nType);
		String jsonStr = PreferenceUtils.readAppPreference(setupName);
		// Builds the updated object from the stored JSON, or from the defaults if nothing is
		// stored, so the other category arrays are kept.
		if(jsonStr == null || jsonStr.equals("") || !jsonStr.trim().startsWith("{")){
			jsonStr = getDefaultSetup();
		}
		// When the category list is empty or null, nothing is written back.
		if(tmpList!= null && tmpList.size()>0){
			for(int i=0;i<tmpList.size();i++){
				if(tmpList.get(i).getId() == nParam.getId()){
					tmpList.remove(i);
				}
			}
		
			try {
				JSONObject source = new JSONObject(jsonStr);
				JSONArray jarray = JsonUtils.fromArray(tmpList,null);
				source.put(nType, jarray);
				PreferenceUtils.writeAppPreference(setupName, source.toString());
			} catch (JSONException e) {
				ExceptionManager.collectException(e);
				e.printStackTrace();
			}
		}
	}
	
	public static void restoreAlerm(String nType){
		// The asset defaults are used twice: as the base object when nothing is stored, and as the
		// source of the replacement array.
		String oldJson = getDefaultSetup();
		String jsonStr = PreferenceUtils.readAppPreference(setupName);
		try {
			JSONObject jobj = null;
			if(jsonStr == null || jsonStr.equals("") || !jsonStr.startsWith("{")){
				jobj = new JSONObject(oldJson);
			}
			else{
				jobj = new JSONObject(jsonStr);
			}
			if(oldJson != null && !oldJson.equals("") && oldJson.startsWith("{")){
				JSONObject jdef = new JSONObject(oldJson);
				// getJSONArray throws when the defaults lack this key; the catch below then leaves
				// the stored preference unchanged.
				JSONArray tmp = jdef.getJSONArray(nType);
				if(tmp != null){
					// Only this category is reset to its default entries, while the other
					// categories keep their stored arrays.
					jobj.put(nType, tmp);
					PreferenceUtils.writeAppPreference(setupName, jobj.toString());
				}
			}
			
		} catch (JSONException e) {
			ExceptionManager.collectException(e);
			e.printStackTrace();
		}
	}
	
	public static void saveAlerm(String nType, SetupSnapModel nParam){
		List<SetupSnapModel> tmpList = readAlerm(nType);
		if(tmpList == null){
			tmpList = new ArrayList<SetupSnapModel>();
		}
		if(tmpList!= null){
			boolean isNew = true;
			// An entry with the same id is replaced in place, keeping its position. Otherwise the
			// new entry is appended at the end.
			for(int i=0;i<tmpList.size();i++){
				if(tmpList.get(i).getId() == nParam.getId()){
					tmpList.remove(i);
					tmpList.add(i, nParam);
					isNew = false;
				}
			}
			if(isNew){
				tmpList.add(nParam);
			}
		}
		JSONArray jarray = JsonUtils.fromArray(tmpList,null);
		String jsonStr = PreferenceUtils.readAppPreference(setupName);
		
		if(jsonStr == null || jsonStr.equals("") || !jsonStr.trim().startsWith("{")){
			jsonStr = getDefaultSetup();
		}
		try {
			JSONObject jsonList = new JSONObject();
			if(jsonStr != null && !jsonStr.equals("")){
				jsonList = new JSONObject(jsonStr);
			}
			jsonList.put(nType, jarray);
			PreferenceUtils.writeAppPreference(setupName, jsonList.toString());
		} catch (JSONException e) {
			ExceptionManager.collectException(e);
			e.printStackTrace();
			
		}
		
	}
	
	/**
	 * Merges all categories in the fixed order feed, beauty, outdoor, sexy, reusing the feed list
	 * as the result. A category that fails to parse is skipped.
	 */
	public static List<SetupSnapModel> readAlerm(){
		List<SetupSnapModel> tmpList = readAlerm(FEED);
		List<SetupSnapModel> beautyList = readAlerm(BEAUTY);
		List<SetupSnapModel> outdoorList = readAlerm(OUTDOOR);
		List<SetupSnapModel> sexyList = readAlerm(SEXY);
		
		if(tmpList == null){
			tmpList = new ArrayList<SetupSnapModel>();
		}
		
		if(beautyList != null && beautyList.size()>0){
			tmpList.addAll(beautyList);
		}
		
		if(outdoorList != null && outdoorList.size()>0){
			tmpList.addAll(outdoorList);
		}
		
		if(sexyList != null && sexyList.size()>0){
			tmpList.addAll(sexyList);
		}
		
		return tmpList;
	}
	
	/**
	 * Returns an empty list when the key is missing or its array is empty, and null only when the
	 * JSON cannot be parsed.
	 */
	public static List<SetupSnapModel> readAlerm(String nType){
		String jsonStr = PreferenceUtils.readAppPreference(setupName);
		if(jsonStr == null || jsonStr.equals("") || !jsonStr.trim().startsWith("{")){
			jsonStr = getDefaultSetup();
		}
		try {
			JSONObject jsonList = new JSONObject(jsonStr);
			
			if(jsonList.has(nType)){
				JSONArray jarray = jsonList.getJSONArray(nType);
				if(jarray!= null && jarray.length()>0){
					List<SetupSnapModel> list = new ArrayList<SetupSnapModel>();
					for(int i=0;i<jarray.length();i++){
						// Each array element is mapped onto a SetupSnapModel by JsonUtils.
						SetupSnapModel model = (SetupSnapModel) JsonUtils.fromJSON(jarray.getJSONObject(i), SetupSnapModel.class,null);
						list.add(model);
					}
					return list;
				}
			}
			return new ArrayList<SetupSnapModel>();
		} catch (JSONException e) {
			ExceptionManager.collectException(e);
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the first match in merged category order, or null if no reminder has this id.
	 */
	public static SetupSnapModel findAlerm(long id){
		List<SetupSnapModel> tmpList = readAlerm();
		if(tmpList!= null && tmpList.size()>0){
			for(int i=0;i<tmpList.size();i++){
				if(tmpList.get(i).getId() == id){
					return tmpList.get(i);
				}
			}
		}
		return null;
	}
	
	public static SetupSnapModel findNextAlerm(){
		List<SetupSnapModel> tmpList = readAlerm();
		SetupSnapModel model = null;
		if(tmpList!= null && tmpList.size()>0){
			long minTime = -1;
			for(int i=0;i<tmpList.size();i++){
				// minTime stays at -1 until a positive time is found, so entries with a zero or
				// negative time are never chosen. For example, times 0, 500 and 300 give 300.
				if(minTime > tmpList.get(i).getTimeValue() || minTime == -1){
					if(tmpList.get(i).getTimeValue() > 0){
						minTime = tmpList.get(i).getTimeValue();
						model = tmpList.get(i);
					}
				}
			}
		}
		return model;
	}
	
	public static void doAlermResult(Context context, long id){
		SetupSnapModel model = findAlerm(id);
		if(model != null){
			playVoice(context, model.getAudioPath(),2);
			ResourceUtils.showToast(context, model.getSetContent());
		}
	}
	
	/**
	 * Filenames in this comma-terminated list are loaded from assets, and any other name is
	 * treated as a filesystem path.
	 */
	public static final String default_file = "first.mp3,hungry.mp3,niengshi.mp3,out_play.mp3,out_look.mp3,beauty.mp3,spat.mp3,other.mp3,";
	/**
	 * One player is shared by all calls, so starting a new sound stops and releases the previous
	 * one.
	 */
	private static MediaPlayer mp;
	public static String getDefaultSetup(){
		try {        
            // Reads the asset in 2048-byte chunks until read returns no more bytes, then decodes
            // the whole buffer as UTF-8.
            byte[] buffer = new byte[2048];
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            
            InputStream ins = ResourceUtils.getResources().getAssets().open("default_setup");
            int len=ins.read(buffer);         //获取实际读到的byte有多少个
            while(len > 0){
            	sb.write(buffer,0,len);        //取len数量的byte
            	len = ins.read(buffer); 
            }
            ins.close();
            
            return sb.toString("utf-8");
		} catch (IOException e) {
			ExceptionManager.collectException(e);
			e.printStackTrace();
		} 
		// An empty string is returned when the asset cannot be read. Callers that parse it then
		// fail with a JSONException, which they catch.
		return "";
	}
	
	public static final int OFF = 0;
	public static final int ON = 1;
	public static final int perDay = 1;
	public static final int perMonth = 2;
	
	public static void playVoice(Context context, String filename){
		playVoice(context, filename,1);
	}
	
	public static void playVoice(Context context, String filename, int times){
		if(mp != null && mp.isPlaying()){
			mp.stop();
		}
		if(mp != null){
			mp.release();
		}
		mp = new MediaPlayer();
		mp.setOnCompletionListener(new PlayOnCompletion(times));
		// With an empty filename the new player gets no data source, so nothing plays.
		if(filename == null || filename.equals("")){
			
		}
		else{
			try {
				File dataSoure = null;
				// Appending "," matches whole list entries, so "out.mp3" does not match
				// "out_play.mp3,".
				if(default_file.contains(filename+",")){
					AssetFileDescriptor fileDescriptor = context.getResources().getAssets().openFd(filename);
					mp.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
					fileDescriptor.close();
				}
				else{
				   dataSoure = new File(filename);
					// A missing file returns before prepare, so the new player is left idle.
					if(!dataSoure.exists()){
						return;
					}
					mp.setDataSource(filename);
				}
				mp.prepare();
				mp.start();
			} catch (IllegalArgumentException e) {
				ExceptionManager.collectException(e);
				e.printStackTrace();
			} catch (IllegalStateException e) {
				ExceptionManager.collectException(e);
				e.printStackTrace();
			} catch (IOException e) {
				ExceptionManager.collectException(e);
				e.printStackTrace();
			} 
		}
	}
	
	/**
	 * Restarts playback on each completion until the count runs out. For example, a count of 2
	 * plays the sound, drops to 1 and restarts, then drops to 0 and stops.
	 */
	public static class PlayOnCompletion implements MediaPlayer.OnCompletionListener{

		private int playCount;
		
		public PlayOnCompletion(int count) {
			super();
			playCount = count;
		}
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			playCount--;
			if(playCount>0)
				mp.start();
		}
	}
	
	
	/**
	 * When no reminder has a positive time, any scheduled reminder alarm is cancelled.
	 */
	public static void refresh(Context context){
		SetupSnapModel nextmodel = findNextAlerm();
		if(nextmodel != null){
			register(context, nextmodel.getTimeValue(), nextmodel.getRepeatLength(), nextmodel.getId());
		}
		else{
			clearRegister(context);
		}
	}
}
