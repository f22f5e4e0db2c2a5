/*
 * Ranks files by size, smallest first, through an ascending comparator given to ChartInfoTop. The
 * field max holds the largest size recorded by setMinimum.
 */
package chart;

import app.DirInfo;
import app.FileInfo;

import java.util.Comparator;

//*****************************************************************************
//ChartInfoTopSmallest
//*****************************************************************************
public class ChartInfoTopSmallest extends ChartInfoTop {

        public ChartInfoTopSmallest(DirInfo di) {
                super(di, comparator);
        }

        @Override
        public boolean isLessThanMinimum(FileInfo fi) {
                // The test is reversed for this ranking: a file is below the minimum when it is
                // strictly larger than max.
                return fi.getSize() > max;
        }

        @Override
        public void setMinimum(FileInfo fi) {
                max = Math.max(max, fi.getSize());
        }

        @SuppressWarnings("rawtypes")
        static final Comparator<Object> comparator = new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                        // Accepts ChartData, read through its FileInfo, or FileInfo itself; any
                        // other object counts as size 0.
                        long size1 = o1 instanceof ChartData ? ((ChartData) o1).getFileInfo().getSize() : o1 instanceof FileInfo ? ((FileInfo) o1).getSize() : 0;
                        long size2 = o2 instanceof ChartData ? ((ChartData) o2).getFileInfo().getSize() : o2 instanceof FileInfo ? ((FileInfo) o2).getSize() : 0;
                        // Smaller sizes sort first; equal sizes compare as 0.
                        return size1 == size2 ? 0 : (size1 > size2 ? 1 : -1); // Poredi za sortiranje po velicini u rastucu
                }
        };
}
