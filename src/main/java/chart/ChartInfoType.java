/*
 * Groups every file in a folder tree by extension into one ChartDataType per extension, summing
 * sizes and counting files. It then lays the groups out as pie slices, largest first. While files
 * are being collected, the list stays sorted by extension, so a binary search either finds a group
 * or gives its insertion point. Only after all files are in is the list re-sorted by total size,
 * so the two steps must run in that order.
 */
package chart;

import app.App;
import app.DirInfo;
import app.FileInfo;

import java.awt.Color;
import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import util.CollectionFile;

public class ChartInfoType extends ChartInfo {
        public ChartInfoType(DirInfo di) {

                // Build list of all file ext
                BuildTypeFileList(di);

                // Order by, calculate everything
                BuildChartInfo();
        }

        private void BuildChartInfo() {
                Collections.sort(getChartData(), sizeComparator);

                // Random color
                Random r = new Random();

                double angle = 0;
                for (ChartData cd : getChartData()) {
                        ChartDataType cdt = (ChartDataType) cd;

                        cdt.setName(cdt.getType() + " (" + cdt.getExt().toLowerCase() + ")");
                        cdt.setLabel(cdt.getType() + " (" + cdt.getExt().toLowerCase() + ") (" + App.FormatSize(cdt.getDataSize()) + ")");
                        cdt.setStartAngle(angle);
                        // The share is the group's bytes divided by getSize() from the base class.
                        // Arcs accumulate so slices adjoin: shares 0.5 and 0.25 give starts 0 and
                        // 180, with arcs 180 and 90.
                        double pct = (double) cdt.getDataSize() / getSize();
                        cdt.setSize(pct);
                        cdt.setArcAngle(pct * 360);
                        angle += cdt.getArcAngle();

                        Color c = new Color(r.nextInt(150) + 50, r.nextInt(150) + 50, r.nextInt(150) + 50);
                        cdt.setColor(c);
                }
        }

        private void BuildTypeFileList(DirInfo di) {
                for (FileInfo fi : di.getFiles()) {
                        addToType(fi);
                }
                // Recurses into each subfolder after the folder's own files, so files at every
                // depth are counted.
                for (DirInfo dirInfo : di.getDirs()) {
                        BuildTypeFileList(dirInfo);
                }
        }

        private ChartData addToType(FileInfo fi) {
                File file = new File(fi.getFullName());
                String ext = getExt(file);

                // Relies on the list staying in extension order. extComparator treats .JPG and
                // .jpg as one group, and the first file seen sets the stored case.
                int i = Collections.binarySearch(getChartData(), ext, extComparator);
                ChartDataType cd;
                if (i < 0) {
                        // A miss returns -(insertion point) - 1. For example, -3 becomes index 2,
                        // where the new group keeps the list sorted.
                        i = i * -1 - 1;
                        cd = new ChartDataType();
                        cd.setFileInfo(fi);
                        cd.setExt(ext);
                        cd.setType(CollectionFile.get().getType(file));
                        cd.setDataSize(fi.getSize());
                        cd.setFileCount(cd.getFileCount() + 1);

                        add(i, cd);
                }
                else {
                        cd = (ChartDataType) getChartData().get(i);
                        cd.setDataSize(cd.getDataSize() + fi.getSize());
                        cd.setFileCount(cd.getFileCount() + 1);
                }
                return cd;
        }

        private String getExt(File file) {
                String ext = file.getName();
                // The extension includes the dot and starts at the last one. report.tar.gz gives
                // .gz, a name with no dot gives the empty string, and .bashrc gives .bashrc.
                int i = ext.lastIndexOf('.');
                if (i == -1) {
                        ext = "";
                }
                else {
                        ext = ext.substring(i);
                }
                return ext;
        }

        // Comparator used in Collections.sort()
        @SuppressWarnings("rawtypes")
        final static Comparator<ChartData> sizeComparator = new Comparator<ChartData>() {
                @Override
                public int compare(ChartData cd1, ChartData cd2) {
                        // Largest total size first; equal sizes compare as 0.
                        return cd1.getDataSize() > cd2.getDataSize() ? -1 : cd1.getDataSize() == cd2.getDataSize() ? 0 : 1;
                }
        };

        // Comparator used in Collections.binarySearch()
        @SuppressWarnings("rawtypes")
        final static Comparator<Object> extComparator = new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                        // Lets binarySearch compare a bare extension String against stored groups.
                        // Anything that is not a ChartDataType must be a String, or the cast
                        // fails.
                        String ext1 = o1 instanceof ChartDataType ? ((ChartDataType) o1).getExt() : (String) o1;
                        String ext2 = o2 instanceof ChartDataType ? ((ChartDataType) o2).getExt() : (String) o2;
                        return ext1.compareToIgnoreCase(ext2);
                }
        };
}
