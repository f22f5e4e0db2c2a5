/*
 * Ranks files by size, largest first, by giving ChartInfoTop a descending size comparator. The
 * field min holds the smallest size recorded through setMinimum.
 */
package chart;

import app.DirInfo;
import app.FileInfo;

import java.util.Comparator;

public class ChartInfoTopLargest extends ChartInfoTop {

        public ChartInfoTopLargest(DirInfo di) {
                super(di, comparator);
        }

        @Override
        public boolean isLessThanMinimum(FileInfo fi) {
                // True only when the file is strictly smaller than min.
                return fi.getSize() < min;
        }

        @Override
        public void setMinimum(FileInfo fi) {
                min = Math.min(min, fi.getSize());
        }

        @SuppressWarnings("rawtypes")
        static final Comparator<Object> comparator = new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                        // Accepts ChartData, read through its FileInfo, or FileInfo itself; any
                        // other object counts as size 0.
                        long size1 = o1 instanceof ChartData ? ((ChartData) o1).getFileInfo().getSize() : o1 instanceof FileInfo ? ((FileInfo) o1).getSize() : 0;
                        long size2 = o2 instanceof ChartData ? ((ChartData) o2).getFileInfo().getSize() : o2 instanceof FileInfo ? ((FileInfo) o2).getSize() : 0;
                        return size1 == size2 ? 0 : (size1 < size2 ? 1 : -1); // Poredi za sortiranje po velicini u opadajucu
                }
        };
}
