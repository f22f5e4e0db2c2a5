/*
 * Ranks files by last modification time, oldest first, through the comparator given to
 * ChartInfoTop. Here the minimum is maxDate, the latest date recorded by setMinimum.
 */
package chart;

import app.DirInfo;
import app.FileInfo;

import java.text.DateFormat;
import java.util.Comparator;
import java.util.Date;

//*****************************************************************************
//ChartInfoTopOldest
//*****************************************************************************
public class ChartInfoTopOldest extends ChartInfoTop {

        public ChartInfoTopOldest(DirInfo di) {
                super(di, comparator);
        }

        public void setLabel(ChartData cd) {
                // Short date and time in the default locale, used both after the name and as the
                // right-hand bar label.
                DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
                cd.setLabel(cd.getName() + " " + df.format(new Date(cd.getFileInfo().getLastModifyDate())));
                cd.setLabelBarRight(df.format(new Date(cd.getFileInfo().getLastModifyDate())));
        }

        @Override
        public boolean isLessThanMinimum(FileInfo fi) {
                // The test is reversed for this ranking: a file is below the minimum when it was
                // modified strictly after maxDate.
                return fi.getLastModifyDate() > maxDate;
        }

        @Override
        public void setMinimum(FileInfo fi) {
                maxDate = fi.getLastModifyDate() > maxDate ? fi.getLastModifyDate() : maxDate;
        }

        // Oldest first
        @SuppressWarnings("rawtypes")
        final static Comparator<Object> comparator = new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                        // Accepts ChartData, read through its FileInfo, or FileInfo itself; other
                        // types fail the cast.
                        FileInfo fi1 = o1 instanceof ChartData ? ((ChartData) o1).getFileInfo() : (FileInfo) o1;
                        FileInfo fi2 = o2 instanceof ChartData ? ((ChartData) o2).getFileInfo() : (FileInfo) o2;

                        // Earlier dates sort first: when the first time is the earlier of the two,
                        // the result is -1.
                        int ret = fi1.getLastModifyDate() < fi2.getLastModifyDate() ? -1 : fi1.getLastModifyDate() > fi2.getLastModifyDate() ? 1 : 0;
                        return ret;
                }
        };

}
