// Stand-in for the cross-promotion service's list of the maker's other games (the service is not
// reachable here): plain placeholder entries, each a title, a store package name and a colour for
// its placeholder icon; no network.
package uk.co.zalnovik.aifnet;

public class CrossPromList
{
	public static final String PUBLISHER = "Zalnovik";

	public static class Entry
	{
		public final String mTitle;
		public final String mPackageName;
		public final int mColour;

		Entry(String title, String packageName, int colour)
		{
			mTitle = title;
			mPackageName = packageName;
			mColour = colour;
		}
	}

	private static final int[] COLOURS = {0xFF2E7D32, 0xFF1565C0, 0xFFC62828, 0xFF6A1B9A, 0xFFEF6C00, 0xFF00838F, 0xFF4E342E, 0xFF37474F};

	public static Entry[] getEntries()
	{
		Entry[] entries = new Entry[COLOURS.length];
		for (int i = 0; i < COLOURS.length; i++)
			entries[i] = new Entry("Game " + (i + 1), "uk.co.zalnovik.placeholder" + (i + 1), COLOURS[i]);
		return entries;
	}
}
