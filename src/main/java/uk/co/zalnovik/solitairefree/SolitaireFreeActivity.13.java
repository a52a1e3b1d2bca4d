package uk.co.zalnovik.solitairefree;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import uk.co.zalnovik.aifbase.AIFBase;

public class SolitaireFreeActivity extends AIFBase
{

    private int mInstallID;

    public class SavedLibrary {
	
	private Dictionary[] allSavedDictionaries = new Dictionary[200];
	private Dictionary ourDictionary = null;
	
	private int totalDictionaries = 0;
	
	private OutrightStatsForLevel[] mOutrightStatsPerLevel_Legacy = new OutrightStatsForLevel[8];
	private OutrightStatsForLevel[] mOutrightStatsPerLevel_New = new OutrightStatsForLevel[8];
	
	private int[] removedList = new int[200];
	private int nextRemoved = 0;
	
	//
	// constructor
	//
	SavedLibrary()
	{
	    
	    for(int l=0; l<8; l++)
	    {
	        mOutrightStatsPerLevel_Legacy[l] = new OutrightStatsForLevel();
	        mOutrightStatsPerLevel_New[l] = new OutrightStatsForLevel();
	    }
	    
	    nextRemoved = 0;
	    for(int i=0; i<removedList.length; i++)
	        removedList[i] = 0;
	}
	
	//
	// reset the saved statistics
	//
	void ResetStats()
	{
	    
	    // wipe the tallies for each dictionary
	    for(int i=0; i<totalDictionaries; i++)
	    {
	        allSavedDictionaries[i].mTallyStatsPerLevel = new TallyStatsForLevel[8];
	        
	        for(int l=0; l<8; l++)
	            allSavedDictionaries[i].mTallyStatsPerLevel[l] = new TallyStatsForLevel();
	        
	        // if this not the current dictionary, flag it to reset in the cloud
	        if(ourDictionary != allSavedDictionaries[i])
	            allSavedDictionaries[i].mNeedToResetAll = 1;
	    }
	    
	    
	    // wipe the overall stats
	    mOutrightStatsPerLevel_Legacy = new OutrightStatsForLevel[8];
	    mOutrightStatsPerLevel_New = new OutrightStatsForLevel[8];
	    
	    for(int l=0; l<8; l++)
	    {
	        mOutrightStatsPerLevel_Legacy[l] = new OutrightStatsForLevel();
	        mOutrightStatsPerLevel_New[l] = new OutrightStatsForLevel();
	    }
	}
	
	
	//
	// add attempts
	//
	public void addAttempts(int level, int attempts)
	{
	    getOurDictionary().mTallyStatsPerLevel[level].mAttempts += attempts;
	}
	
	
	// remember a removed install ID in a ring buffer
	void addRemovedID(int removedID)
	{
	    // Overwrites the oldest entry once 200 IDs have been stored, wrapping back to index 0.
	    removedList[nextRemoved] = removedID;
	    nextRemoved++;
	    if(nextRemoved >= removedList.length)
	        nextRemoved = 0;
	}
	
	
	//
	// add moves
	//
	public void addTotalMoves(int level, int moves)
	{
	    getOurDictionary().mTallyStatsPerLevel[level].mTotalMoves += moves;
	}
	
	
	
	//
	// add points
	//
	public void addTotalPoints(int level, int totalPoints)
	{
	    getOurDictionary().mTallyStatsPerLevel[level].mTotalPoints += totalPoints;
	}
	
	
	//
	// add scored games
	//
	public void addTotalScoredGames(int level, int totalScoredGames)
	{
	    getOurDictionary().mTallyStatsPerLevel[level].mTotalScoredGames += totalScoredGames;
	}
	
	
	//
	// add time
	//
	public void addTotalTime(int level, int totalTime)
	{
	    getOurDictionary().mTallyStatsPerLevel[level].mTotalTime += totalTime;
	}
	
	
	//
	// add winning streak
	//
	public void addWinningStreak(int level, int winningStreak)
	{
	    getOurDictionary().mTallyStatsPerLevel[level].mWinningStreak += winningStreak;
	}
	
	
	//
	// add wins
	//
	public void addWins(int level, int wins)
	{
	    getOurDictionary().mTallyStatsPerLevel[level].mWins += wins;
	}
	
	
	/**
	 * Scans all 200 slots, including unused ones. Unused slots hold 0, so an ID of 0 counts as
	 * removed until those slots are overwritten.
	 */
	boolean checkRecentlyRemoved(int checkID)
	{
	    for(int i=0; i<removedList.length; i++)
	    {
	        if(checkID == removedList[i])
	            return true;
	    }
	    
	    return false;
	}
	
	
	
