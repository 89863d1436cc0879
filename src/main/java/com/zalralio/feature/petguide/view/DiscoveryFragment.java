/*
 * Shows a view flipper of pages and wires three radio buttons from the host activity so that
 * clicking one switches the flipper to the page at index 0, 1 or 2.
 */
package com.zalralio.feature.petguide.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.ViewFlipper;

import com.zalralio.base.YchFragment;
import com.zalralio.yochongapp.R;

public class DiscoveryFragment extends YchFragment {
    private ViewFlipper viewFlipper;

    private RadioButton leftRb, middleRb, rightRb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discovery, null);

        viewFlipper = (ViewFlipper) view.findViewById(R.id.discovery_pager_group);

        // The buttons are looked up in the activity, not in the inflated fragment view, so the
        // activity's layout must already hold them when this runs; a missing id gives null and the
        // next call throws.
        leftRb = (RadioButton) getActivity().findViewById(R.id.rd_guide_page);
        leftRb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Left, middle and right map to children 0, 1 and 2 in the flipper's layout order.
                viewFlipper.setDisplayedChild(0);
            }
        });

        middleRb = (RadioButton) getActivity().findViewById(R.id.rd_interaction_page);
        middleRb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewFlipper.setDisplayedChild(1);
            }
        });

        rightRb = (RadioButton) getActivity().findViewById(R.id.rd_near_page);
        rightRb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewFlipper.setDisplayedChild(2);
            }
        });

        return view;
    }
}
