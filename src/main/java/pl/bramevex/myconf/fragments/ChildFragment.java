/*
 * Shows a title in bold above a text. Both are passed as fragment arguments through newInstance,
 * so they survive the fragment being recreated.
 */
package pl.bramevex.myconf.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.bramevex.myconf.common.BaseFragment;

/**
 * A title and its text, pushed over a list or a description.
 */
public class ChildFragment extends BaseFragment {

    public static ChildFragment newInstance(String title, String text) {
        ChildFragment f = new ChildFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setPadding(16, 16, 16, 16);
        // Both strings are HTML-escaped before Html.fromHtml, so markup in the data shows as
        // literal text; each newline becomes <br/>, so "A\nB" shows on two lines.
        view.setText(Html.fromHtml("<b>" + TextUtils.htmlEncode(getArguments().getString("title")) + "</b><br/>"
                + TextUtils.htmlEncode(getArguments().getString("text")).replace("\n", "<br/>")));
        return view;
    }
}
