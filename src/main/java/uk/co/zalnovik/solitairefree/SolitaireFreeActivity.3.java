package uk.co.zalnovik.solitairefree;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.material.appbar.MaterialToolbar;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import uk.co.zalnovik.aifbase.AIFBase;
import uk.co.zalnovik.aifbase_core.AIFBase_Core;

public class SolitaireFreeActivity extends AIFBase {

    // counter for number of runs of program
    private int mRunCount;  // number of runs of the app
    private Typeface mChessFont;
    private SoundManager mSoundManager;
    private boolean mScreenTransitions;
    private static final byte[] SALT = new byte[] { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };

    /**
     * The value is written big-endian, so 0x01020304 becomes {1, 2, 3, 4}.
     */
    public static byte[] intToByteArray(int value) {
        return new byte[] {
                (byte)(value >>> 24),
                (byte)(value >>> 16),
                (byte)(value >>> 8),
                (byte)value};
    }

    /**
     * This needs at least 4 bytes and reads them big-endian. b[0] is not masked, so the sign
     * carries through: {-1, -1, -1, -1} gives -1.
     */
    public static int byteArrayToInt(byte[] b)
    {
        return (b[0] << 24)
                + ((b[1] & 0xFF) << 16)
                + ((b[2] & 0xFF) << 8)
                + (b[3] & 0xFF);
    }

    // game intro stuff
    private int mAppState;
    private Bitmap mCustomCardBack;

    // appearance
    private int mBackground;
    private int mBackgroundSelection;

    // action bar and view history
    public boolean mActionBarAlwaysShown;
    private int mViewStackCurrent;
    private int[] mViewStackContents;

    // google saved games
    private SavedLibrary theSaveLibrary;
    private SavedLibrary serverLibrary;

    // getters and setters
    @Override
    public int GetRunCounter() {
        return mRunCount;
    }

