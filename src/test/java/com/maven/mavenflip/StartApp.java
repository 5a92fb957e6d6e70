package com.maven.mavenflip;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.vending.billing.StoreStandIn;
import com.maven.mavenflip.util.ListIssueActivity;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: the content server stand-in over its sample data and the store's billing
 * stand-in (which knows no product) bound as the store would be, then the launcher as the host starts
 * it; prints what the list screen shows, then the list of publication "rev".
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		MavenFlipApp app = (MavenFlipApp) RuntimeEnvironment.getApplication();
		ContentServer server = Sample.serve(app, Sample.CONTENT);
		shadowOf(app).getBoundServiceConnections().get(0)
				.onServiceConnected(new ComponentName("com.android.vending", "InAppBillingService"), new StoreStandIn());
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		print("The launcher's list (cd \"\")", Robolectric.buildActivity(ListIssueActivity.class, intent).setup().get());
		intent.putExtra("cd", "rev");
		print("The list of publication rev", Robolectric.buildActivity(ListIssueActivity.class, intent).setup().get());
		server.stop();
	}

	private static void print(String heading, ListIssueActivity list) {
		System.out.println("== " + heading);
		GridView grid = list.mGridview1;
		grid.measure(0, 0);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			String price = ((TextView) item.findViewById(R.id.price)).getText().toString();
			System.out.println("  " + ((TextView) item.findViewById(R.id.title)).getText() + (price.isEmpty() ? "" : "  price " + price));
		}
		for (int id : new int[] { R.id.webViewTopoI, R.id.webViewLateralI, R.id.webViewRodapeI }) {
			if (list.findViewById(id).getVisibility() == View.VISIBLE) {
				System.out.println("  banner shown: " + list.getResources().getResourceEntryName(id));
			}
		}
	}
}
