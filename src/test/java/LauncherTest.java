import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.util.ArrayList;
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
		List<ProgressEvent> events = new CopyOnWriteArrayList<>();
		Launcher launcher = new Launcher();
		launcher.addProgressListener(events::add);

		launcher.execute("COM6", settings.getPath(), "", 101);
		for (int i = 0; events.isEmpty() && i < 100; i++)
			Thread.sleep(50);
		launcher.execute("COM6", settings.getPath(), "", 101);
		for (int i = 0; events.stream().filter(e -> e.getStatus() != ProgressEvent.NOTICE).count() < 2 && i < 200; i++)
			Thread.sleep(50);

		List<ProgressEvent> ends = new ArrayList<>();
		events.stream().filter(e -> e.getStatus() != ProgressEvent.NOTICE).forEach(ends::add);
		assertEquals(2, ends.size());
		assertNotEquals(ProgressEvent.OK, ends.get(0).getStatus());
		assertEquals("Connecting to COM6", ends.get(0).toString());
		assertEquals(ProgressEvent.OK, ends.get(1).getStatus());
		assertEquals("Sent " + settings.length() + " bytes", ends.get(1).toString());
	}
}
