package com.vellarex.dnw;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vellarex.dnw.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app in its host, Robolectric, against the shop server stand-in, and prints
 * what the first screen shows. Run it with the README's start command; it is not one of the tests.
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView home = (ListView) activity.findViewById(R.id.main_listview);
		waitFor(() -> home.getAdapter() != null && home.getAdapter().getCount() > 0);

		System.out.println("shop server stand-in on 127.0.0.1:" + server.port());
		System.out.println("title: " + texts(activity.findViewById(R.id.main_activity_topview)));
		System.out.println("tabs:  " + texts(activity.findViewById(R.id.main_bottom_indicator)));
		ListAdapter rows = home.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			System.out.println("row " + (i + 1) + ": " + texts(rows.getView(i, null, home)));
		}
	}

	/** The texts of the shown TextViews under a view, in order. */
	private static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
