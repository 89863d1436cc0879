package com.zalralio.network;

import com.zalralio.model.InterSnapModel;
import com.zalralio.model.NearSnapModel;
import com.zalralio.model.PetTypeSnapModel;
import com.zalralio.model.SetupSnapModel;
import com.zalralio.model.TopicAnswerSnapModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method returns a new, empty, mutable ArrayList. A caller may add to the list it receives,
 * and later calls are not affected.
 */
public class TestProvider {

	/**
	 * Always empty. Callers must handle a list with no items.
	 */
	public static List<PetTypeSnapModel> getPetTypeSnapModels(){
		List<PetTypeSnapModel> rtnList = new ArrayList<PetTypeSnapModel>();
		return rtnList;
	}
	
	public static List<InterSnapModel> getInterSnapModels() {
		List<InterSnapModel> rtnList = new ArrayList<InterSnapModel>();
		return rtnList;
	}

	public static List<NearSnapModel> getNearSnapModels() {
		List<NearSnapModel> rtnList = new ArrayList<NearSnapModel>();
		return rtnList;
	}
	
	public static List<SetupSnapModel> getSetupSnapModels(){
		List<SetupSnapModel> rtnList = new ArrayList<SetupSnapModel>();
		return rtnList;
	}
	
	public static List<TopicAnswerSnapModel> getTopicAnswerSnapModels() {
		List<TopicAnswerSnapModel> rtnList = new ArrayList<TopicAnswerSnapModel>();
		return rtnList;
	}
	
}
