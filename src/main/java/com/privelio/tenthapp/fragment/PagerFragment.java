/*
 * Shows one carousel page. newInstance packs the title, description, image URL and link into the
 * argument bundle, and onCreateView reads them back to fill the text views, load the image through
 * Glide with the app logo as placeholder, and open the link when the button is tapped. Keeping the
 * values in arguments instead of fields lets a recreated fragment show the same page.
 */
package com.privelio.tenthapp.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.privelio.tenthapp.R;

public class PagerFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance and onCreateView; both sides must use the same constant.
     */
    private static final String titleFrag = "title";
    private static final String descriptionFrag = "description";
    private static final String imageUrlFrag = "imageUrl";
    private static final String linkFrag = "link";

    public static PagerFragment newInstance(String title, String description, String imageUrl, String url){

        PagerFragment fragment = new PagerFragment();
        Bundle args = new Bundle();
        args.putString(titleFrag, title);
        args.putString(descriptionFrag, description);
        args.putString(imageUrlFrag, imageUrl);
        args.putString(linkFrag, url);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

       View rootView = inflater.inflate(R.layout.pager_fragment, container, false);

        ImageView pagerImage = rootView.findViewById(R.id.pagerImage);
        TextView titleText = rootView.findViewById(R.id.titleText);
        TextView descriptionText = rootView.findViewById(R.id.descriptionText);
        Button getButton = rootView.findViewById(R.id.getButton);

        descriptionText.setText(getArguments().getString(descriptionFrag));
        titleText.setText(getArguments().getString(titleFrag));

        // The logo placeholder shows until the image arrives. An empty URL leaves only the
        // placeholder.
        Glide.with(getActivity()).load(getArguments().getString(imageUrlFrag)).placeholder(R.drawable.logo_new).into(pagerImage);

        getButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // An empty or unparseable link, or one no installed app can open, throws from
                    // startActivity. The catch logs it and the tap does nothing.
                    i.setData(Uri.parse(getArguments().getString(linkFrag)));
                    startActivity(i);
                }catch (Exception e){
                    e.printStackTrace();
                    Log.e("AdsFragment", "onClick: "+e.getMessage() );
                }

            }
        });

       return rootView;
    }


}