	//
	// clear winning streak
	//
	public void clearWinningStreak(int level)
	{
	    getOurDictionary().mTallyStatsPerLevel[level].mWinningStreak = 0;
	}
	
	
	/**
	 * Folds every dictionary in slots 1 to 99 into slot 0, then slides the upper half of the array
	 * down so the list stays packed with no gaps. Only vegas score and the six tally fields are
	 * merged; winning streaks and the other dictionaries' reset flags are not.
	 */
	public void compressAllDictionaries()
	{
	    // compress all our stats onto the first one
	    allSavedDictionaries[0].mNeedToResetAll = 0;
	    allSavedDictionaries[0].mNeedToResetVegas = 0;
	    
	    int d;
	    for(d=1; d<100; d++)
	    {
	        // if the install is valid
	        if(allSavedDictionaries[d] != null)
	        {
	            // add up the vegas scores
	            allSavedDictionaries[0].mVegasScore += allSavedDictionaries[d].mVegasScore;
	            
	            for(int l=0; l<8; l++)
	            {
	                allSavedDictionaries[0].mTallyStatsPerLevel[l].mAttempts += allSavedDictionaries[d].mTallyStatsPerLevel[l].mAttempts;
	                
	                allSavedDictionaries[0].mTallyStatsPerLevel[l].mTotalMoves += allSavedDictionaries[d].mTallyStatsPerLevel[l].mTotalMoves;
	                allSavedDictionaries[0].mTallyStatsPerLevel[l].mTotalPoints += allSavedDictionaries[d].mTallyStatsPerLevel[l].mTotalPoints;
	                allSavedDictionaries[0].mTallyStatsPerLevel[l].mTotalScoredGames += allSavedDictionaries[d].mTallyStatsPerLevel[l].mTotalScoredGames;
	                allSavedDictionaries[0].mTallyStatsPerLevel[l].mTotalTime += allSavedDictionaries[d].mTallyStatsPerLevel[l].mTotalTime;
	                allSavedDictionaries[0].mTallyStatsPerLevel[l].mWins += allSavedDictionaries[d].mTallyStatsPerLevel[l].mWins;
	            }
	        }
	        
	        addRemovedID(allSavedDictionaries[d].mInstallID);
	        
	        allSavedDictionaries[d] = null;
	        // Slot 99+d moves down into slot d, so slot 100 lands in 1 and slot 198 in 99.
	        allSavedDictionaries[d] = allSavedDictionaries[99+d];
	        allSavedDictionaries[99+d] = null;
	    }
	    
	    // After the loop d is 100, so this moves slot 199 into slot 100. Everything from 101
	    // upward is now null.
	    allSavedDictionaries[d] = allSavedDictionaries[99+d];
	    allSavedDictionaries[99+d] = null;
	    
	    // Must run before resetOurDictionary, which only searches the first totalDictionaries
	    // entries.
	    setTotalDictionaries();
	    
	    resetOurDictionary();
	}
	
	
	
	//
	// get attempts
	//
	public int getAttempts(int level)
	{
	    int total = 0;
	    
	    // The level must be 0 to 7; anything else throws. The same applies to every per-level
	    // getter and adder.
	    for(int i=0; i<totalDictionaries; i++)
	        total += allSavedDictionaries[i].mTallyStatsPerLevel[level].mAttempts;
	    
	    return total;
	}
	
	
	
	public Dictionary getDictionary(int InstallID)
	{
	    for(int i=0; i<totalDictionaries; i++)
	    {
	        if(allSavedDictionaries[i].mInstallID == InstallID)
	            return allSavedDictionaries[i];
	    }
	    
	    return null;
	}
	
