/*
 * Supplies lists for five model types, and each method returns a new, empty ArrayList. Because
 * every call builds a fresh mutable list, callers can add to it without affecting other callers,
 * and iterating the result yields nothing.
 */
package com.zalralio.network;

import com.zalralio.model.InterSnapModel;
import com.zalralio.model.NearSnapModel;
import com.zalralio.model.PetTypeSnapModel;
import com.zalralio.model.SetupSnapModel;
import com.zalralio.model.TopicAnswerSnapModel;

import java.util.ArrayList;
import java.util.List;

public class TestProvider {

	public static List<PetTypeSnapModel> getPetTypeSnapModels(){
		return new ArrayList<PetTypeSnapModel>();
	}
	
	public static List<InterSnapModel> getInterSnapModels() {
		return new ArrayList<InterSnapModel>();
	}

	public static List<NearSnapModel> getNearSnapModels() {
		return new ArrayList<NearSnapModel>();
	}
	
	public static List<SetupSnapModel> getSetupSnapModels(){
		return new ArrayList<SetupSnapModel>();
	}
	
	public static List<TopicAnswerSnapModel> getTopicAnswerSnapModels() {
		return new ArrayList<TopicAnswerSnapModel>();
	}
	
}
