/*
 * Robolectric tests of the contacts module: opening a department and calling a member, searching
 * by name and sending a message, and a search with no match. Each test starts the server and logs
 * in as admin; after each, background work is drained and the app process ended. row finds list
 * rows by label text and can tap them.
 */
package com.welretor.activity.contact;

import static com.welretor.activity.notice.NoticeTest.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.IndexActivity;
import com.welretor.testing.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	@After
	public void finish() {
		AppDriver.finishBackgroundWork();
		AppDriver.endProcess();
	}

	@Test
	public void browseDepartmentAndCall() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		ContactsActivity contacts = AppDriver.openModule(index, "contacts", ContactsActivity.class);
		ListView rows = (ListView) contacts.findViewById(R.id.pinned_section_list_view);
		// Tapping the department row loads its members into the same list.
		row(rows, R.id.group_name, "Security", true);
		AppDriver.waitUntil("the department's members", () -> AppDriver.screenText(contacts).contains("Chen Jing"));
		row(rows, R.id.name, "Chen Jing", false).findViewById(R.id.phone).performClick();
		// confirm accepts the dialog that asks before leaving the app.
		confirm();
		Intent dial = Shadows.shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries the member's number from the seed as a tel: URI.
		assertEquals("tel:13800000003", dial.getDataString());
	}

	@Test
	public void searchByNameAndMessage() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		ContactsActivity contacts = AppDriver.openModule(index, "contacts", ContactsActivity.class);
		AppDriver.click(contacts, R.id.search);
		SearchLocalContactsActivity search = AppDriver.follow(contacts, SearchLocalContactsActivity.class);
		AppDriver.type(search, R.id.filter_search_edit, "Zhao");
		ListView results = (ListView) search.findViewById(R.id.search_result_list);
		// Exactly one contact matches the typed name.
		AppDriver.waitUntil("the search result", () -> results.getAdapter().getCount() == 1);
		// Builds the first result row from the adapter to read and click it.
		View found = results.getAdapter().getView(0, null, results);
		assertEquals("Zhao Qiang", ((TextView) found.findViewById(R.id.name)).getText().toString());
		found.findViewById(R.id.message).performClick();
		confirm();
		Intent sms = Shadows.shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The message button opens an SMS intent to that contact's number.
		assertEquals("smsto:13800000002", sms.getDataString());
	}

	@Test
	public void searchWithoutMatchShowsNoResult() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		ContactsActivity contacts = AppDriver.openModule(index, "contacts", ContactsActivity.class);
		AppDriver.click(contacts, R.id.search);
		SearchLocalContactsActivity search = AppDriver.follow(contacts, SearchLocalContactsActivity.class);
		AppDriver.type(search, R.id.filter_search_edit, "Nobody");
		// A short idle lets the filter run before the empty state is checked.
		AppDriver.idleFor(200);
		assertEquals(View.VISIBLE, search.findViewById(R.id.no_search_user).getVisibility());
		assertEquals(0, ((ListView) search.findViewById(R.id.search_result_list)).getAdapter().getCount());
	}

	/** The list row whose label shows the text; a department row is tapped to open it. */
	static View row(ListView rows, int labelId, String text, boolean tap) {
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			TextView label = (TextView) row.findViewById(labelId);
			if (label != null && text.equals(label.getText().toString())) {
				if (tap) {
					// List positions count header views and adapter indexes do not, so the header
					// count is added; the id passed is the adapter index.
					rows.performItemClick(row, i + rows.getHeaderViewsCount(), i);
					AppDriver.idleFor(300);
				}
				return row;
			}
		}
		// No matching row fails the test.
		throw new AssertionError("no row " + text);
	}
}