	/**
	 * Never returns null: looks up this install's dictionary by mInstallID, and creates one in
	 * slot 0 if none exists.
	 */
	public Dictionary getOurDictionary()
	{
	    if(ourDictionary != null)
	        return ourDictionary;
	    
	    // try to fix our reference
	    resetOurDictionary();
	    
	    // if that worked, use it
	    if(ourDictionary != null)
	        return ourDictionary;
	    
	    // now create a dictionary
	    initialise(mInstallID);
	    
	    return ourDictionary;
	}
	
	//
	// get total moves
	//
	public int getTotalMoves(int level)
	{
	    int total = 0;
	    
	    for(int i=0; i<totalDictionaries; i++)
	        total += allSavedDictionaries[i].mTallyStatsPerLevel[level].mTotalMoves;
	    
	    return total;
	}
	
	
	//
	// get total points
	//
	public int getTotalPoints(int level)
	{
	    int total = 0;
	    
	    for(int i=0; i<totalDictionaries; i++)
	        total += allSavedDictionaries[i].mTallyStatsPerLevel[level].mTotalPoints;
	    
	    return total;
	}
	
	
	//
	// get total scored games
	//
	public int getTotalScoredGames(int level)
	{
	    int total = 0;
	    
	    for(int i=0; i<totalDictionaries; i++)
	        total += allSavedDictionaries[i].mTallyStatsPerLevel[level].mTotalScoredGames;
	    
	    return total;
	}
	
	
	//
	// get total time
	//
	public int getTotalTime(int level)
	{
	    int total = 0;
	    
	    for(int i=0; i<totalDictionaries; i++)
	        total += allSavedDictionaries[i].mTallyStatsPerLevel[level].mTotalTime;
	    
	    return total;
	}
	
	
	//
	// get vegas score
	//
	public int getVegasScore()
	{
	    int total = 0;
	    
	    for(int i=0; i<totalDictionaries; i++)
	        total += allSavedDictionaries[i].mVegasScore;
	    
	    return total;
	}
	
	
	//
	// get winning streak
	//
	public int getWinningStreak(int level)
	{
	    // Reads only this install's streak, unlike the other getters, which sum across all
	    // dictionaries.
	    return getOurDictionary().mTallyStatsPerLevel[level].mWinningStreak;
	}
	
	
	//
	// get wins
	//
	public int getWins(int level)
	{
	    int total = 0;
	    
	    for(int i=0; i<totalDictionaries; i++)
	        total += allSavedDictionaries[i].mTallyStatsPerLevel[level].mWins;
	    
	    return total;
	}
	
	
	//
	// initialise
	//
	public void initialise(int InstallID)
	{
	    // Overwrites slot 0 outright; any dictionary already stored there is dropped.
	    allSavedDictionaries[0] = new Dictionary(InstallID);
	    ourDictionary = allSavedDictionaries[0];
	    
	    setTotalDictionaries();
	}
	
	
	//
	// log the vegas reset flag and score of each dictionary
	//
	public void outputResetVegasData()
	{
	    for(int d=0; d<totalDictionaries; d++)
	    {
	        Log.w("CLOUD", "Reset Vegas " + String.valueOf(d) + ": " + String.valueOf(allSavedDictionaries[d].mNeedToResetVegas));
	        Log.w("CLOUD", "Vegas Value " + String.valueOf(d) + ": " + String.valueOf(allSavedDictionaries[d].mVegasScore));
	    }
	}
	
	
	//
	// reset our dictionary
	//
	public void resetOurDictionary()
	{
	    ourDictionary = null;
	    
	    for(int i=0; i<totalDictionaries; i++)
	    {
	        if(allSavedDictionaries[i].mInstallID == mInstallID)
	        {
	            ourDictionary = allSavedDictionaries[i];
	            return;
	        }
	    }
	}
	
	
	//
	// reset vegas score
	//
	public void resetVegasScore()
	{
	    for(int i=0; i<totalDictionaries; i++)
	    {
	        allSavedDictionaries[i].mVegasScore = 0;
	        
	        // Every score is zeroed locally, but only the other installs are marked so the cloud
	        // copy gets reset too.
	        if(ourDictionary != allSavedDictionaries[i])
	            allSavedDictionaries[i].mNeedToResetVegas = 1;
	    }
	}
	
	
	//
	// set total dictionaries
	//
	public void setTotalDictionaries()
	{
	
	    // Counts only the leading run of non-null entries, stopping at the first null. Any
	    // dictionary after a gap is left out of every total and every lookup, so the array must be
	    // kept packed from slot 0.
	    totalDictionaries = 0;
	    
	    for(int i=0; i<allSavedDictionaries.length; i++ )
	    {
	        if(allSavedDictionaries[i] != null)
	            totalDictionaries++;
	        else
	            break;
	    }
	}
	
	
	//
	// update vegas score
	//
	public void updateVegasScore(int vegasDiff)
	{
	    getOurDictionary().mVegasScore += vegasDiff;
	    
	}
	}


