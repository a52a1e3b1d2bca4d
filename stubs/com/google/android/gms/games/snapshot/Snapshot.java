// Stand-in for the Google Play Games saved-game type. The app only names it: cloud saves are not
// made here, so no snapshot service stands behind it.
package com.google.android.gms.games.snapshot;

public interface Snapshot
{
}
