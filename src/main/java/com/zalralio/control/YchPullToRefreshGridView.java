/*
 * Wraps a pull-to-refresh grid so that pulling down reloads page 0 from a JSON-array endpoint and
 * replaces the adapter's items, while pulling up fetches the page at currentPage and appends it.
 * Both loads go through VolleyFrame.LoadJSONArray and take the URL, query map and item class from
 * a ConfigParamListener, so the listener must be set before any refresh fires. Setting the
 * listener also copies its total line count into totalLines, which decides after each successful
 * load whether pull-up stays enabled. Every response or error ends in onComplete, which stops the
 * refresh animation, switches the empty view to its no-data panel and posts a COMPLETE_STATE
 * message to the listener. With isUsePageModel true, the pull handlers start no request.
 */
package com.zalralio.control;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zalralio.base.YchBaseAdapter;
import com.zalralio.common.JsonUtils;
import com.zalralio.common.ResourceUtils;
import com.zalralio.frame.ExceptionManager;
import com.zalralio.network.volley.VolleyFrame;
import com.zalralio.network.volley.base.Response;
import com.zalralio.network.volley.base.VolleyError;
import com.zalralio.yochongapp.R;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * @Description:下拉刷新
 * @ClassName YchPullToRefreshGridView
 */
public class YchPullToRefreshGridView extends PullToRefreshGridView {
	/** 记录加载中记录数 **/
	private long totalLines = 1000;//总记录数
	/** 当前页码 **/
	private int currentPage = 0;// 当前分页页码
	/**等待加载**/
	private View waitforView;
	/** 无数据提示界面 */
    private View noneDataView;
    /** 正在读取数据提示界面 */
    private View progressView;
    /**完成状态**/
    public static final int COMPLETE_STATE = 1;
	/** 控件数据处理监听器 */
	private ConfigParamListener configListener;
	/** 数据填充适配器 */
	private YchBaseAdapter targetAdapter;
	/** ListView数据更新方式 (true-采用页码模式 false-采用多页方式) **/
	private boolean isUsePageModel = false;
	
