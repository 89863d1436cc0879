/*
 * Wraps a pull-to-refresh list that loads JSON-array pages by POST and fills a YchBaseAdapter with
 * them. Pulling down, or initAdapter with isRefresh, runs updatePageByArray, which requests offset
 * 0, replaces the adapter's items and sets currentPage to 2. Pulling up runs addNewPageByArray,
 * which requests the next ten rows and appends them. Each request body is the listener's getParams
 * object plus a row offset under "currentPage" and a fixed "lineCount" of 10. A reply shorter than
 * ten rows switches the footer to a no-more-pages text, and a fresh reload restores it. onComplete
 * stops the animation, shows the no-data panel and reports a count to the optional
 * ObtainCountListener.
 */
package com.zalralio.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalralio.base.YchBaseAdapter;
import com.zalralio.common.JsonUtils;
import com.zalralio.frame.ExceptionManager;
import com.zalralio.network.volley.VolleyFrame;
import com.zalralio.network.volley.base.Response;
import com.zalralio.network.volley.base.VolleyError;
import com.zalralio.yochongapp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:下拉刷新ListView
 * @ClassName YchPullToRefreshListView
 */
public class YchPullToRefreshListView extends PullToRefreshListView {

	/** 记录加载中记录数 **/
	private long totalLines = 0;//总记录数
	/** 当前页码 **/
	private int currentPage = 1;// 当前分页页码
	/** 标识是否为最后一页 **/
	private boolean isLastPage;
	/**等待加载**/
	private View waitforView;
	/** 无数据提示界面 */
    private View noneDataView;
    /** 正在读取数据提示界面 */
    private View progressView;
	/** 控件数据处理监听器 */
	private ConfigParamListener configListener;
	/** 获取数据总记录数监听器 */
	private ObtainCountListener countListener;
	/** 数据填充适配器 */
	private YchBaseAdapter targetAdapter;

	public YchPullToRefreshListView(Context context) {
		super(context);
		// initLoadingLayout runs inside every constructor, so a subclass override executes before
		// the subclass's own field initializers.
		initLoadingLayout();
	}

