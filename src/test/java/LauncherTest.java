/*
 * Starts two exchanges on one Launcher, the second after the first has reported a NOTICE. The
 * first must end without OK, its last text still "Connecting to COM6", and the second must end OK,
 * having sent as many bytes as the settings file holds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LauncherTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void secondExchangeStopsTheFirstAndEachEnds() throws Exception {
		File settings = Ui.settingsFile(folder.getRoot());
		// The listener adds events while the test thread polls, so the lists must tolerate
		// concurrent use.
		List<ProgressEvent> notices = new CopyOnWriteArrayList<>();
		List<ProgressEvent> ends = new CopyOnWriteArrayList<>();
		Launcher launcher = new Launcher();
		launcher.addProgressListener(e -> (e.getStatus() == ProgressEvent.NOTICE ? notices : ends).add(e));

		launcher.execute("COM6", settings.getPath(), "", 101);
		// Waits up to 100 × 50 ms = 5 s for the first NOTICE, so the second call lands
		// mid-exchange.
		for (int i = 0; notices.isEmpty() && i < 100; i++)
			Thread.sleep(50);
		launcher.execute("COM6", settings.getPath(), "", 101);
		// Waits up to 200 × 50 ms = 10 s for both end events.
		for (int i = 0; ends.size() < 2 && i < 200; i++)
			Thread.sleep(50);

		assertEquals(2, ends.size());
		assertNotEquals(ProgressEvent.OK, ends.get(0).getStatus());
		assertEquals("Connecting to COM6", ends.get(0).toString());
		assertEquals(ProgressEvent.OK, ends.get(1).getStatus());
		assertEquals("Sent " + settings.length() + " bytes", ends.get(1).toString());
	}
}
