/*
 * Turns a folder's subfolders into pie slices, each sized by its share of the folder's total size
 * and laid end to end from angle zero. getChartData adds one dark gray slice for the files
 * directly in the folder, and that slice closes the circle. The slice goes on a copy, so the base
 * list is not changed. getMapData builds, once, a copy holding the subfolder slices plus one entry
 * per file, sorted with the largest share first, and caches it for later calls.
 */
package chart;

import app.App;
import app.DirInfo;
import app.FileInfo;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class ChartInfoSize extends ChartInfo {
        DirInfo di_ = null;
        /**
         * Set by the first getMapData call. After that, the method returns the cached mapData_, or
         * the base list when the folder had no files.
         */
        boolean fMapDataAvailable = false;
        private ArrayList<ChartData> mapData_ = null;

        public ChartInfoSize(DirInfo di) {
                di_ = di;

                double pct = 0;
                double startAngle = 0;

                // Random color
                Random r = new Random();

                // Walks subfolders from last to first, and each slice starts where the previous
                // one ended. Example: subfolders A=30 and B=70 in a folder of 100 give B start 0,
                // arc 252, then A start 252, arc 108.
                for (int n = di.getDirs().size() - 1; n >= 0; n--) {
                        ChartDataSize cd = add();

                        DirInfo diSub = di.getDirs().get(n);
                        pct = (double) diSub.getSize() / di.getSize();

                        // Each channel falls in 50 to 199, so folder colors are neither near black
                        // nor near white.
                        Color c = new Color(r.nextInt(150) + 50, r.nextInt(150) + 50, r.nextInt(150) + 50);

                        cd.setSize((double) diSub.getSize() / di.getSize());
                        cd.setColor(c);
                        cd.setArcAngle(pct * 360); // disk od 360 iznosi 100%
                        cd.setStartAngle(startAngle);
                        cd.setUserObject(diSub.getNode());
                        cd.setDataSize(diSub.getSize());

                        startAngle += cd.getArcAngle();
                }
        }

        @Override
        public ChartDataSize add() {
                return add(new ChartDataSize());
        }

        public ChartDataSize add(ChartDataSize cd) {
                super.add(cd);
                return cd;
        }

        @Override
        public ArrayList<ChartData> getChartData() {
                if (di_.getFiles().size() == 0) {
                        return super.getChartData();
                }
                // Copies the list so that repeated calls do not pile file slices into the base
                // list.
                ArrayList<ChartData> cdl = new ArrayList<ChartData>(super.getChartData());

                int last = super.getChartData().size() - 1;
                // The files slice begins where the last folder slice ends, or at 0 with no
                // subfolders. Its arc is whatever remains of 360, so with folders covering 288
                // degrees it gets start 288 and arc 72.
                double startAngle = last == -1 ? 0 : super.getChartData().get(last).getStartAngle() + super.getChartData().get(last).getArcAngle();

                ChartDataSize cd = new ChartDataSize();
                cdl.add(cd);

                cd.setSize((double) di_.getFileSize() / di_.getSize());
                cd.setColor(Color.darkGray);
                cd.setStartAngle(startAngle);
                cd.setArcAngle(360 - startAngle);
                cd.setUserObject(null);
                cd.setDataSize(di_.getFileSize());
                cd.setName("Files in folder");
                cd.setLabel("Files in folder (" + App.FormatSize(di_.getFileSize()) + ")");
                return cdl;
        }

        @Override
        @SuppressWarnings("rawtypes")
        public ArrayList getMapData() {
                // Create only once
                if (fMapDataAvailable)
                        return mapData_ != null ? mapData_ : super.getChartData();
                // The flag is set before the empty check, so a folder with no files also skips the
                // work on later calls.
                fMapDataAvailable = true;

                if (di_.getFiles().size() == 0) {
                        return super.getChartData();
                }
                // Works on a copy, so the file entries stay out of the pie chart list and are kept
                // for later calls.
                ArrayList<ChartData> cdl = new ArrayList<ChartData>(super.getChartData());
                mapData_ = cdl;

                // Random color
                Random r = new Random();
                // List of folder files
                for (FileInfo fi : di_.getFiles()) {

                        ChartDataSize cd = new ChartDataSize();
                        cdl.add(cd);

                        cd.setSize((double) fi.getSize() / di_.getSize());
                        // File channels stay in 50 to 99, darker than the folder colors.
                        Color c = new Color(r.nextInt(50) + 50, r.nextInt(50) + 50, r.nextInt(50) + 50);
                        cd.setColor(c);
                        cd.setDataSize(fi.getSize());
                        cd.setUserObject(fi);
                }

                // Sorts the copy in place, largest share first.
                Collections.sort(cdl, mapComparator);

                return cdl;
        }

        @SuppressWarnings("rawtypes")
        final static Comparator<ChartData> mapComparator = new Comparator<ChartData>() {
                @Override
                public int compare(ChartData d1, ChartData d2) {
                        // Orders by share, largest first; equal shares compare as 0.
                        return d2.size < d1.size ? -1 : d2.size == d1.size ? 0 : 1;
                }
        };
}
