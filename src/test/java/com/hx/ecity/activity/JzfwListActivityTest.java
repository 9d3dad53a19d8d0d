package com.hx.ecity.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JzfwListActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		stub.StubServer.ensureStarted();
	}

	@Test
	public void listsTheHousekeepersWhoseNameHoldsTheBundlesName() throws Exception {
		Bundle b = new Bundle();
		b.putString("name", "秀");
		b.putString("companyid", "");
		b.putString("serviceitem", "");
		final ListView list = (ListView) Robolectric.buildActivity(JzfwListActivity.class,
				new Intent().putExtra("bundle", b)).setup().get().findViewById(R.id.jzfwList);
		UiPoll.waitFor(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList("王秀英", "朱秀兰"), Jzfw.column(list, "name"));
	}
}
