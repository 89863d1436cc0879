/*
 * Pager adapter that shows one full-screen network image per URL in the list. It inflates a fresh
 * page for each position and removes the page when the pager discards it. A tap on any image calls
 * the single OnItemClickCallBack, which the popup uses to close itself.
 */
package com.zalralio.control;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zalralio.network.volley.base.toolbox.NetworkImageView;
import com.zalralio.yochongapp.R;

import java.util.List;

/**
 * 网络图片适配器
 * 
 */
public class FullScreenSlideNetworkAdapter extends PagerAdapter{

	private Context mContext = null;
	private List<String> mPictures = null;
	private OnItemClickCallBack callBack;

	public FullScreenSlideNetworkAdapter(Context context,List<String> pictures,OnItemClickCallBack callBack) {
		mContext = context;
		mPictures = pictures;
		this.callBack = callBack;
	}
	
	@Override
	public int getCount() {
		// A null or empty list gives zero pages, so the pager shows nothing rather than failing.
		return mPictures != null && mPictures.size() > 0 ? mPictures.size() : 0;
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		
		final View photoViewLayout = View.inflate(mContext, R.layout.full_screen_slide_network_item, null);
		NetworkImageView networkImageView = (NetworkImageView)photoViewLayout.findViewById(R.id.pv_deitail_picture);
		networkImageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(callBack != null){
                    callBack.OnItemClick();
                }
            }
        });
		// The list is read by position when the page is built, so a later change to it needs
		// notifyDataSetChanged to show.
		networkImageView.setImageUrl(mPictures.get(position));
		
		container.addView(photoViewLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return photoViewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity comparison is
		// enough.
		return view == object;
	}
	
	public interface OnItemClickCallBack{
	    public void OnItemClick();
	}

}
