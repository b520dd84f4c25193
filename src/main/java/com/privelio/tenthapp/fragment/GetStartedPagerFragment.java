/*
 * Shows one onboarding page inside a pager. newInstance stores three resource ids in the argument
 * Bundle, and onCreateView reads them back into one image view and two text views.
 */
package com.privelio.tenthapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privelio.tenthapp.R;

public class GetStartedPagerFragment extends Fragment {

    private static final String ARG_SECTION_ICON = "section-icon";
    private static final String ARG_SECTION_TITLE = "section-title";
    private static final String ARG_SECTION_DESCRI = "section-descri";

    /**
     * The empty constructor lets the system recreate the fragment, after which it reads its ids
     * from the saved arguments.
     */
    public GetStartedPagerFragment() {
    }

    /**
     * The parameters come in the order title, description, icon. Callers must pass them in that
     * order, because each value is stored under its own key.
     */
    public static GetStartedPagerFragment newInstance(int sectionTitle, int sectionDescription, int sectionIcon) {
        GetStartedPagerFragment fragment = new GetStartedPagerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_ICON, sectionIcon);
        args.putInt(ARG_SECTION_TITLE, sectionTitle);
        args.putInt(ARG_SECTION_DESCRI, sectionDescription);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.get_started_pager, container, false);

        ImageView image = rootView.findViewById(R.id.getStartedImage);
        TextView title = rootView.findViewById(R.id.getStartedTitle);
        TextView description = rootView.findViewById(R.id.getStartedDescri);

        // getArguments() is not null-checked here. A page made with the bare constructor and no
        // arguments fails at this line.
        image.setImageResource(getArguments().getInt(ARG_SECTION_ICON));
        title.setText(getArguments().getInt(ARG_SECTION_TITLE));
        description.setText(getArguments().getInt(ARG_SECTION_DESCRI));

        return rootView;
    }
}
