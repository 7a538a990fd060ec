/*
 * Plays paths from StubServer's live folder through the PlayManager singleton and follows the
 * engine by two signals from PlayerTest: getLastState's code and the pcm counter of PCM bytes
 * produced. setUp's listen and tearDown's stopListening bracket each test, so those signals belong
 * to it. Each wait goes through PlayerTest.waitFor, which takes a label for its failure message.
 */
package cn.soltetro.utils;

import static cn.soltetro.pad.PlayerTest.pcm;
import static cn.soltetro.pad.PlayerTest.radio;
import static cn.soltetro.pad.PlayerTest.sawState;
import static cn.soltetro.pad.PlayerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.soltetro.pad.PlayerTest;

/** HttpProtocolThread.runTask's answers as the live engine follows them. */
@RunWith(RobolectricTestRunner.class)
public class HttpProtocolThreadTest {
	private final PlayManager pm = PlayManager.getInstance();

	@Before
	public void setUp() throws Exception {
		PlayerTest.listen();
	}

	@After
	public void tearDown() {
		PlayerTest.stopListening();
	}

	private void play(String id, String path) {
		pm.play(radio(id, path), 0, RuntimeEnvironment.getApplication());
	}

	@Test
	public void redirectPlsAndM3uLeadToTheStream() throws Exception {
		// the PLS names a dead entry first, so playing it also takes the failover to the second entry
		String[] paths = { "live/r1.redirect", "live/r5.pls", "live/r3.m3u" };
		for (int i = 0; i < paths.length; i++) {
			play("s" + i, paths[i]);
			// Taken after play, so only bytes of this path count; the state check alone could
			// still pass on the previous path's playback.
			final long before = pcm.get();
			waitFor(paths[i], () -> pm.getLastState() == 4 && pcm.get() > before);
		}
	}

	@Test
	public void hlsPlaylistIsReloadedForNewSegments() throws Exception {
		play("r2", "live/r2.hls");
		waitFor("playing", () -> pm.getLastState() == 4);
		// the first playlist holds three 1.024 s segments (16 kHz mono: 32768 bytes of PCM a second)
		final long start = pcm.get();
		// 4 × 32768 bytes is four seconds of audio, more than the first playlist's 3 × 1.024 s, so
		// this can only pass after the playlist has been reloaded.
		waitFor("later segments", () -> pcm.get() - start > 4 * 32768);
		assertEquals(4, pm.getLastState());
	}

	@Test
	public void errorAnswersEndInTheirStates() throws Exception {
		play("gone", "live/gone/x.none");
		waitFor("reconnects given up", () -> pm.getLastState() == -1 && pm.isStop());
		// State 0 on the way shows that reconnects were tried before the engine gave up.
		assertTrue(sawState(0));
		play("r4", "live/r4.wma");
		waitFor("unsupported", () -> pm.getLastState() == -2 && pm.isStop());
	}

	@Test
	public void endOfAnFlvStreamReconnects() throws Exception {
		play("f1", "live/f1.flv");
		waitFor("playing", () -> sawState(4));
		waitFor("reconnect after the server closed", () -> sawState(0));
	}

	@Test
	public void segmentThatAlwaysFailsEndsInReconnectsGivenUp() throws Exception {
		play("b1", "live/b1/broken.m3u8");
		waitFor("reconnects given up", () -> pm.getLastState() == -1 && pm.isStop());
	}

	@Test
	public void stopEndsTheStream() throws Exception {
		play("r1", "live/r1.mp3");
		waitFor("playing", () -> pm.getLastState() == 4);
		pm.stop();
		assertTrue(pm.isStop());
		// 300 ms lets bytes already under way arrive; the counter must then stay flat for a
		// further second with the state at 6.
		Thread.sleep(300);
		long after = pcm.get();
		Thread.sleep(1000);
		assertEquals(after, pcm.get());
		assertEquals(6, pm.getLastState());
	}
}
