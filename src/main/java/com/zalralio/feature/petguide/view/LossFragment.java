/*
 * Shows a searchable, pull-to-refresh list of category 2 themes and lets the user add new ones.
 * initData gives the list view an adapter and a callback that supplies the request URL, a request
 * body carrying the current filter, and ThemeItem as the row type. searchFromList stores a filter
 * and calls the list's update; newTheme opens the build screen with request code 66, and
 * onActivityResult updates the list again when that screen returns result 100. Tapping a row opens
 * its detail screen, and the adapter draws each theme with its sender photo, counts and up to
 * three pictures.
 */
package com.zalralio.feature.petguide.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalralio.base.YchActivity;
import com.zalralio.base.YchBaseAdapter;
import com.zalralio.base.YchFragment;
import com.zalralio.common.FormatUtils;
import com.zalralio.control.RoundedImageView;
import com.zalralio.control.YchPullToRefreshListView;
import com.zalralio.feature.interaction.controller.ImageOnClickListener;
import com.zalralio.feature.me.controller.UserController;
import com.zalralio.feature.normal.interaction.view.InterActionBuildActivity;
import com.zalralio.feature.normal.interaction.view.InterActionInfoActivity;
import com.zalralio.feature.normal.mine.view.MineInfoActivity;
import com.zalralio.model.ThemeItem;
import com.zalralio.network.volley.VolleyFrame;
import com.zalralio.network.volley.base.toolbox.NetworkImageView;
import com.zalralio.syswork.RecordImage;
import com.zalralio.syswork.SearchItem;
import com.zalralio.yochongapp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LossFragment extends YchFragment implements SearchItem {
    private YchPullToRefreshListView listview;
    private PopupWindow pw;
    /**
     * Created in initData, so it is null before onCreateView runs, which the row click handler
     * checks.
     */
    private InterAdapter listAdapter;
    private List<ThemeItem> dataModels;
    /**
     * Search text set by searchFromList and read by getParams on each fetch; it stays null until
     * the first search, and org.json's put drops the key for a null value, so no filter is sent
     * then.
     */
    private String filter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inter, null);

        listview = (YchPullToRefreshListView) view
                .findViewById(R.id.list_interaction);

        // Must run after listview is found, because initData calls initAdapter on it.
        initData();

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The guard skips clicks while no items are loaded; the row position runs one
                // ahead of the list index, so position 1 opens item 0.
                if (listAdapter != null && listAdapter.getList().size() > 0) {
                    InterActionInfoActivity.openWindow((YchActivity) getActivity(),
                            88, listAdapter.getList().get(position - 1).getId());
                }
            }
        });

        return view;
    }


    private void initData() {
        listAdapter = new InterAdapter(getActivity(), dataModels);
        listview.initAdapter(listAdapter,
                new YchPullToRefreshListView.ConfigParamListener() {
                    @Override
                    public String getURL() {
                        return VolleyFrame.getURL("ThemeServlet");
                    }

                    @Override
                    public JSONObject getParams(int currentPage) {
                        // Starts from the user controller's default FetchList params and adds
                        // category 2, the same category newTheme passes on, plus the current
                        // filter; a JSONException is only printed, and the body goes out with
                        // whatever was added before it.
                        JSONObject param = UserController.getinstance()
                                .getDefaultParam("FetchList");
                        try {
                            param.put("category", 2);
                            param.put("filter", filter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return param;
                    }

                    @Override
                    public Class getItemClass() {
                        return ThemeItem.class;
                    }
                }, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result of the build screen started by newTheme (request 66) with result code
        // 100 triggers an update, and only once the list view exists.
        if (resultCode == 100 && requestCode == 66 && listview != null) {
            listview.updatePageByArray();
        }
    }

    public void newTheme() {
        Intent intent = new Intent(getActivity(), InterActionBuildActivity.class);
        intent.putExtra("category", 2);
        // Request code 66 is what onActivityResult checks for.
        startActivityForResult(intent, 66);
    }

    @Override
    public void searchFromList(String filter) {
        // The stored filter is what getParams reads on later fetches, so it also carries into
        // updates started elsewhere.
        this.filter = filter;
        if (listview != null) {
            listview.updatePageByArray();
        }
    }

    @Override
    public String getHistoryFilter() {
        return filter;
    }

    /**
     * Draws ThemeItem rows using the inherited mContext and list.
     */
    private class InterAdapter extends YchBaseAdapter<ThemeItem> {

        public InterAdapter() {

        }

        public InterAdapter(Context mContext, List<ThemeItem> list) {
            super(mContext, list);
        }

        /**
         * Every row reports id 0; clicks find their item by position instead.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView when given but looks each child view up again on every call, and sets
         * every field each time, so a recycled row keeps nothing from its previous item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.adapter_loss, null);
            }
            RoundedImageView sender = (RoundedImageView) convertView
                    .findViewById(R.id.sender_photo);

            TextView title = (TextView) convertView
                    .findViewById(R.id.sender_content_title);
            TextView content = (TextView) convertView
                    .findViewById(R.id.sender_content);
            TextView readcount = (TextView) convertView
                    .findViewById(R.id.readcount_label);
            TextView replycount = (TextView) convertView
                    .findViewById(R.id.repeatcount_label);
            TextView senderName = (TextView) convertView
                    .findViewById(R.id.sender_nick);
            TextView senderTime = (TextView) convertView
                    .findViewById(R.id.sender_datetime);
            TextView prize = (TextView) convertView.findViewById(R.id.prize);

            TextView agreenum = (TextView) convertView
                    .findViewById(R.id.agreement_label);

            NetworkImageView iLeft = (NetworkImageView) convertView
                    .findViewById(R.id.imageleft);
            NetworkImageView iMiddle = (NetworkImageView) convertView
                    .findViewById(R.id.imagemiddle);
            NetworkImageView iRight = (NetworkImageView) convertView
                    .findViewById(R.id.imageright);

            // Declared final so the sender click listener below can capture it.
            final ThemeItem item = list.get(position);

            title.setText(item.getTitle());
            content.setText(item.getEtext());
            // Each count is shown inside parentheses after its label; a read sum of 12, for
            // example, shows as 浏览(12).
            readcount.setText("浏览(" + item.getReadsum() + ")");
            replycount.setText("回复(" + item.getCountsum() + ")");
            senderName.setText("发布人: " + item.getNickname());
            senderTime.setText("发布时间: " + FormatUtils.dateView(item.getPublishdate()));
            prize.setText("报酬( " + FormatUtils.FormatAmount(item.getPrize()) + " )");
            agreenum.setText("点赞(" + item.getAgreenum() + ")");
            // An empty or null photo path falls back to the app icon; the URL is cleared first so
            // a recycled row does not keep the previous sender's image URL.
            if (item.getPhoto() != null && !item.getPhoto().equals(""))
                sender.setImageUrl(VolleyFrame.getImageUrl(item.getPhoto()));
            else {
                sender.setImageUrl(null);
                sender.setImageResource(R.drawable.yochong_ico);
            }

            // Collects the URLs of the pictures actually shown, in slot order, and is handed to
            // the shared image click listener below.
            List<String> tmps = new ArrayList<String>();
            // Each slot shows the picture at the same index only if the list has that many entries
            // and its path is non-empty, otherwise it is set to GONE; with two pictures, for
            // example, left and middle show and right is hidden.
            if (item != null && item.getPictures() != null
                    && item.getPictures().size() > 0) {
                String path = item.getPictures().get(0).getPicpath();
                if (path != null && !path.equals("")) {
                    iLeft.setVisibility(View.VISIBLE);
                    iLeft.setImageUrl(VolleyFrame.getImageUrl(path));
                    tmps.add(VolleyFrame.getImageUrl(path));
                    // Tags the view with its slot index, 0 for left, 1 for middle and 2 for right.
                    iLeft.setTag(new RecordImage(0));
                } else {
                    iLeft.setVisibility(View.GONE);
                }

            } else {
                iLeft.setVisibility(View.GONE);
            }

            if (item != null && item.getPictures() != null
                    && item.getPictures().size() > 1) {
                String path = item.getPictures().get(1).getPicpath();
                if (path != null && !path.equals("")) {
                    iMiddle.setVisibility(View.VISIBLE);
                    iMiddle.setImageUrl(VolleyFrame.getImageUrl(path));
                    tmps.add(VolleyFrame.getImageUrl(path));
                    iMiddle.setTag(new RecordImage(1));
                } else {
                    iMiddle.setVisibility(View.GONE);
                }

            } else {
                iMiddle.setVisibility(View.GONE);
            }
            if (item != null && item.getPictures() != null
                    && item.getPictures().size() > 2) {
                String path = item.getPictures().get(2).getPicpath();
                if (path != null && !path.equals("")) {
                    iRight.setVisibility(View.VISIBLE);
                    iRight.setImageUrl(VolleyFrame.getImageUrl(path));
                    tmps.add(VolleyFrame.getImageUrl(path));
                    iRight.setTag(new RecordImage(2));
                } else {
                    iRight.setVisibility(View.GONE);
                }
            } else {
                iRight.setVisibility(View.GONE);
            }

            // Tapping the sender photo opens the publisher's profile screen.
            sender.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MineInfoActivity.openWindow((YchActivity) getActivity(), item.getPublisher());

                }
            });

            // One listener instance serves all three picture views, which tell themselves apart by
            // their RecordImage tags.
            View.OnClickListener listener = new ImageOnClickListener(
                    (YchActivity) getActivity(), tmps);
            iLeft.setOnClickListener(listener);
            iMiddle.setOnClickListener(listener);
            iRight.setOnClickListener(listener);
            return convertView;
        }


    }


}
