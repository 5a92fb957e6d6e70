package com.maven.mavenflip.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Adapter;

import com.maven.mavenflip.LauncherActivity;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.Sample;
import com.maven.mavenflip.model.Issue;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListIssueActivityTest {
	private MavenFlipApp app;
	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		app = (MavenFlipApp) RuntimeEnvironment.getApplication();
		server = Sample.serve(app, Sample.CONTENT);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static Intent list(String cd) {
		return new Intent(RuntimeEnvironment.getApplication(), ListIssueActivity.class).putExtra("cd", cd);
	}

	static List<String> titles(ListIssueActivity activity) {
		Adapter adapter = activity.mGridview1.getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((Issue) adapter.getItem(i)).getTitulo());
		}
		return titles;
	}

	@Test
	public void launcherListsEveryIssueAndACdOnlyItsPublications() {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		ListIssueActivity all = Robolectric.buildActivity(ListIssueActivity.class, next).setup().get();
		assertEquals(4, titles(all).size());
		ListIssueActivity jor = Robolectric.buildActivity(ListIssueActivity.class, list("jor")).setup().get();
		assertEquals(List.of("Jornal Maven 10"), titles(jor));
	}
}
