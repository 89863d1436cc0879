/*
 * Backs the photo grid: cell 0 is one cached camera view and each later cell shows one image path
 * with a checkbox. Which paths are picked lives only in selectionQueue, so recycled cells take
 * their checked look from it on each bind, and the activity reads the same list on confirm. In
 * crop mode a tap leaves at most one path selected. prior remembers the last tapped panel, or a
 * checked panel just bound, so its look can be cleared when another path is picked.
 */
package com.zalralio.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.zalralio.common.SDCardImageLoader;
import com.zalralio.common.ScreenUtils;
import com.zalralio.yochongapp.R;

import java.util.ArrayList;

public class PhotoWallAdapter extends BaseAdapter {

	//图片路径数组
	private ArrayList<String> imagePathList = null;
	//图片加载工具
	private SDCardImageLoader loader;
	private Context context;
	//选择的图片列表数组
	private ArrayList<String> selectionQueue;
	private View.OnClickListener cameraListener;
	/**
	 * Inflated once and returned for position 0 on every call.
	 */
	private View camera;
	private int mode = PhotoWallActivity.normal;
	private View prior = null;//选择了前一张和更新了隐藏前一张时使用

	/**
	 * The list is kept as given. setCameraListener must be called before the grid first asks for
	 * views, because the listener is attached only when the camera view is inflated.
	 */
	public PhotoWallAdapter(Context mContext, ArrayList<String> list) {
		this.context = mContext;
		this.imagePathList = list;
		this.selectionQueue = new ArrayList<String>();
		//初始化图片加载工具
		this.loader = new SDCardImageLoader(ScreenUtils.getScreenW(),
				ScreenUtils.getScreenH());
	}

	@Override
	public int getCount() {
		// The extra cell is the camera, so a null or empty list still gives a grid of one camera
		// cell.
		int i = 0;
		if (imagePathList != null) {
			i = imagePathList.size();
		}
		return i + 1;
	}

	@Override
	public Object getItem(int position) {
		// Image positions are shifted by one, so position 3 shows list item 2.
		if (position == 0) {
			return "";
		} else {
			return imagePathList.get(position - 1);
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			if (camera == null) {
				camera = LayoutInflater.from(context).inflate(R.layout.camera_item, null);
				if (cameraListener != null) {
					View panel = camera.findViewById(R.id.camera_panel);
					panel.setOnClickListener(cameraListener);
				}
				// The null tag marks this as no image cell, so if the grid offers it back as
				// convertView, the image branch inflates a fresh cell instead.
				camera.setTag(null);
			}
			return camera;
		}

		String filePath = (String) getItem(position);

		if (convertView == null || convertView.getTag() == null) {
			//如果没存在过,则初始化图片
			convertView = LayoutInflater.from(context).inflate(R.layout.photo_wall_item, null);
			// The image view's tag holds the current path, and the click listener reads the path
			// from it rather than from position, because a recycled cell is later rebound to
			// another path.
			final ViewHolder holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.photo_wall_item_photo);
			//将图片标识为文件源地址
			holder.image.setTag(filePath);
			//异步加载图片
			this.loader.loadImage(4, filePath, holder.image);

			holder.checkBox = (CheckBox) convertView.findViewById(R.id.photo_wall_item_cb);
			//设置图片选中状态
			holder.checkBox.setChecked(selectionQueue.contains(filePath));
			if (holder.checkBox.isChecked()) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.image.setColorFilter(context.getResources().getColor(R.color.image_checked_bg));
			} else {
				holder.checkBox.setVisibility(View.INVISIBLE);
			}
			//设置内容区域ViewHolder
			convertView.setTag(holder);
			//获取整个内容区域设置监听事件
			View panel = convertView.findViewById(R.id.picture_panel);
			// The panel carries the holder, so the listener finds this cell's views through the
			// clicked view.
			panel.setTag(holder);

			panel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder h = (ViewHolder) v.getTag();
					// This checks the state before the toggle at the end of the listener:
					// unchecked means this tap picks the path, checked means it unpicks it.
					if (!h.checkBox.isChecked()) {
						h.image.setColorFilter(context.getResources().getColor(R.color.image_checked_bg));
						selectionQueue.add(h.image.getTag().toString());
						h.checkBox.setVisibility(View.VISIBLE);
					} else {
						h.image.setColorFilter(null);
						if (selectionQueue.contains(h.image.getTag().toString())) {
							selectionQueue.remove(h.image.getTag().toString());
						}
						h.checkBox.setVisibility(View.INVISIBLE);
					}
					h.checkBox.setChecked(!h.checkBox.isChecked());

					//如果是单张的话  选择一张即可
					if (mode == PhotoWallActivity.crop) {
						// Crop mode keeps only the tapped path, and only when the tap picked it. If
						// the last tapped cell differs, it is unchecked and cleared.
						selectionQueue.clear();
						if (h.checkBox.isChecked()) {
							selectionQueue.add(h.image.getTag().toString());
						}
						if (prior != null && h.checkBox.isChecked()) {
							ViewHolder hd = (ViewHolder) prior.getTag();
							if (!hd.image.getTag().toString().equals(h.image.getTag().toString())) {
								hd.checkBox.setChecked(false);
								hd.checkBox.setVisibility(View.INVISIBLE);
								hd.image.setColorFilter(null);
								if (selectionQueue.contains(hd.image.getTag().toString())) {
									selectionQueue.remove(hd.image.getTag().toString());
								}
							}
						}
						// prior is updated on every crop-mode tap, including one that unpicks.
						prior = v;
					}
				}
			});
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//将checkBox的点击转交给父布局处理
					View parent = (View) v.getParent();
					// Checkbox taps go to the parent's click listener, so both share one toggle;
					// the CheckBox has already toggled itself, which is undone first.
					((CheckBox) v).toggle();
					parent.performClick();
				}
			});
		} else {
			//如果存在ViewHolder 则无需重新创建,直接修改content里的内容
			final ViewHolder holder = (ViewHolder) convertView.getTag();
			// On rebind, the tag, image, checked state and tint are all reset from the new path,
			// so nothing of the old path remains.
			holder.image.setTag(filePath);
			this.loader.loadImage(4, filePath, holder.image);
			holder.checkBox.setChecked(selectionQueue.contains(holder.image.getTag().toString()));
			if (holder.checkBox.isChecked()) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.image.setColorFilter(context.getResources().getColor(R.color.image_checked_bg));
			} else {
				holder.checkBox.setVisibility(View.INVISIBLE);
				holder.image.setColorFilter(null);
			}
			// A checked cell bound in crop mode becomes prior, so a later pick elsewhere can clear
			// its look.
			if (mode == PhotoWallActivity.crop && holder.checkBox.isChecked()) {
				View panel = convertView.findViewById(R.id.picture_panel);
				prior = panel;
			}
		}
		return convertView;
	}

	//活动内相机按钮点击事件监听
	public void setCameraListener(View.OnClickListener listener) {
		this.cameraListener = listener;

	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public class ViewHolder {
		public ImageView image;
		public CheckBox checkBox;
	}

	/**
	 * Returns the list itself; PhotoWallActivity reads it when confirm is tapped.
	 */
	public ArrayList<String> getSelectionQueue() {
		return this.selectionQueue;
	}
}
