/*
 * Keeps the current user in a lazily created singleton and syncs it with "LoginServlet".
 * getDefaultParam builds the base JSON every request here and in other controllers carries, using
 * the cached user's id and account, or 0 for both when there is no user. login restores the user
 * from the saved "UserConfig" entry. If that entry is missing, is not a JSON object, or holds no
 * positive id, login calls createUser. Create and fetch responses replace the cached user and
 * overwrite the saved entry, and network errors go to ExceptionManager.
 */
package com.zalralio.feature.me.controller;

import com.zalralio.base.YchBase;
import com.zalralio.common.FileUtils;
import com.zalralio.common.JsonUtils;
import com.zalralio.exception.YchFileException;
import com.zalralio.frame.ExceptionManager;
import com.zalralio.model.UserModel;
import com.zalralio.network.volley.VolleyFrame;
import com.zalralio.network.volley.base.Response;
import com.zalralio.network.volley.base.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户的控制类
 */
public class UserController extends YchBase {
	public final static String UserConfig="UserConfig";
	private static UserController instance;
	/**
	 * Null until login restores it or a create or fetch response arrives; these requests are
	 * asynchronous, so user can still be null right after login returns.
	 */
	private UserModel user;

	/**
	 * 返回当前类的唯一对象实例
	 */
	public static UserController getinstance() {
		if (instance == null) {
			instance = new UserController();
		}
		return instance;
	}

	public JSONObject getDefaultParam(String funcName) {
		JSONObject param=new JSONObject();
		try {
			param.put("license", "YOUR_LICENSE_KEY");
			param.put("featureName", funcName);
			
			// Before any user is known, requests still carry the user and account keys, each set
			// to 0.
			if (user!=null) {
				param.put("user", user.getId());
				param.put("account", user.getAccount());
			}else{
				param.put("user", 0);
				param.put("account", 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return param;
	}
	
	/**
	 * 创建用户
	 */
	public void createUser(){
		JSONObject param=getDefaultParam("Create");
		
		VolleyFrame.LoadJSONObject("POST",VolleyFrame.getURL("LoginServlet"), param, new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject response) {
				// The reply is both turned into the cached user and saved whole, so the next login
				// can restore it without a request.
				user=(UserModel)JsonUtils.toBean(response, UserModel.class,null);
				try {
					FileUtils.saveConfig(UserConfig, response.toString());
				} catch (YchFileException e) {					
					e.printStackTrace();
				}
			}
			
		}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ExceptionManager.collectException(error);
					}
				});
	}
	
	/**
	 * 根据ID选择用户
	 */
	public void selectUser(long id){
		JSONObject param=getDefaultParam("Fetch");
		try {
			param.put("id", id);
			
			VolleyFrame.LoadJSONObject("POST",VolleyFrame.getURL("LoginServlet"), param, new Response.Listener<JSONObject>(){

				@Override
				public void onResponse(JSONObject response) {
					UserModel us=(UserModel)JsonUtils.toBean(response, UserModel.class,null);
					// Goes through the singleton, which is this same instance, so the fetched user
					// replaces the cached one.
					UserController.getinstance().setUser(us);
					try {
						FileUtils.saveConfig(UserConfig, response.toString());
					} catch (YchFileException e) {
						e.printStackTrace();
					}
				}
				
			}, new Response.ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError error) {
							ExceptionManager.collectException(error);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 修改用户的个人信息
	 */
	public void updateUser(UserModel model){
		JSONObject param=getDefaultParam("Modify");
		try {
			// The id is sent as a string, and the full model travels as a JSON string under
			// "model".
			param.put("id", model.getId()+"");
			JSONObject json=JsonUtils.toJSON(model, null);
			param.put("model", json.toString());
			
			VolleyFrame.LoadJSONObject("POST",VolleyFrame.getURL("LoginServlet"), param, new Response.Listener<JSONObject>(){

				@Override
				public void onResponse(JSONObject response) {
					try {
						// Once the request succeeds, saves the JSON of the submitted model rather
						// than the server's reply; the cached user field is not changed here.
						FileUtils.saveConfig(UserConfig, json.toString());
					} catch (YchFileException e) {
						e.printStackTrace();
					}
				}
				
			}, new Response.ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError error) {
							ExceptionManager.collectException(error);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 返回用户信息
	 * @return{@link UserModel}
	 */
	public UserModel getUser() {
		return user;
	}

	public void setUser(UserModel user) {
		this.user = user;
	}
	
	public void login(){
		String userStr="";
		try {
			// A read failure is ignored and leaves userStr empty, which falls through to
			// createUser.
			userStr= FileUtils.readConfig(UserConfig);
		} catch (YchFileException e) {
		}
		// Only content that starts with "{" is parsed; anything else is treated as no saved user.
		if (userStr != null && !userStr.equals("") && userStr.trim().startsWith("{")) {
			JSONObject jsonObj=null;
			try {
				jsonObj = new JSONObject(userStr);
				// A parse error leaves user as it was, so the id check below still decides whether
				// to create one.
				user=JsonUtils.toBean(jsonObj.toString(), UserModel.class);
			} catch (JSONException e) {				
				e.printStackTrace();
			}
			// A missing user or an id of 0 or less counts as no valid account, so a new one is
			// requested.
			if (user==null || user.getId() <=0) {
				this.createUser();
			}
		} else {
			this.createUser();
		}
	}
	

}
