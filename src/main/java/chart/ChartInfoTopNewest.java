/*
 * Ranks files by last modification time, newest first, through the comparator given to
 * ChartInfoTop. The field minDate holds the earliest date recorded by setMinimum.
 */
package chart;

import app.DirInfo;
import app.FileInfo;

import java.text.DateFormat;
import java.util.Comparator;
import java.util.Date;

//*****************************************************************************
//ChartInfoTopNewest
//*****************************************************************************
public class ChartInfoTopNewest extends ChartInfoTop {

        public ChartInfoTopNewest(DirInfo di) {
                super(di, comparator);
        }

        public void setLabel(ChartData cd) {
                // Short date and time in the default locale. The same text ends the label and
                // fills the right-hand bar label.
                DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
                cd.setLabel(cd.getName() + " " + df.format(new Date(cd.getFileInfo().getLastModifyDate())));
                cd.setLabelBarRight(df.format(new Date(cd.getFileInfo().getLastModifyDate())));
        }

        @Override
        public boolean isLessThanMinimum(FileInfo fi) {
                // A file counts as below the minimum when it was modified strictly before minDate.
                return fi.getLastModifyDate() < minDate;
        }

        @Override
        public void setMinimum(FileInfo fi) {
                minDate = fi.getLastModifyDate() < minDate ? fi.getLastModifyDate() : minDate;
        }

        // Newest first
        @SuppressWarnings("rawtypes")
        final static Comparator<Object> comparator = new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                        // Accepts ChartData, read through its FileInfo, or FileInfo itself; any
                        // other type fails the cast.
                        FileInfo fi1 = o1 instanceof ChartData ? ((ChartData) o1).getFileInfo() : (FileInfo) o1;
                        FileInfo fi2 = o2 instanceof ChartData ? ((ChartData) o2).getFileInfo() : (FileInfo) o2;

                        // Later dates sort first: when the first time is the earlier of the two,
                        // the result is 1.
                        int ret = fi1.getLastModifyDate() < fi2.getLastModifyDate() ? 1 : fi1.getLastModifyDate() > fi2.getLastModifyDate() ? -1 : 0;
                        return ret;
                }
        };

}
