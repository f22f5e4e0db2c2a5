/*
 * Builds a chart of data size per age band of last modification time under a directory tree.
 * buildList creates all sixteen bands up front, oldest first, buildDistributionInfo walks the tree
 * and adds each file to the first band whose cutoff it is newer than, and buildChartInfo derives
 * labels, angles, treemap sizes and colours. No sort is done, so slices keep the band order and
 * empty bands stay in the chart with a zero arc.
 */
package chart;

import app.App;
import app.DirInfo;
import app.FileInfo;

import java.awt.Color;
import java.util.Date;
import java.util.Random;

//------------------------------------------------------------------------------------------------------------------------
//       Date chart info.
//------------------------------------------------------------------------------------------------------------------------
public class ChartInfoDistributionDate extends ChartInfo {

  /**
   * Durations are in milliseconds to match Date.getTime(); the multi-year spans include whole leap
   * days, for example 1461 is four times 365 plus one.
   */
  private static final long DAY = 1000 * 60 * 60 * 24; // 24 hours
  private static final long WEEK = DAY * 7; // 7 days
  private static final long MONTH = DAY * 30; // 30 days
  private static final long QUARTER = DAY * 90; // 90 days
  private static final long YEARHALF = DAY * 180; // 180 days
  private static final long YEAR = DAY * 365; // 365 days
  private static final long YEAR2 = DAY * 730; // 730 days
  private static final long YEAR3 = DAY * 1095; // 1095 days
  private static final long YEAR4 = DAY * 1461; // 1461 days
  private static final long YEAR5 = DAY * 1826; // 1826 days
  private static final long YEAR6 = DAY * 2191; // 2191 days
  private static final long YEAR7 = DAY * 2556; // 2556 days
  private static final long YEAR8 = DAY * 2922; // 2922 days
  private static final long YEAR9 = DAY * 3287; // 3287 days
  private static final long YEAR10 = DAY * 3652; // 3652 days

  public ChartInfoDistributionDate(DirInfo di) {
    // The bands must exist before distribution, since getPeriodChartData only looks them up and
    // never creates them.
    buildList();
    buildDistributionInfo(di, new Date());
    buildChartInfo();
  }

  /**
   * These names must match the strings used in buildDistributionInfo exactly, because bands are
   * found by name.
   */
  private void buildList() {
    ChartData cd = new ChartData();
    cd.setName("Over 10 years");
    super.add(cd);

    cd = new ChartData();
    cd.setName("Over 9 years");
    super.add(cd);

    cd = new ChartData();
    cd.setName("Over 8 years");
    super.add(cd);

    cd = new ChartData();
    cd.setName("Over 7 years");
    super.add(cd);

    cd = new ChartData();
    cd.setName("Over 6 years");
    super.add(cd);

    cd = new ChartData();
    cd.setName("Over 5 years");
    super.add(cd);

    cd = new ChartData();
    cd.setName("Over 4 years");
    super.add(cd);

    cd = new ChartData();
    cd.setName("Over 3 years");
    super.add(cd);

    cd = new ChartData();
    cd.setName("Over 2 years");
    super.add(cd);

    cd = new ChartData();
    cd.setName("Over 1 year");
    super.add(cd);

    cd = new ChartData();
    cd.setName("1/2 - 1 year");
    super.add(cd);

    cd = new ChartData();
    cd.setName("91 - 180 days");
    super.add(cd);

    cd = new ChartData();
    cd.setName("31 - 90 days");
    super.add(cd);

    cd = new ChartData();
    cd.setName("8 - 30 days");
    super.add(cd);

    cd = new ChartData();
    cd.setName("2 - 7 days");
    super.add(cd);

    cd = new ChartData();
    cd.setName("1 day");
    super.add(cd);
  }

