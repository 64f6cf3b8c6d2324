/*
 * Each test first calls TestSupport.server(), which stops the previous server and starts one with
 * no devices on the same port, so users and solves from one test never reach another. Calls go
 * through WebService's static invoke methods, each given the server method it asks for, and the
 * asserts check both the parsed values and the raw reply strings the server builds. The last test
 * reaches the error returns twice: once with an unknown method name, then with the server stopped.
 */
package ir.syvavik.navyab;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's WebService, through the ksoap2 stand-in, against the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	private static String tuple(String puzzleID, int solveStatus, long solveTime) {
		// Builds one record in the shape the server's addUser splits on commas: field 0 is the
		// puzzle ID, field 1 the solve status and field 5 the solve time in ms, the rest filler;
		// tuple("8101", 2, 65000) gives "(8101,2,0000000,1,2,65000,2,0,0,0,0,0,0)".
		return "(" + puzzleID + "," + solveStatus + ",0000000,1,2," + solveTime + "," + solveStatus + ",0,0,0,0,0,0)";
	}

	@Test
	public void signUpCallsReadVersionNameAndPuzzles() {
		TestSupport.server();
		assertEquals("true", WebService.invokeCheckVersion("CheckVersionString", ctx));
		assertEquals(0, WebService.invokeCheckName("CheckNameSql", "dev1", "علی", ctx));
		// A device the server has not seen gets a reply ending in firsttime instead of a list of
		// its solves.
		assertTrue(WebService.invokeAddUserWS("dev2", "علی", "", 0, "AddUserSql", ctx).endsWith("firsttime"));
		// Now dev2 holds the name, so dev1 reads it as taken, while dev2 reads 0 because the
		// server skips the asking device's own entry.
		assertEquals(1, WebService.invokeCheckName("CheckNameSql", "dev1", "علی", ctx));
		assertEquals(0, WebService.invokeCheckName("CheckNameSql", "dev2", "علی", ctx));

		WebService.PuzzleData[] puzzles = WebService.invokeLoadPuzzlesWS("dev1", "LoadPuzzlesSql", ctx);
		Map<String, Integer> perDifficulty = new HashMap<String, Integer>();
		for (WebService.PuzzleData p : puzzles) {
			assertEquals(8, p.Dim);
			assertTrue(p.CorrectFlag.matches("[01]{64}") && p.FirstFlag.matches("[01]{64}"));
			assertEquals("0000000", p.Helps);
			perDifficulty.merge(p.Difficulty, 1, Integer::sum);
		}
		// Exactly six difficulty names, each with more than four puzzles, so puzzles.txt must keep
		// at least five of each.
		assertEquals(6, perDifficulty.size());
		for (String d : new String[] { "Very easy", "Easy", "Medium", "Medium plus", "Hard", "Very hard" })
			assertTrue(d, perDifficulty.get(d) > 4);
	}

	@Test
	public void solvesFeedRestoreTimesAndRanks() {
		TestSupport.server();
		WebService.invokeAddUserWS("dev1", "علی", "", 0, "AddUserSql", ctx);
		WebService.invokeAddUserWS("dev2", "رضا", "", 0, "AddUserSql", ctx);
		// A mission still in play (solve status 1) is not a finished one.
		assertEquals("resp=examplemaker_علی,40_examplemaker(8101,65000)", WebService.invokeAddUserWS("dev1", "علی",
				tuple("8101", 2, 65000) + tuple("8102", 1, -1), 40, "AddUserSql", ctx));
		// With dev1 at 65000 ms and dev2 at 125000 ms on 8101, the best is 65 s and the mean
		// (65000 + 125000) / 2 / 1000 = 95 s.
		WebService.invokeAddUserWS("dev2", "رضا", tuple("8101", 2, 125000), 10, "AddUserSql", ctx);

		WebService.PuzzleTimes times = WebService.invokeGetMeanTimeWS("8101", "GetMeanSolveTimeSql", ctx);
		assertEquals("علی", times.BestUser);
		assertEquals(65, times.BestTime);
		assertEquals(95, times.MeanTime);
		// No solver yet: the empty best user reads as anyType{}, which WebService turns into "".
		times = WebService.invokeGetMeanTimeWS("8102", "GetMeanSolveTimeSql", ctx);
		assertEquals("", times.BestUser);
		// The mean is 0 because no successful record exists: dev1's 8102 record had status 1 and
		// was not kept.
		assertEquals(0, times.MeanTime);

		// 100000 ms lies between dev1's 65000 and dev2's 125000, so one solver is faster and one
		// slower.
		WebService.Ranks ranks = WebService.invokeGetRanksWS("8101", 100000, "GetUserRankSql", ctx);
		assertEquals(1, ranks.AboveUsers);
		assertEquals(1, ranks.BelowUsers);
		// dev2 ranks 2 with score 10 under 40; each entry reads name-finished puzzles-score-rank,
		// sorted by score.
		assertEquals("resp=(count=2)(rank=2)(علی-1-40-1)(رضا-1-10-2)",
				WebService.invokeGetUserRanksWS("dev2", "GetUserRanksSql", ctx));

		// IDs are line numbers in puzzles.txt and only IDs above startID 34 come back, so two rows
		// (35 and 36) pin the file at 36 puzzles.
		WebService.PuzzleData[] extra = WebService.invokeLoadExtraPuzzlesWS("dev1", 34, "LoadExtraPuzzlesSql", ctx);
		assertEquals(2, extra.length);
		assertEquals(35, extra[0].ID);
		// Solved is 1 only for 8101, the one finished record dev1 has; 8102 stays 0.
		for (WebService.PuzzleData p : WebService.invokeLoadPuzzlesWS("dev1", "LoadPuzzlesSql", ctx))
			assertEquals(p.PuzzleID, p.PuzzleID.equals("8101") ? 1 : 0, p.Solved);
	}

	@Test
	public void faultsAndNoServerFallBackToTheErrorValues() {
		// A SOAP fault (a method the server does not know) throws into WebService's catch.
		TestSupport.server();
		assertEquals("Server Error", WebService.invokeCheckVersion("NoSuchMethod", ctx));

		// The restart keeps the port WebService already read, so once stopped nothing answers at
		// that URL and every call below takes its error return.
		TestSupport.server().stop();
		assertEquals("Server Error", WebService.invokeCheckVersion("CheckVersionString", ctx));
		assertEquals(-1, WebService.invokeCheckName("CheckNameSql", "dev1", "علی", ctx));
		assertTrue(WebService.invokeLoadPuzzlesWS("dev1", "LoadPuzzlesSql", ctx).length < 2);
		assertNull(WebService.invokeLoadExtraPuzzlesWS("dev1", 0, "LoadExtraPuzzlesSql", ctx));
		assertTrue(WebService.invokeAddUserWS("dev1", "علی", "", 0, "AddUserSql", ctx).startsWith("Error occured"));
		assertTrue(WebService.invokeGetUserRanksWS("dev1", "GetUserRanksSql", ctx).contains("Error occured"));
		assertEquals(0, WebService.invokeGetMeanTimeWS("8101", "GetMeanSolveTimeSql", ctx).MeanTime);
		assertTrue(WebService.invokeGetMessage("GetMessage", ctx).startsWith("\u0627\u0634\u06a9\u0627\u0644"));
	}
}