	public YchPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLoadingLayout();
	}

	public YchPullToRefreshListView(Context context, Mode mode) {
		super(context, mode);
		initLoadingLayout();
	}

	public YchPullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
		initLoadingLayout();
	}

	/**
	 * 初始化加载界面设置，子类可以重写该方法进行操作，注意在构造方法中调用
	 */
	protected void initLoadingLayout() {
		setMode(Mode.BOTH);// 同时支持上下拉
		setStartLoadingLabel();
		setEndLoadingLabel();
		// The library's scroll indicators are hidden, so only the header and footer loading
		// layouts show progress.
		setShowIndicator(false);
		// The empty view appears only while the adapter holds no items; setProgress chooses which
		// of its panels is visible.
		waitforView = LayoutInflater.from(getContext()).inflate(R.layout.listview_refresh_load, null);
        setEmptyView(waitforView);
	}
	
	protected void setProgress(boolean isProgress) {
        if (waitforView != null) {
            noneDataView  = waitforView.findViewById(R.id.listview_reload_panel);
            progressView = waitforView.findViewById(R.id.listview_waitfor_panel);
            // false shows the no-data panel and hides the progress panel; true does the reverse.
            if (!isProgress) {
                if (noneDataView != null) {
                    noneDataView.setVisibility(View.VISIBLE);
                }
                if (progressView != null) { 
                    progressView.setVisibility(View.GONE);
                }
            } else {
                if (noneDataView != null) {
                    noneDataView.setVisibility(View.GONE);
                }
                if (progressView != null) { 
                    progressView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
	
	/**
	 * 初始化数据适配器
	 * 
	 * @param targetAdapter 目标适配器
	 * @param listener 项目自定义监听器
	 * @param isRefresh 是否需要自动刷新ListView(true-手动刷新 false-等客户下拉)
	 */
	public <T extends YchBaseAdapter> void initAdapter(T targetAdapter, ConfigParamListener listener, boolean isRefresh){
		// The listener is stored before any load because both loaders read it; without isRefresh
		// the list stays empty until the user pulls.
		setConfigListener(listener);
		setAdapter(targetAdapter);
		this.targetAdapter = targetAdapter;
		setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				updatePageByArray();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				addNewPageByArray();
			}
		});
		if(isRefresh){
			setProgress(true);
			updatePageByArray();
		}
	}
	
	/**
	 * 通过页面参数动态组装JSONObject参数
	 * @param currentPage 页码
	 * @return 查询参数
	 */
	private JSONObject getCustomParam(int currentPage){
		//获取自定义查询条件串
		JSONObject param = configListener.getParams(currentPage);
		if (param==null) {
			param=new JSONObject();
		}
		int startnum;
		// The offset is (page-1)*10, capped at the adapter's count: page 3 with 25 items gives 20,
		// page 3 with 12 items gives 12, and page 1 always gives 0.
		if((currentPage-1)*10 > targetAdapter.getCount()){
            startnum = targetAdapter.getCount();
        }else{
            startnum = (currentPage-1)*10;
        }
		try {
			// The "currentPage" key carries this row offset, not a page number, and the fixed 10
			// matches the short-page test in addNewPageByArray.
			param.put("currentPage", (startnum));
            param.put("lineCount", 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return param;
	}
	
	/**
	 * 在最后一条记录后添加数据。根据特定接口分多次分页加载数据
	 */
	private void addNewPageByArray(){
		VolleyFrame.LoadJSONArray("POST", getCustomParam(currentPage),configListener.getURL(), new Response.Listener<JSONArray>() {
			public void onResponse(JSONArray json) {
				List<?> tmpData = JsonUtils.toArray(json, configListener.getItemClass(), null);
				// currentPage advances only when rows arrive; totalLines is not touched here, so
				// the count listener keeps receiving the first page's size.
				if (tmpData != null && tmpData.size() > 0) {
					// 有数据时将当前页码加1
					currentPage += 1;
					targetAdapter.addDataToListView(tmpData);
				} 
				// 返回不足一页(10条)时已是最后一页,更改最后一页提示内容
				if (tmpData == null || tmpData.size() < 10) {
					setLastPageLoadingLabel();
				}
				onComplete(true);
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				ExceptionManager.collectException(error);
				onComplete(false);
			}
		});
	}
	
	/**
	 * 根据特定接口加载第一页数据
	 */
	public void updatePageByArray(){
		// getCustomParam(1) always yields offset 0, so this reload restarts from the first row.
		VolleyFrame.LoadJSONArray("POST", getCustomParam(1), configListener.getURL(), new Response.Listener<JSONArray>() {
			public void onResponse(JSONArray json) {
				List<?> tmpData = JsonUtils.toArray(json, configListener.getItemClass(), null);
					// toArray gives null for an empty array: that answer is an empty first page.
					if (tmpData == null && json.length() == 0) {
						tmpData = new ArrayList<Object>();
					}
					// A null result from a non-empty reply leaves the adapter, currentPage and the
					// footer labels as they were.
					if (tmpData != null) {
						// 第一页已加载，下次从第二页开始
						currentPage = 2;
						// totalLines becomes the size of this first page only, for example 10, and
						// that is the count onComplete reports.
						totalLines = tmpData.size();
						targetAdapter.updateListView(tmpData);
						// 重新加载后底部恢复为加载提示
						setEndLoadingLabel();
					} 
				onComplete(true);
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				ExceptionManager.collectException(error);
				onComplete(false);
			}
		});
	}
	
	/**完成加载动作处理**/
	private void onComplete(boolean isNormal) {
		onRefreshComplete();
		setProgress(false);
		// A failed request reports 0 instead of the last totalLines; with no count listener set,
		// nothing is reported.
		if (countListener !=null) {
			if (isNormal) {
				countListener.getCount(totalLines);
			} else {
				countListener.getCount(0);
			}
		}
	}
	
	/**
	 * getParams receives 1 from updatePageByArray and currentPage from addNewPageByArray.
	 */
	public interface ConfigParamListener{
		/**ListView对应显示类型**/
		public Class getItemClass();
		public JSONObject getParams(int pageNum);
		/**分页加载对应需连接URL**/
		public String getURL();
	}
	
	public interface ObtainCountListener{
		void getCount(long totalCount);
	}

	public ConfigParamListener getConfigListener() {
		return configListener;
	}

	public void setConfigListener(ConfigParamListener configListener) {
		this.configListener = configListener;
	}
	
	public YchBaseAdapter getTargetAdapter() {
		return targetAdapter;
	}
	
	public void setCountListener(ObtainCountListener countListener) {
		this.countListener = countListener;
	}
	
	/**设置最后一个列表项提示信息**/	
	protected void setLastPageLoadingLabel() {
		ILoadingLayout endLabels = getLoadingLayoutProxy(false, true);
		// Clearing the drawable leaves the footer showing text only; setEndLoadingLabel puts the
		// rotating drawable back.
		endLabels.setLoadingDrawable(null);
		endLabels.setPullLabel(getResources().getString(R.string.home_request_not_more_page));  
		endLabels.setRefreshingLabel(getResources().getString(R.string.home_request_not_more_page));  
		endLabels.setReleaseLabel(getResources().getString(R.string.home_request_not_more_page));
	}
	
	/**底部列表项重置成默认提示信息**/
	private void setEndLoadingLabel() {
		ILoadingLayout endLabels = getLoadingLayoutProxy(false, true);
		endLabels.setLoadingDrawable(getResources().getDrawable(R.drawable.default_ptr_rotate));
		endLabels.setPullLabel(getResources().getString(R.string.pull_to_refresh_footer_refreshing_label));  
		endLabels.setRefreshingLabel(getResources().getString(R.string.pull_to_refresh_footer_refreshing_label));  
		endLabels.setReleaseLabel(getResources().getString(R.string.pull_to_refresh_footer_refreshing_label));
	}
	
	/**重置成默认提示信息**/
	private void setStartLoadingLabel() {
		// Only the header labels are set here; its pull and refreshing labels share one string,
		// and its release label uses another.
		ILoadingLayout startLabels = getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getResources().getString(R.string.pull_to_refresh_footer_refreshing_label));  
		startLabels.setRefreshingLabel(getResources().getString(R.string.pull_to_refresh_footer_refreshing_label));  
		startLabels.setReleaseLabel(getResources().getString(R.string.pull_to_refresh_footer_release_label));  
	}
}
