/*
 * Base list adapter over a caller-supplied list; subclasses supply the row views, updateListView
 * swaps the whole list and addDataToListView appends a page, each followed by notifyDataSetChanged
 * so the attached view redraws.
 */
package com.zalralio.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类。list may be null until the first page arrives; it then counts as empty.
 */
public abstract class YchBaseAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> list;

	public YchBaseAdapter() {
	}

	public YchBaseAdapter(Context mContext, List<T> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public List<T> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 替换全部数据并刷新
	 */
	public void updateListView(List<T> list) {
		// The caller's list is stored as is, so later changes to it show up on the next refresh.
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * 在末尾追加数据并刷新
	 */
	public void addDataToListView(List<T> list) {
		// A null list is replaced by a new ArrayList so the first appended page has somewhere to
		// go.
		if (this.list == null) {
			this.list = new ArrayList<T>();
		}
		this.list.addAll(list);
		notifyDataSetChanged();
	}

}