    private File getTempFile(String tempFileName) {
        // creates the file in the external cache directory, or returns null if storage is unavailable
        giveWritePermissionIfReadGranted();
        final String fileName = tempFileName;
        File path;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            path = new File(getExternalCacheDir(), fileName);
            try {
                // A failure to create the file is ignored, so the path is still returned. An
                // existing file is kept as it is.
                path.createNewFile();
            } catch (IOException e) {
            }
        } else {
            // no writable external storage
            return null;
        }
        return path;
    }

    private Uri getTempUri(String name) {
        return Uri.fromFile(getTempFile(name));
    }

    private void loadCardBackCustomImage(Uri custImageURI, boolean paidBypass) throws FileNotFoundException {

        // get rid of current image
        if (mCustomCardBack != null) {
            // The old bitmap is released first. mCustomCardBack stays null if the URI is null or
            // any later decode step fails.
            mCustomCardBack.recycle();
        }
        mCustomCardBack = null;

        if (custImageURI != null) {

            if (!paidBypass) {
                // check an external private location
                File tempFile = getExternalFilesDir(null);
                // Only a URI whose text contains the app's external files path is decoded at full
                // size. Any other source, such as the gallery or the crop temp file in the cache
                // dir, goes through the scaled path.
                if (!custImageURI.toString().contains(tempFile.toString())) {
                    // outside our own files, so scale it down
                    paidBypass = true;
                }
            }

            // This full-size branch neither rotates nor calls storeCardBackImage. Only the scaled
            // branch below persists the image.
            if (!paidBypass) {
                // take the bitmap as read
                mCustomCardBack = BitmapFactory.decodeStream(getContentResolver().openInputStream(custImageURI), null, null);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                try {
                    BitmapFactory.decodeStream(getContentResolver().openInputStream(custImageURI), null, options);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the bounds pass fails, the card back is left null and nothing is stored.
                    return;
                }

                // Calculate inSampleSize, Raw height and width of image
                int height = options.outHeight;
                int width = options.outWidth;

                int lImage = width;
                if (height > width) {
                    lImage = height;
                }

                // lDisplay is a third of mScreenSize[1] unless that side is no more than a third
                // of mScreenSize[0]. For 1080x1920 it is 1920/3 = 640.
                int lDisplay = mScreenSize[0] / 3;
                if (mScreenSize[1] > lDisplay) {
                    lDisplay = mScreenSize[1] / 3;
                }

                // Both operands are ints, so the division truncates before the float is formed.
                // For example, a 3000 px long side on a 1080x1920 screen gives lDisplay 640 and
                // divisor 4, not 4.69. mScreenSize values must be at least 3, or lDisplay is zero
                // and this throws.
                float divisor = lImage / lDisplay;
                options.inSampleSize = (int) divisor;

                if (options.inSampleSize < 1) {
                    options.inSampleSize = 1;
                }

                // only power of 2 works properly, so tweak to that
                if (options.inSampleSize > 2) {
                    int checker = 2;
                    int checkerRes = 4;
                    for (int i = 0; i < 5; i++) {
                        if (options.inSampleSize > checker && options.inSampleSize <= checkerRes) {
                            options.inSampleSize = checkerRes;
                            break;
                        }
                        checker *= 2;
                        checkerRes *= 2;
                    }
                }

                options.inJustDecodeBounds = false;

                // This is a second stream because the bounds pass above consumed the first one.
                mCustomCardBack = BitmapFactory.decodeStream(getContentResolver().openInputStream(custImageURI),
                        null, options);

                int rotation = 0;
                // When cropping is allowed, the cropped result is used as returned. Otherwise the
                // decoded bitmap is turned by its EXIF rotation.
                if (!allowCropping()) {
                    // rotate according to the image's EXIF data
                    String picPath = getRealPathFromURI(this, custImageURI);
                    if (picPath != null) {
                        rotation = AIFBase_Core.getExifRotation(picPath);
                    }
                    if (rotation != 0) {
                        if (picPath != null) {
                            Matrix matrix = new Matrix();

                            matrix.postRotate(rotation);

                            mCustomCardBack = Bitmap.createBitmap(mCustomCardBack, 0, 0, mCustomCardBack.getWidth(),
                                    mCustomCardBack.getHeight(), matrix, true);
                        }
                    }
                }

                if (mCustomCardBack != null) {
                    storeCardBackImage(mCustomCardBack);
                }
            }
        }
    }

    @Override
    public boolean GetAppAboutToShowCrossPromotionScreen() {
        // This is true on run counts 0, 5, 10 and so on, and only while mAppState is at the start
        // (0 or below).
        return ((mAppState <= 0) && (mRunCount % 5 == 0));
    }

    @Override
    public boolean GetAIFNET_AreWeAtStartOfApp() {
        return (mAppState <= 0);
    }

    @Override
    public boolean GetLargeAdsOk() {
        // Large ads are allowed only when the loaded layout contains the xlarge tag view.
        return (findViewById(R.id.xlarge_layout_tag) != null);
    }

    private String makeSnapshotName(int position) {
        // For example, position 3 gives "Snapshot-3".
        return "Snapshot-" + String.valueOf(position);
    }

    /**
     * The order matters. The cloud bytes fill serverLibrary, conflicts are resolved against the
     * local library, and only then does the server copy become theSaveLibrary. A fresh empty
     * SavedLibrary is left for the next merge.
     */
    private void mergeStatsLibrary(byte[] dataFromCloud, boolean attemptConflictResolution) {
        Log.w("CLOUD", "mergeStatsLibrary");

        // here's our cloud version of the library in dataFromCloud
        ByteArrayInputStream is = new ByteArrayInputStream(dataFromCloud);
        loadGameFromByteStream(is, serverLibrary, false);

        // resolve conflicts between the local and server libraries automatically
        resolveLibraryConflict(false, theSaveLibrary, -1, attemptConflictResolution);

        theSaveLibrary = serverLibrary;
        serverLibrary = new SavedLibrary();
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * This returns -1 when the stack is empty, and the caller must treat that as "no previous
     * view".
     */
    private int popViewStack() {
        if (mViewStackCurrent > 0) {
            mViewStackCurrent--;
            return mViewStackContents[mViewStackCurrent];
        }
        return -1; // nowhere to go
    }

    /**
     * Capacity is 20 entries, and pushes beyond that are dropped. mViewStackContents must hold at
     * least 20 slots.
     */
    private void pushViewStack(int viewid) {
        if (mViewStackCurrent < 20) {
            mViewStackContents[mViewStackCurrent] = viewid;
            mViewStackCurrent++;
        }
    }

    /**
     * The card shape is 0.72 wide per unit of height, sized from a quarter of mScreenSize[1]. For
     * example, 1920 gives 345x480.
     */
    private void runPhotoPicker(boolean forCardBack) {


        float screenRatio = mScreenSize[1] / 4F;
        float ss2 = screenRatio;
        float ss = 0.72F * screenRatio;

        Intent aIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        aIntent.setType("image/*");

        if (allowCropping()) {
            aIntent.putExtra("crop", "true");
            if (forCardBack) {

                aIntent.putExtra("aspectX", (int) ss);
                aIntent.putExtra("aspectY", (int) ss2); // a card
                aIntent.putExtra("outputX", (int) ss);
                aIntent.putExtra("outputY", (int) ss2); // a card
            } // screen size
            else {
                aIntent.putExtra("aspectX", mScreenSize[0]);
                aIntent.putExtra("aspectY", mScreenSize[1]);
                aIntent.putExtra("outputX", mScreenSize[0]);
                aIntent.putExtra("outputY", mScreenSize[1]);
            }
            aIntent.putExtra("scale", true);
            aIntent.putExtra("scaleUpIfNeeded", true);

            if (forCardBack) {

                // getTempFile returns null when external storage is not mounted.
                aIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri("temporary_card.jpg"));
            }
            else {
                aIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri("temporary_background.jpg"));
            }
            aIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        }

        Intent chooser = Intent.createChooser(aIntent, "Choose image in...");
        // Results are told apart by request code: 6001 for a card back and 6000 for a background.
        if (forCardBack) {

            safedk_ComponentActivity_startActivityForResult_400537aeb948a6492f65a13e4d0b0824(SolitaireFreeActivity.this,
                    chooser, 6001);
        } else {
            safedk_ComponentActivity_startActivityForResult_400537aeb948a6492f65a13e4d0b0824(SolitaireFreeActivity.this,
                    chooser, 6000);
        }

    }

    private void setBackground() {
        // A custom background bitmap takes precedence over the built-in set.
        if (mCustomBackground != null) {
            int backdrop = R.id.backimage;

            if (findViewById(backdrop) != null) {
                ImageView v = findViewById(backdrop);
                v.setImageBitmap(mCustomBackground);
            }

        } else {
            // launch with a random back

            if (mBackgroundSelection == 0) {
                // This cycles through backgrounds 1..10 by run count. For example, run 4 gives
                // (105 % 10) + 1 = 6.
                mBackground = (mRunCount + 101) % 10 + 1;
            } else {
                if (mBackgroundSelection == 11) {
                    // Selection 11 cycles through backgrounds 11..13. For example, run 4 gives
                    // (102 % 3) + 11 = 11.
                    mBackground = (mRunCount + 98) % 3 + 11;
                } else {
                    mBackground = mBackgroundSelection;
                    if (mBackground > 11) {
                        mBackground--; // selections above 11 are shifted down by one
                    }
                }
            }

            // mBackground is 1-based, so both arrays need at least mBackground entries, and the
            // orientation picks which array is used.
            int lastId = mInLandscape ? backgrounds_land_free[mBackground - 1] : backgrounds_free[mBackground - 1];

            int backdrop = R.id.backimage;
            if (findViewById(backdrop) != null) {
                ((ImageView) findViewById(backdrop)).setImageResource(lastId);

            }
        }
    }

    public boolean InvalidateActionBar() {

        MaterialToolbar v = findViewById(R.id.customToolbar);
        if (v != null)
        {
            if (getSupportActionBar() != null) {
                getSupportActionBar().l();
            }
        }

        return false;
    }
    @Override
    public void HideActionBar(boolean manualChange) {
        MaterialToolbar v = findViewById(R.id.customToolbar);
        if (v != null)  {
            if (getSupportActionBar() != null) {
                getSupportActionBar().k();
            }
            v.setVisibility(View.GONE);
        }

    }

    @Override
    public void ShowActionBar(boolean isGame) {

        // Outside a game the bar is always shown. In a game it is shown only when
        // mActionBarAlwaysShown is set.
        if (!isGame || mActionBarAlwaysShown) {

            MaterialToolbar v = findViewById(R.id.customToolbar);
            if (v != null) {
                v.setVisibility(View.VISIBLE);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().l();
                    getSupportActionBar().w();
                }
            }
        }

    }

    public boolean IsActionBarShowing() {
        MaterialToolbar v = findViewById(R.id.customToolbar);
        return (v != null) && (v.getVisibility() == View.VISIBLE);
    }

    @Override
    public void PostCloseXmasDialog() {
        // The scrolling timer is restarted only when the dialog closes in app state 4.
        if (mAppState == 4) {
            this.startScrollingTimer();
        }
    }

    @Override
    protected boolean areThereExistingInternalStatsLogged() {
        int count = 0;

        // This sums attempts over library indexes 0 to 7. Any attempt at all counts as existing
        // stats.
        for (int i = 0; i < 8; i++) {
            count += theSaveLibrary.getAttempts(i);
        }
        return (count > 0);
    }

    @Override
    protected boolean attemptInternalStatsLoad() {
        try {
            // This only checks that the file can be opened; nothing is read here. When the file is
            // missing, restoreEverything(true, true) runs and false is returned.
            openFileInput("solitaire-saverecords.save");
            return (true);
        } catch (FileNotFoundException e) {
            // no saved records yet
            restoreEverything(true, true);
            return (false);
        }
    }

    // some stages of the game, for analytics
    public int GetGameStageForAnalytics() {
        return mAppState;
    }

    @Override
    public String Get_AdmobInterstitialID_AdmobOnly() {
        return "YOUR_ADMOB_INTERSTITIAL_ID_ADMOB_ONLY";
    }

    @Override
    public String Get_AdmobInterstitialID_Mediation() {
        return "YOUR_ADMOB_INTERSTITIAL_ID_MEDIATION";
    }

    @Override
    public String Get_AdmobBannerID_AdmobOnly() {
        return "YOUR_ADMOB_BANNER_ID_ADMOB_ONLY";
    }

    @Override
    public String Get_AdmobBannerID_Mediation() {
        return "YOUR_ADMOB_BANNER_ID_MEDIATION";
    }

    @Override
    public String Get_AdmobInterstitialID_AdmobGDPRSubset() {
        return "YOUR_ADMOB_INTERSTITIAL_ID_GDPR_SUBSET";
    }

    @Override
    public String Get_AdmobBannerID_AdmobGDPRSubset() {
        return "YOUR_ADMOB_BANNER_ID_GDPR_SUBSET";
    }

    @Override
    public String Get_AppTitle() {
        return getString(R.string.app_name);
    }

    @Override
    public String Get_AppName() {
        return "solitairefree";
    }

    @Override
    public String Get_AppName_OldAndNew(int whichNametoReturn) {
        // Cases 0 to 2 are explicit, and any other value returns the new paid name.
        switch (whichNametoReturn) {
            case 0:
                return getString(R.string.app_name_free_old);
            case 1:
                return getString(R.string.app_name_free_new);
            case 2:
                return getString(R.string.app_name_paid_old);
            default:
                return getString(R.string.app_name_paid_new);
        }
    }

    @Override
    public String Get_Analytics_TrackingID() {
        return this.getString(R.string.ga_trackingId);
    }

    @Override
    public String Get_Analytics_SampleRate() {
        return this.getString(R.string.ga_sampleFrequency);
    }

    @Override
    public String Get_InterstitialID() {
        return "YOUR_INTERSTITIAL_ID";
    }

    @Override
    public String Get_BannerID() {
        return "YOUR_BANNER_ID";
    }

    @Override
    public String Get_BannerID_Amazon() {
        return "YOUR_BANNER_ID_AMAZON";
    }

    @Override
    public String Get_BannerID_GP_MediumTablet() {
        return "YOUR_BANNER_ID_GP_MEDIUM_TABLET";
    }

    @Override
    public String Get_InterstitialID_Amazon() {
        return "YOUR_INTERSTITIAL_ID_AMAZON";
    }

    public String Get_InMobiBannerID() {
        return "YOUR_INMOBI_BANNER_ID";
    }

    public String Get_InMobiInterstitialID() {
        return "YOUR_INMOBI_INTERSTITIAL_ID";
    }

    public String Get_MMTrackingID() {
        return "YOUR_MM_TRACKING_ID";
    }

    public String Get_MoPubInterstitialID_GooglePlay() {
        return "YOUR_MOPUB_INTERSTITIAL_ID_GOOGLE_PLAY";
    }

    public String Get_MoPubInterstitialID_Amazon() {
        return "YOUR_MOPUB_INTERSTITIAL_ID_AMAZON";
    }

    public String Get_MoPubBannerID_Large() {
        return "YOUR_MOPUB_BANNER_ID_LARGE";
    }

    public String Get_MoPubBannerID_Regular() {
        return "YOUR_MOPUB_BANNER_ID_REGULAR";
    }

    public String Get_MoPubBannerID_Alternative() {
        return "YOUR_MOPUB_BANNER_ID_ALTERNATIVE";
    }

    public String Get_MoPubInterstitialID_Alternative() {
        return "YOUR_MOPUB_INTERSTITIAL_ID_ALTERNATIVE";
    }

    @Override
    public String Get_VungleAppID() {
        return "YOUR_VUNGLE_APP_ID";
    }

    @Override
    public boolean Get_ScreenTransitions() {
        return mScreenTransitions;
    }

    // Font
    @Override
    public Typeface GetFont() {
        return mChessFont;
    }

    @Override
    public void LockGame_Specific() {
        // the lock/unlock process.
        if (findViewById(R.id.ButtonPlay) != null) {
            ((View) findViewById(R.id.ButtonPlay)).setVisibility(View.INVISIBLE);
        }

        if (findViewById(R.id.Intro_CheckBox) != null) {
            findViewById(R.id.Intro_CheckBox).setVisibility(View.INVISIBLE);
        }
        // When signed in, the sign-in button is removed from layout (GONE) while the others are
        // only hidden. When signed out, the sign-out button is the one removed.
        if (isGoogleCompatible()) {
            if (isSignedIn()) {
                // hide out
                if (findViewById(R.id.TextViewGoogle) != null) {
                    ((TextView) findViewById(R.id.TextViewGoogle)).setVisibility(View.INVISIBLE);
                }

                if (findViewById(R.id.sign_in_button) != null) {
                    findViewById(R.id.sign_in_button).setVisibility(View.GONE);
                }

                if (findViewById(R.id.sign_out_button) != null) {
                    findViewById(R.id.sign_out_button).setVisibility(View.INVISIBLE);
                }
            } else {
                // hide out
                if (findViewById(R.id.TextViewGoogle) != null) {
                    ((TextView) findViewById(R.id.TextViewGoogle)).setVisibility(View.INVISIBLE);
                }
                if (findViewById(R.id.sign_in_button) != null) {
                    findViewById(R.id.sign_in_button).setVisibility(View.INVISIBLE);
                }
                if (findViewById(R.id.sign_out_button) != null) {
                    findViewById(R.id.sign_out_button).setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public void UnlockGame_Specific() {
        // set screen as normal
        if (findViewById(R.id.ButtonPlay) != null) {
            ((View) findViewById(R.id.ButtonPlay)).setVisibility(View.VISIBLE);
        }

        if (isGoogleCompatible()) {

            // When signed in, the sign-out button is shown and sign-in is removed. When signed
            // out, it is the reverse.
            if (isSignedIn()) {
                if (findViewById(R.id.TextViewGoogle) != null) {
                    ((TextView) findViewById(R.id.TextViewGoogle)).setVisibility(View.VISIBLE);
                }
                if (findViewById(R.id.sign_in_button) != null) {
                    findViewById(R.id.sign_in_button).setVisibility(View.GONE);
                }
                if (findViewById(R.id.sign_out_button) != null) {
                    findViewById(R.id.sign_out_button).setVisibility(View.VISIBLE);
                }
            } else {
                if (findViewById(R.id.TextViewGoogle) != null) {
                    ((TextView) findViewById(R.id.TextViewGoogle)).setVisibility(View.VISIBLE);
                }
                if (findViewById(R.id.sign_in_button) != null) {
                    findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
                }
                if (findViewById(R.id.sign_out_button) != null) {
                    findViewById(R.id.sign_out_button).setVisibility(View.GONE);
                }
            }
        }

    }

    // sound effect for a button
    @Override
    public void PlayButtonSFX() {
        // play a sound
        mSoundManager.playSound(0);
    }

    @Override
    protected byte[] Get_Salt() {
        return SALT;
    }

    @Override
    protected String Get_PublicKey_PaidVersion() {
        return "YOUR_LICENSE_PUBLIC_KEY";
    }

    @Override
    public float Get_TextSizeForPleaseWait() {
        // for use when creating a view for please wait
        if (findViewById(R.id.TextView01) != null) {
            // The text is twice the size of TextView01. The 50 fallback applies when that view is
            // not in the current layout.
            return ((TextView) findViewById(R.id.TextView01)).getTextSize() * 2F;
        }
        return 50.0F; // a safe and large default
    }

    @Override
    public int GetDialogStyle() {
        return getDialogTheme_Lil();
    }

    @Override
    public ViewGroup Get_LayoutForPleaseWait() {
        if (findViewById(R.id.PleaseWaitHolder) != null) {
            return (ViewGroup) findViewById(R.id.PleaseWaitHolder);
        }
        return null;
    }

    @Override
    public void SaveAppSettings() {
        saveSettings(); // save app settings
    }

}