  private void buildChartInfo() {
    Random r = new Random();
    double angle = 0;

    for (ChartData cd : getChartData()) {
      cd.setLabel(cd.getName() + " (" + App.FormatSize(cd.getDataSize()) + ")");
      cd.setStartAngle(angle);
      // Each arc is the band's share of getSize() times 360, and start angles accumulate in band
      // order; shares of 0.5 and 0.25 give arcs of 180 and 90 degrees, the second starting at 180.
      double pct = (double) cd.getDataSize() / getSize();
      cd.setSize(pct);
      cd.setArcAngle(pct * 360);
      angle += cd.getArcAngle();
      Color c = new Color((r.nextInt(150) + 50), (r.nextInt(150) + 50), (r.nextInt(150) + 50));
      cd.setColor(c);
    }
  }

  /**
   * A single now instant is passed down the recursion, so every file is measured against the same
   * moment.
   */
  private void buildDistributionInfo(DirInfo dirInfo, Date now) {
    ChartData cd = null;

    // For each file at this directory.
    for (FileInfo fi : dirInfo.getFiles()) {
      // Cutoffs are strict, so a file exactly one DAY old falls into the next band, and timestamps
      // later than now land in "1 day". Example: a file modified 10 days ago fails the DAY and
      // WEEK tests and passes MONTH, landing in "8 - 30 days".
      if (fi.getLastModifyDate() > now.getTime() - DAY) {
        cd = getPeriodChartData("1 day");
      } else if (fi.getLastModifyDate() > now.getTime() - WEEK) {
        cd = getPeriodChartData("2 - 7 days");
      } else if (fi.getLastModifyDate() > now.getTime() - MONTH) {
        cd = getPeriodChartData("8 - 30 days");
      } else if (fi.getLastModifyDate() > now.getTime() - QUARTER) {
        cd = getPeriodChartData("31 - 90 days");
      } else if (fi.getLastModifyDate() > now.getTime() - YEARHALF) {
        cd = getPeriodChartData("91 - 180 days");
      } else if (fi.getLastModifyDate() > now.getTime() - YEAR) {
        cd = getPeriodChartData("1/2 - 1 year");
      } else if (fi.getLastModifyDate() > now.getTime() - YEAR2) {
        cd = getPeriodChartData("Over 1 year");
      } else if (fi.getLastModifyDate() > now.getTime() - YEAR3) {
        cd = getPeriodChartData("Over 2 years");
      } else if (fi.getLastModifyDate() > now.getTime() - YEAR4) {
        cd = getPeriodChartData("Over 3 years");
      } else if (fi.getLastModifyDate() > now.getTime() - YEAR5) {
        cd = getPeriodChartData("Over 4 years");
      } else if (fi.getLastModifyDate() > now.getTime() - YEAR6) {
        cd = getPeriodChartData("Over 5 years");
      } else if (fi.getLastModifyDate() > now.getTime() - YEAR7) {
        cd = getPeriodChartData("Over 6 years");
      } else if (fi.getLastModifyDate() > now.getTime() - YEAR8) {
        cd = getPeriodChartData("Over 7 years");
      } else if (fi.getLastModifyDate() > now.getTime() - YEAR9) {
        cd = getPeriodChartData("Over 8 years");
      } else if (fi.getLastModifyDate() > now.getTime() - YEAR10) {
        cd = getPeriodChartData("Over 9 years");
      } else {
        cd = getPeriodChartData("Over 10 years");
      }
      cd.setFileCount(cd.getFileCount() + 1);
      cd.setDataSize(cd.getDataSize() + fi.getSize());
    }

    // For each sub-directory.
    for (DirInfo di : dirInfo.getDirs()) {
      buildDistributionInfo(di, now);
    }
  }

  /**
   * Linear lookup by band name; returns null for any name that buildList did not create.
   */
  private ChartData getPeriodChartData(String s) {

    for (ChartData cd : getChartData()) {
      if (s.compareTo(cd.getName()) == 0) {
        return cd;
      }
    }

    return null;
  }
}
