package com.zaldatia;

import static com.zaldatia.AccountSteps.*;
import static org.junit.Assert.assertTrue;

import com.velnevio.ui.R;
import com.zaldatia.ui.VOPMain;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.AccountEndpoints;
import standin.AccountStore;
import standin.StandIns;

@RunWith(AppTestRunner.class)
public class UdidTest {

	@Test
	public void theDialerRegistersTheDeviceId() throws Exception {
		StandIns.start();
		phone("20408", "350000000000008");
		AccountStore.add("31612340008", "567890");
		savedCredentials("31612340008", "567890");
		AppDriver driver = new AppDriver();
		driver.launch();

		assertTrue(driver.await(() -> driver.current() instanceof VOPMain
				&& "true".equals(pref(R.string.udid_key)), 10000));
		// The same id is the second argument given to phone.
		assertTrue(AccountEndpoints.devices().contains("350000000000008"));
	}
}
