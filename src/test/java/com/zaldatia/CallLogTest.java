package com.zaldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.provider.CallLog;
import android.view.View;
import android.widget.TextView;

import com.velnevio.ui.R;
import com.zaldatia.manager.VOPContentManager;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.ui.VOPDialer;
import com.zaldatia.ui.VOPHistory;
import com.zaldatia.ui.VOPMain;
import com.zaldatia.ui.VOPSendSMS;
import com.zaldatia.ui.VopAskOnDial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** An access-number call ends: the app's own call log and the history screen. */
@RunWith(AppTestRunner.class)
public class CallLogTest {

	@Test
	@Config(qualifiers = "w320dp-h480dp") // a phone's width, with text measured as drawn
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anAccessNumberCallIsLoggedForTheCalleeAndListedInTheHistory() {
		Phone phone = new Phone("20408", "20408");
		Phone.callLog();
		VOPDialer dialer = phone.launch();
		phone.dial(dialer, "0612345678");
		phone.awaitCalls(1);

		phone.callEnds(Phone.NL_AN, 42);

		assertTrue(phone.later(() -> VOPContentManager.getInstance().getHistory().size() == 1));
		Cursor system = phone.app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
		// Nothing is written to the system call log. The app keeps its own history.
		assertEquals(0, system.getCount());

		dialer.findViewById(R.id.history).performClick();
		phone.driver.settle(300);
		VOPHistory history = phone.screen(VOPHistory.class);
		View row = history.getListAdapter().getView(0, null, history.getListView());
		// Shown as unknown name, the number the user dialled rather than the access number, and 42
		// seconds as 00:42.
		assertEquals(Arrays.asList("Unknown", "0612345678", "00:42"), AppDriver.visibleTexts(row).subList(0, 3));
		for (int id : new int[] { R.id.call_log_cell_first_line, R.id.call_log_cell_second_line }) {
			TextView shown = (TextView) history.getListView().getChildAt(0).findViewById(id); // whole, on one line
			assertEquals(1, shown.getLineCount());
			assertEquals(0, shown.getLayout().getEllipsisCount(0));
		}

		// a row offers call or SMS: call
		history.getListView().performItemClick(null, 0, 0);
		shadowOf(Phone.dialog("Unknown")).clickOnItem(0); // the dialog's title is the name as the row shows it
		phone.driver.settle(300);
		// The redial goes out through the access number as well, so both calls show NL_AN.
		assertEquals(Arrays.asList(Phone.NL_AN, Phone.NL_AN), phone.awaitCalls(2));
		// the call leaves and ends; the next call dialled on the phone is asked about, for its own callee
		assertEquals(Phone.NL_AN, phone.outgoing(Phone.NL_AN));
		phone.callEnds(Phone.NL_AN, 5);
		assertTrue(phone.later(() -> VOPContentManager.getInstance().getHistory().size() == 2));
		// Null means the call was held back. The service keeps its number, and the ask-on-dial
		// screen opens, where "no" dismisses it.
		assertNull(phone.outgoing("0687654321"));
		assertEquals("0687654321", ZaldatiaService.getInstance().getCNumber());
		VopAskOnDial.getInstance().findViewById(R.id.vopcall_no_button).performClick();
		phone.driver.settle(300);

		// or SMS: the SMS tab with the number
		dialer.findViewById(R.id.history).performClick();
		phone.driver.settle(300);
		phone.screen(VOPHistory.class).getListView().performItemClick(null, 0, 0);
		shadowOf(Phone.dialog("Unknown")).clickOnItem(1);
		phone.driver.settle(300);
		assertTrue(VOPMain.instance().getCurrentActivity() instanceof VOPSendSMS);
		assertEquals("0612345678", ((TextView) VOPSendSMS.getInstance().findViewById(R.id.contacts_edit)).getText().toString());

		dialer.findViewById(R.id.history).performClick();
		phone.driver.settle(300);
		history = phone.screen(VOPHistory.class);
		assertEquals(2, history.getListAdapter().getCount());
		// Item 0 clears the history, which empties both the list and the content manager.
		shadowOf(history).clickMenuItem(0); // clear
		assertEquals(0, history.getListAdapter().getCount());
		assertEquals(0, VOPContentManager.getInstance().getHistory().size());
	}
}