    public class SoundManager
    {
	private AudioManager mAudioManager;
	private Context mContext;
	private int[] mLoadedSFXIDs;
	public boolean mSfxOn;
	private SoundPool mSoundPool;
	
	//
	// load a sound resource into the given slot
	//
	public void addSound(int index, int soundID)
	{
	    // The index must be below the numSounds given to initSounds. SoundPool loads
	    // asynchronously, so playing straight after loading may produce no sound.
	    mLoadedSFXIDs[index] = mSoundPool.load(mContext, soundID, 1);
	}
	
	
	//
	// decrease volume
	//
	public void decreaseVolume()
	{
	    if(mAudioManager != null)
	        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	}
	
	
	//
	// increase volume
	//
	public void increaseVolume()
	{
	    if(mAudioManager != null)
	        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	}
	
	
	//
	// set up the sound pool with room for the given number of sounds
	//
	public void initSounds(Context context, int numSounds)
	{
	    mContext = context;
	    // At most 4 sounds play at once. Must run before any other method, since play and load use
	    // these fields without a null check.
	    mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	    mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	    mLoadedSFXIDs = new int[numSounds];
	}
	
	
	//
	// play a sound on endless loop
	//
	public void playLoopedSound(int index)
	{
	    if(mSfxOn)
	    {
	        // Scales by the current music volume, e.g. 5 of a maximum 15 gives about 0.33.
	        float volume = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	        // A loop count of -1 repeats the sound until it is stopped.
	        mSoundPool.play(mLoadedSFXIDs[index], volume, volume, 1, -1, 1.0F);
	    }
	}
	
	
	//
	// play a sound once
	//
	public void playSound(int index)
	{
	    if(mSfxOn)
	    {
	        float volume = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	        // A loop count of 0 plays the sound once.
	        mSoundPool.play(mLoadedSFXIDs[index], volume, volume, 1, 0, 1.0F);
	    }
	}
    }


    public class OutrightStatsForLevel
    {
	public int mHighestScore = 0;
	/**
	 * Starts high so that the first recorded value is lower and replaces it.
	 */
	public int mFewestMoves = 999999;
	public int mFastestTime = 999999;
	public int mLongestStreak = 0;
	
	OutrightStatsForLevel()
	{
	}
    }


    public class Dictionary
    {
	public TallyStatsForLevel[] mTallyStatsPerLevel = new TallyStatsForLevel[8];
	public int mVegasScore;
	public int mNeedToResetAll;
	public int mNeedToResetVegas;
	public int mInstallID;
	
	Dictionary(int InstallID)
	{
	    mVegasScore = 0;
	    mNeedToResetAll = 0;
	    mNeedToResetVegas = 0;
	    
	    mInstallID = InstallID;
	    
	    for(int l=0; l<8; l++)
	        mTallyStatsPerLevel[l] = new TallyStatsForLevel();
	}
    }


    public class TallyStatsForLevel
    {
	public int mWins = 0;
	public int mAttempts = 0;
	public int mTotalPoints = 0;
	public int mTotalScoredGames = 0;
	public int mTotalTime = 0;
	public int mTotalMoves = 0;
	public int mWinningStreak = 0;
	
	TallyStatsForLevel()
	{
	}
    }
}
