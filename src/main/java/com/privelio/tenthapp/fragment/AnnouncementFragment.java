/*
 * Shows one announcement page with a title, a description and an image, built from four strings
 * passed in through newInstance.
 */
package com.privelio.tenthapp.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.privelio.tenthapp.R;

public class AnnouncementFragment extends Fragment {

    private static final String titleFrag = "title";
    private static final String descriptionFrag = "description";
    private static final String linkFrag = "link";
    private static final String typeFrag = "type";

    public AnnouncementFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the values in the arguments bundle rather than in fields, so they survive when the
     * system recreates the fragment through the empty constructor.
     */
    public static AnnouncementFragment newInstance(String title, String description, String link, String type) {

        AnnouncementFragment fragment = new AnnouncementFragment();
        Bundle args = new Bundle();
        args.putString(titleFrag, title);
        args.putString(descriptionFrag, description);
        args.putString(linkFrag, link);
        args.putString(typeFrag, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.announcement_fragment, container, false);

        TextView titleText = view.findViewById(R.id.titleText);
        TextView descriptionText = view.findViewById(R.id.descriptionText);

        // getArguments is assumed non-null here, which holds only when the fragment was created
        // through newInstance.
        descriptionText.setText(getArguments().getString(descriptionFrag));
        titleText.setText(getArguments().getString(titleFrag));

        ImageView pagerImage = view.findViewById(R.id.pagerImage);

        // A type equal to "independence" in any letter case shows the bundled drawable. Every
        // other type loads the link URL with Glide and shows the discount drawable until the image
        // arrives.
        if (getArguments().getString(typeFrag).toLowerCase().equalsIgnoreCase("independence")) {
            Drawable drawable = getResources().getDrawable(R.drawable.independence);
            pagerImage.setImageDrawable(drawable);
        } else {
            Glide.with(getActivity()).load(getArguments().getString(linkFrag)).
                    placeholder(R.drawable.discount).into(pagerImage);
        }



        return view;
    }
}
