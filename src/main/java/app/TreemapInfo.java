package app;

/**
 * The treemap of a folder; the tiles themselves come from its ChartInfoSize map data.
 */
public class TreemapInfo
{
	private final DirInfo	di_;

	/**
	 * Keeps the folder as given; nothing is copied or checked.
	 */
	public TreemapInfo( DirInfo di )
	{
		di_ = di;
	}
}
