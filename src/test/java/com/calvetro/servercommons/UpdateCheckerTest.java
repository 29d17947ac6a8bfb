package com.calvetro.servercommons;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvetro.Dialogs;
import com.calvetro.StandIn;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

/** The update check asks updates.example, which the tests' hosts file maps to the stand-in. */
class UpdateCheckerTest {

	@Test
	void offersTheNewerVersionTheServerHas() throws Exception {
		StandIn.start();
		// This collects the titles of the dialogs the check opens; for version 2.1.13 exactly one,
		// the update offer, is expected.
		List<String> titles = Dialogs.answer(Display.getDefault(), null, false,
				() -> UpdateChecker.do_ckeck("SeqAnnotation", "2.1.13"));
		assertEquals(List.of("Software updates"), titles);
	}
}
