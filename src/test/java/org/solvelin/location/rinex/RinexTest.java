/*
 * Checks RINEX output in two ways. One test runs RinexCoder.main and scans the observation file it
 * leaves in the home folder, column by column. The other builds a RinexObservable and reads its
 * epoch fields back. The file checks rely on fixed-width columns, so any change to field widths in
 * the coder breaks them.
 */
package org.solvelin.location.rinex;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class RinexTest {

	@Test
	public void coderWritesWellFormedObservationFile() throws Exception {
		new File(System.getProperty("user.home")).mkdirs();
		Calendar now = Calendar.getInstance();
		RinexCoder.main(new String[0]);
		// The name holds the day of year in three digits and the two-digit year, so day 5 of a
		// year ending in 24 gives VCIA0051.24O; the Calendar is read before main runs.
		String name = String.format("VCIA%03d1.%02dO", now.get(Calendar.DAY_OF_YEAR), now.get(Calendar.YEAR) % 100);
		List lines = Files.readAllLines(new File(System.getProperty("user.home"), name).toPath());
		boolean header = true;
		int observationLines = 0;
		for (int n = 0; n < lines.size(); n++) {
			String line = (String) lines.get(n);
			assertTrue(line, line.length() <= 80);
			if (header) {
				// Header labels sit from column 60 onward.
				String label = line.substring(60).trim();
				if (label.startsWith("TIME OF")) {
					// 5I6, F13.7, 5X, A3
					assertEquals(now.get(Calendar.YEAR), Integer.parseInt(line.substring(0, 6).trim()));
					assertTrue(line, line.substring(30, 43).trim().matches("\\d+\\.\\d{7}"));
					assertEquals("GPS", line.substring(48, 51));
				}
				header = !label.equals("END OF HEADER");
			} else if (line.length() > 32 && line.charAt(28) != '0') {
				// An observation line: slots of F14.3, loss of lock and signal strength.
				observationLines++;
				// Each slot is 16 columns: 14 for the value, which may be blank, then two flag
				// columns holding digits or spaces.
				for (int slot = 0; slot * 16 < line.trim().length() + 2; slot++) {
					// Padding with 16 spaces keeps the substring of a short last slot in range.
					String field = (line + "                ").substring(slot * 16, slot * 16 + 16);
					assertTrue(line, field.substring(0, 14).trim().matches("-?\\d+\\.\\d{3}|"));
					assertTrue(line, field.substring(14).matches("[ \\d]{2}"));
				}
			}
		}
		assertFalse(header);
		assertTrue(observationLines > 0);
	}

	@Test
	public void observableHoldsAnEpoch() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(2023, Calendar.MARCH, 23, 12, 35, 19);
		Date date = calendar.getTime();
		String[] prn = {"G02", "G05"};
		String[][] observations = {{"21234968.801"}, {"21234965.488"}};
		RinexObservable epoch = new RinexObservable(date, 0, prn, observations);
		assertEquals(2023, epoch.getEpochYear());
		// Calendar months start at 0, while the epoch month starts at 1.
		assertEquals(3, epoch.getEpochMonth());
		assertEquals(23, epoch.getEpochDay());
		assertEquals(19, epoch.getEpochSeconds());
		assertEquals(2, epoch.getNumSat());
		// Calendar.set keeps the current milliseconds, so only whole seconds are compared.
		assertEquals(date.getTime() / 1000, epoch.getDate().getTime() / 1000);
		calendar.set(2024, Calendar.DECEMBER, 1, 0, 0, 0);
		epoch.setDate(calendar.getTime());
		assertEquals(12, epoch.getEpochMonth());
		assertEquals(calendar.getTime().getTime() / 1000, epoch.getDate().getTime() / 1000);
	}
}
