/*
 * Checks the contacts screen reached from the main screen: the list, filtering by typed text, and
 * the choice dialog that hands a contact to the dialer or the SMS screen, plus naming a dialed
 * number from the contacts. openContacts signs a customer in, adds two phone contacts and one SIM
 * contact, launches the app, clicks the given entry view and waits up to 8 seconds for three rows.
 * rows builds each row view from the adapter and joins its name and number text with a space.
 */
package com.zaldatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevio.ui.R;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.ui.VOPContacts;
import com.zaldatia.ui.VOPDialer;
import com.zaldatia.ui.VOPMain;
import com.zaldatia.ui.VOPSendSMS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class ContactsTest {

	private AppDriver driver = new AppDriver();

	private VOPContacts openContacts(int entry) throws Exception {
		// The contacts are set up before launch so the screen, once opened, can list all three;
		// the wait then requires exactly one row per contact, phone and SIM alike.
		Customer.signedIn("31612345678", "secret", "5");
		PhoneContacts.install();
		PhoneContacts.phone("Bob de Vries", "020-555 1234");
		PhoneContacts.phone("anna Smit", "06-1234 5678");
		PhoneContacts.sim("Carla", "0687654321");
		VOPMain main = (VOPMain) driver.launch();
		main.getCurrentActivity().findViewById(entry).performClick();
		driver.settle(500);
		VOPContacts contacts = (VOPContacts) driver.current();
		assertTrue(driver.await(() -> contacts.getListView().getCount() == 3, 8000));
		return contacts;
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is built from the adapter with no recycled view, so the text checked is
			// what the adapter binds, even for rows not laid out on screen.
			android.view.View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.contact_list_name)).getText() + " "
					+ ((TextView) row.findViewById(R.id.contact_list_number)).getText());
		}
		return rows;
	}

	@Test
	public void aContactFoundByNameIsCalledFromTheDialer() throws Exception {
		VOPContacts contacts = openContacts(R.id.contacts);
		// "anna Smit" sorting ahead of "Bob de Vries" shows the order ignores case; numbers appear
		// as stored, dashes and spaces kept.
		assertEquals("[anna Smit 06-1234 5678, Bob de Vries 020-555 1234, Carla 0687654321]", rows(contacts.getListView()).toString());

		((EditText) contacts.findViewById(R.id.people_contact_search_field)).setText("c");
		driver.settle(300);
		assertEquals("[Carla 0687654321]", rows(contacts.getListView()).toString());

		shadowOf(contacts.getListView()).performItemClick(0);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Carla", dialog.getTitle());
		ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView(); // dark words on the white list
		TextView call = (TextView) choices.getAdapter().getView(0, null, choices).findViewById(R.id.chat_call_dialog_text);
		// Color.luminance gives 0 for black and 1 for white, so the 0.2 bound rejects any mid or
		// light grey for the call choice.
		assertTrue(Color.luminance(call.getCurrentTextColor()) < 0.2f);
		// The network state is set on the dialer's own context as well as the app's from signedIn,
		// so checks made through the dialer see a ready SIM.
		Customer.onNetwork(VOPDialer.getDialer());
		// Item 0 is the call choice; it must close the contacts screen, switch the main screen to
		// the dialer, fill its number field and give the number to the service.
		dialog.clickOnItem(0);
		driver.settle(500);

		assertTrue(contacts.isFinishing());
		VOPMain main = VOPMain.instance();
		assertTrue(main.getCurrentActivity() instanceof VOPDialer);
		assertEquals("0687654321", ((TextView) VOPDialer.getDialer().findViewById(R.id.SipUri)).getText().toString());
		assertEquals("0687654321", ZaldatiaService.getInstance().getCNumber());
	}

	@Test
	public void aTypedNumberIsNamedFromTheContacts() throws Exception {
		Customer.signedIn("31612345678", "secret", "5");
		PhoneContacts.install();
		PhoneContacts.phone("Bob de Vries", "0205551234");
		driver.launch();
		VOPDialer dialer = VOPDialer.getDialer();
		Customer.onNetwork(dialer);
		int[] keys = { R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9 };
		// keys is indexed by digit - '0', so '0' maps to btn0 and '9' to btn9; the typed string
		// may hold digits only.
		for (char digit : "0205551234".toCharArray()) {
			dialer.findViewById(keys[digit - '0']).performClick();
		}
		dialer.findViewById(R.id.Call).performClick();
		driver.settle(500);

		// The typed digits equal the stored 0205551234 exactly, and the service names the call
		// after that contact.
		assertEquals("Bob de Vries", ZaldatiaService.getInstance().getCName());
		assertFalse(PhoneContacts.lookups.isEmpty());
		// Every cursor opened for the name lookup must be closed once the call is placed; the
		// check before it ensures at least one lookup happened, so allMatch is not passed on an
		// empty list.
		assertTrue(PhoneContacts.lookups.stream().allMatch(android.database.Cursor::isClosed));
	}

	@Test
	public void aContactPickedFromTheEmptyNumberFieldGetsAnSms() throws Exception {
		// Opening the contacts from the empty number field (SipUri) leads to the choice that
		// offers SMS.
		VOPContacts contacts = openContacts(R.id.SipUri);
		((EditText) contacts.findViewById(R.id.people_contact_search_field)).setText("AN");
		driver.settle(300);
		shadowOf(contacts.getListView()).performItemClick(0);
		// Item 1 is the SMS choice; the recipient set on the SMS screen is the contact's number as
		// stored, dashes and space included.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		assertTrue(contacts.isFinishing());
		assertTrue(VOPMain.instance().getCurrentActivity() instanceof VOPSendSMS);
		assertEquals("06-1234 5678", VOPSendSMS.getInstance().getToNumbers());
	}
}
