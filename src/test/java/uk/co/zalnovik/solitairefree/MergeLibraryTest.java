/*
 * Checks how saved stats libraries combine. Each test builds libraries from the activity's inner
 * SavedLibrary and Dictionary classes, turns them into bytes with saveGameToByteStream, merges
 * them with mergeLibraryBytes and reads the result back with loadGameFromByteStream before
 * checking level 0. Private arrays are reached by reflection through AppTestSupport.get, so a test
 * can put a Dictionary for another install ID into a chosen slot; each such write is followed by
 * setTotalDictionaries before the library is used. The last test calls resolveLibraryConflict
 * against a library set as the activity's serverLibrary, without going through bytes.
 */
package uk.co.zalnovik.solitairefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static uk.co.zalnovik.solitairefree.AppTestSupport.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** mergeLibraryBytes merges two saved stats libraries into one. */
@RunWith(RobolectricTestRunner.class)
public class MergeLibraryTest
{
	/**
	 * Indexes the private per-level records array by reflection; library() below sets the fastest
	 * time and highest score through the object this returns.
	 */
	private static SolitaireFreeActivity.OutrightStatsForLevel best(SolitaireFreeActivity.SavedLibrary library, int level)
	{
		return AppTestSupport.<SolitaireFreeActivity.OutrightStatsForLevel[]>get(library, "mOutrightStatsPerLevel_Legacy")[level];
	}

	/**
	 * Calls initialise with the activity's own mInstallID before any figure is added, and puts
	 * every figure on level 0, the only level these tests check.
	 */
	private static SolitaireFreeActivity.SavedLibrary library(SolitaireFreeActivity a, int attempts, int wins, int fastest, int highest)
	{
		SolitaireFreeActivity.SavedLibrary library = a.new SavedLibrary();
		library.initialise((Integer) get(a, "mInstallID"));
		library.addAttempts(0, attempts);
		library.addWins(0, wins);
		best(library, 0).mFastestTime = fastest;
		best(library, 0).mHighestScore = highest;
		return library;
	}

	/**
	 * Serialises into memory, giving the byte form that mergeLibraryBytes takes and
	 * loadGameFromByteStream reads back.
	 */
	private static byte[] bytes(SolitaireFreeActivity a, SolitaireFreeActivity.SavedLibrary library)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		a.saveGameToByteStream(out, library);
		return out.toByteArray();
	}

	/**
	 * Worked case: attempts take the larger count, 8 over 5. Wins keep this install's 3 over the
	 * cloud's 2 and add the other install's 4, giving 7. The fastest time is the lower 100 and the
	 * highest score the larger 500.
	 */
	@Test
	public void mergeKeepsTheBestRecordsTheLargerCountsAndEveryInstall()
	{
		SolitaireFreeActivity a = start();
		SolitaireFreeActivity.SavedLibrary here = library(a, 5, 3, 100, 400);
		SolitaireFreeActivity.SavedLibrary cloud = library(a, 8, 2, 120, 500);
		SolitaireFreeActivity.Dictionary otherDevice = a.new Dictionary(4242);
		otherDevice.mTallyStatsPerLevel[0].mWins = 4;
		AppTestSupport.<SolitaireFreeActivity.Dictionary[]>get(here, "allSavedDictionaries")[1] = otherDevice;
		here.setTotalDictionaries();

		byte[] merged = a.mergeLibraryBytes(bytes(a, here), bytes(a, cloud), -1);

		SolitaireFreeActivity.SavedLibrary result = a.new SavedLibrary();
		assertTrue(a.loadGameFromByteStream(new ByteArrayInputStream(merged), result, true));
		assertEquals(8, result.getAttempts(0));
		assertEquals(3 + 4, result.getWins(0));
		assertEquals(100, best(result, 0).mFastestTime);
		assertEquals(500, best(result, 0).mHighestScore);
	}

	/**
	 * The first library holds only install 4242 with 4 wins and the second holds this install's 3,
	 * so the merged wins must total 7 with neither side lost.
	 */
	@Test
	public void aFirstLibraryWithoutThisInstallKeepsItsOwnRecords()
	{
		SolitaireFreeActivity a = start();
		SolitaireFreeActivity.SavedLibrary otherDeviceOnly = a.new SavedLibrary();
		SolitaireFreeActivity.Dictionary otherDevice = a.new Dictionary(4242);
		otherDevice.mTallyStatsPerLevel[0].mWins = 4;
		AppTestSupport.<SolitaireFreeActivity.Dictionary[]>get(otherDeviceOnly, "allSavedDictionaries")[0] = otherDevice;
		otherDeviceOnly.setTotalDictionaries();

		byte[] merged = a.mergeLibraryBytes(bytes(a, otherDeviceOnly), bytes(a, library(a, 8, 3, 120, 500)), -1);

		SolitaireFreeActivity.SavedLibrary result = a.new SavedLibrary();
		assertTrue(a.loadGameFromByteStream(new ByteArrayInputStream(merged), result, true));
		assertEquals(3 + 4, result.getWins(0));
	}

	@Test
	public void aLibraryWithoutThisInstallKeepsTheOtherInstallsRecords()
	{
		SolitaireFreeActivity a = start();
		SolitaireFreeActivity.SavedLibrary otherDevicesOnly = a.new SavedLibrary();
		SolitaireFreeActivity.Dictionary[] slots = get(otherDevicesOnly, "allSavedDictionaries");
		slots[0] = a.new Dictionary(4242);
		slots[0].mTallyStatsPerLevel[0].mWins = 4;
		slots[1] = a.new Dictionary(4343);
		slots[1].mTallyStatsPerLevel[0].mWins = 2;
		otherDevicesOnly.setTotalDictionaries();

		// A stat added for this install keeps the other installs' records.
		otherDevicesOnly.addWins(0, 1);
		assertEquals(4 + 2 + 1, otherDevicesOnly.getWins(0));

		// Compressing a library of fewer than 100 folds every install into the first one.
		otherDevicesOnly.compressAllDictionaries();
		assertEquals(4 + 2 + 1, otherDevicesOnly.getWins(0));
	}

	/**
	 * Both libraries carry a Dictionary for install 4242, and the flag set on the local one must
	 * reach the cloud library's own object, which the assertion reads directly through
	 * cloudDevice.
	 */
	@Test
	public void theMainFormCopiesEachInstallsVegasResetFromTheSameInstall()
	{
		SolitaireFreeActivity a = start();
		SolitaireFreeActivity.SavedLibrary cloud = library(a, 1, 1, 100, 100);
		SolitaireFreeActivity.Dictionary cloudDevice = a.new Dictionary(4242);
		AppTestSupport.<SolitaireFreeActivity.Dictionary[]>get(cloud, "allSavedDictionaries")[1] = cloudDevice;
		cloud.setTotalDictionaries();
		SolitaireFreeActivity.SavedLibrary mine = a.new SavedLibrary();
		SolitaireFreeActivity.Dictionary myCopy = a.new Dictionary(4242);
		myCopy.mNeedToResetVegas = 1;
		AppTestSupport.<SolitaireFreeActivity.Dictionary[]>get(mine, "allSavedDictionaries")[0] = myCopy;
		mine.setTotalDictionaries();
		set(a, "serverLibrary", cloud);

		a.resolveLibraryConflict(false, mine, -1, true);

		assertEquals(1, cloudDevice.mNeedToResetVegas);
	}
}
