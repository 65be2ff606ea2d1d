/*
 * Shows a video's details and description, taken from the fragment arguments rather than from
 * fields, so they can be read again when the view is rebuilt. newInstance is the way to create it,
 * since onCreateView expects both arguments.
 */
package com.torvizo.wkremote.client.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;

/**
 * The "about" tab of the details screen: the details (director, starring, area, year, genre) as
 * HTML and the description.
 */
public final class DetailsFragment extends Fragment {
    public TextView detailsText;
    public TextView descText;

    public static DetailsFragment newInstance(String html, String desc) {
        DetailsFragment fragment = new DetailsFragment();
        Bundle args = new Bundle();
        args.putString("html", html);
        args.putString("desc", desc);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.video_details_fragment, container, false);
        detailsText = (TextView) layout.findViewById(R.id.video_details_text);
        descText = (TextView) layout.findViewById(R.id.video_details_desc);
        String html = getArguments().getString("html");
        String desc = getArguments().getString("desc");
        // A null or empty details string falls back to a no-description text; otherwise the HTML
        // is rendered as styled text.
        detailsText.setText(TextUtils.isEmpty(html) ? getString(R.string.video_tucao_nodesc) : Html.fromHtml(html));
        // The description is indented by four tabs and ends with a newline. A null description
        // leaves just the tabs and the newline.
        descText.setText("\t\t\t\t" + (TextUtils.isEmpty(desc) ? "" : desc) + "\n");
        return layout;
    }
}
