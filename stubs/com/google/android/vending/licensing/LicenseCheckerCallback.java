// Stand-in for the licence check's callback (the licence server is not reachable here).
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback
{
	void dontAllow(int reason);
}