	public YchPullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each constructor ends with initData, so every instance starts in Mode.BOTH with the same
		// footer labels and empty view.
		initData(context);
	}

	public YchPullToRefreshGridView(Context context, Mode mode) {
		super(context, mode);
		initData(context);
	}

	public YchPullToRefreshGridView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
		initData(context);
	}

	public YchPullToRefreshGridView(Context context) {
		super(context);
		initData(context);
	}
	
	/**
	 * 初始化相关参数，在构造方法中调用
	 * @param context 
	 */
	private void initData(Context context){
		//设置刷新模式
		setMode(Mode.BOTH);
		//设置刷新标题
		getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载中..");  
		// Only the end (pull-up) loading layout gets these labels; the header keeps the library's
		// defaults.
		getLoadingLayoutProxy(false, true).setPullLabel("加入更多");  
		getLoadingLayoutProxy(false, true).setReleaseLabel("放开加载");
		
		// The inflated view becomes the grid's empty view, so it shows only while the adapter
		// holds no items; setProgress switches between its two panels.
		waitforView = LayoutInflater.from(getContext()).inflate(R.layout.listview_refresh_load, null);
        setEmptyView(waitforView);
	}
	
	protected void setProgress(boolean isProgress) {
        if (waitforView != null) {
            // Both panels are looked up again on every call, and a panel missing from the layout
            // is skipped.
            noneDataView  = waitforView.findViewById(R.id.listview_reload_panel);
            progressView = waitforView.findViewById(R.id.listview_waitfor_panel);
            if (isProgress) {
                if (noneDataView != null) {
                    noneDataView.setVisibility(View.GONE);
                }
                if (progressView != null) { 
                    progressView.setVisibility(View.VISIBLE);
                }
            } else {
                if (noneDataView != null) {
                    noneDataView.setVisibility(View.VISIBLE);
                }
                if (progressView != null) { 
                    progressView.setVisibility(View.GONE);
                }
            }
        }
    }
	
	public <T extends YchBaseAdapter> void initAdapter(T targetAdapter){
		// An adapter that already holds items starts at page 1, so the first pull-up asks for page
		// 1 instead of fetching page 0 again; the progress panel stays up until the first load
		// completes.
		setAdapter(targetAdapter);
		this.targetAdapter = targetAdapter;
		if(this.targetAdapter.getCount()>0){
			currentPage = 1;
		}
		setProgress(true);
		// 设置刷新监听  
		setOnRefreshListener(new OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// In page model neither pull starts a request here.
				if(!isUsePageModel){
					updatePageByArray();	
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				if(!isUsePageModel){
					addNewPageByArray();
				}
			}
		});
	}
	
	/**
	 * 初始化数据适配器
	 * 
	 * @param <T>
	 * @param targetAdapter 目标适配器
	 * @param listener 项目自定义监听器
	 * @param isRefresh 是否需要自动刷新ListView(true-手动刷新 false-等客户下拉)
	 */
	public <T extends YchBaseAdapter> void initAdapter(T targetAdapter, ConfigParamListener listener, boolean isRefresh){
		// The listener is stored before any load, because updatePageByArray reads its URL, map and
		// item class.
		setConfigListener(listener);
		initAdapter(targetAdapter);
		if(isRefresh && !isUsePageModel){
			updatePageByArray();
		}
	}
	
	/**
	 * 初始化数据适配器
	 * 
	 * @param <T>
	 * @param targetAdapter 目标适配器
	 * @param listener 项目自定义监听器
	 * @param isRefresh 是否需要自动刷新ListView(true-手动刷新 false-等客户下拉)
	 * @param isUsePageModel ListView数据更新方式 (true-采用页码模式 false-采用多页方式)
	 */
	public <T extends YchBaseAdapter> void initAdapter(T targetAdapter, ConfigParamListener listener, boolean isRefresh, boolean isUsePageModel){
		// The flag is assigned before initAdapter, so the auto-refresh check below and the
		// installed pull handlers both see the new mode.
		this.isUsePageModel = isUsePageModel;
		setConfigListener(listener);
		initAdapter(targetAdapter);
		if(isRefresh && !isUsePageModel){
			updatePageByArray();
		}
	}
	
	/**
	 * 在最后一条记录后添加数据。根据特定接口分多次分页加载数据
	 */
	private void addNewPageByArray(){
		// After a first load currentPage is 1, so pull-up requests getMap(1); on a non-empty
		// answer currentPage becomes 2, and so on.
		VolleyFrame.LoadJSONArray(configListener.getURL(),configListener.getMap(currentPage), new Response.Listener<JSONArray>() {
			public void onResponse(JSONArray json) {
				if(json != null){
					List<?> tmpData = JsonUtils.toArray(json, configListener.getItemClass(), null);
					// A null, empty or unparsable page leaves currentPage and the mode unchanged,
					// so the next pull-up asks for the same page again.
					if (tmpData != null && tmpData.size() > 0) {
						// currentPage默认为0，有数据时将当前页码加1
						targetAdapter.addDataToListView(tmpData);
						currentPage += 1;
						// Once the adapter holds totalLines items, pull-up is switched off: with
						// totalLines 40 and 40 items only pull-down remains, and with the default
						// of 1000 it stays on far longer.
						if (targetAdapter.getCount()>=totalLines) {
							setMode(Mode.PULL_FROM_START);
						}else{
							setMode(Mode.BOTH);
						}
					} 
				}
				// onComplete runs for every response, including null or empty ones, so the refresh
				// animation always ends.
				onComplete();
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				// Errors while appending are only collected; no toast is shown, unlike a failed
				// first-page load.
				ExceptionManager.collectException(error);
				onComplete();
			}
		});
	}
	
	/**
	 * 根据特定接口加载第一页数据
	 */
	private void updatePageByArray(){
		// Page 0 is always requested here, and its items replace the adapter's contents.
		VolleyFrame.LoadJSONArray(configListener.getURL(), configListener.getMap(0), new Response.Listener<JSONArray>() {
			public void onResponse(JSONArray json) {
				if(json != null){
					List<?> tmpData = JsonUtils.toArray(json, configListener.getItemClass(), null);
					if (tmpData != null && tmpData.size() > 0) {
						targetAdapter.updateListView(tmpData);
						// currentPage默认为0，有数据时将当前页码置为1
						currentPage = 1;
						if (targetAdapter.getCount()>=totalLines) {
							setMode(Mode.PULL_FROM_START);
						}else{
							setMode(Mode.BOTH);
						}
					} 
				}
				onComplete();
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				ResourceUtils.showToast(R.string.load_failure);
				onComplete();
				ExceptionManager.collectException(error);
			}
		});
	}
	
	/**完成加载动作处理**/
	private void onComplete() {
		onRefreshComplete();
		setProgress(false);
		if (configListener !=null) {
			Message msg = new Message();
			msg.what = COMPLETE_STATE;
			// The COMPLETE_STATE message carries totalLines, boxed as a Long, in obj.
			msg.obj = totalLines;
			configListener.sendMessage(msg);
		}
	}
	
	/**
	 * The grid calls getMap with page numbers counted from 0 and reads getTotalLines only when the
	 * listener is set.
	 */
	public interface ConfigParamListener{
		/**ListView对应显示类型**/
		public Class getItemClass();
		/**填充ListView空模板文字说明**/
		public String showEmptyLabel();
		/**分页加载对应需连接URL**/
		public String getURL();
		/**动态组合分页参数**/
		public Map<String, String> getMap(int pageNum);
		/**获取总记录数**/
		public long getTotalLines();
		/**此方法中添加ProgressBar或Dialog进行显示隐藏**/
		public void sendMessage(Message msg);
	}
	
	public ConfigParamListener getConfigListener() {
		return configListener;
	}

	public void setConfigListener(ConfigParamListener configListener) {
		this.configListener = configListener;
		if (configListener != null) {
			// totalLines is read only here, so a later change to the listener's total goes unseen
			// until the listener is set again; a null listener keeps the previous value.
			totalLines = configListener.getTotalLines();
		}
	}
	
	public YchBaseAdapter getTargetAdapter() {
		return targetAdapter;
	}
}
