/*
 * Caches ChartInfo objects in one process-wide instance, keyed by chart type, filter name and
 * directory path. The entries stay sorted by comparator, so getChartInfo and addChartInfo can
 * locate keys with a binary search, and removal keeps that order. addChartInfo does not replace
 * anything: adding an equal key inserts a second entry beside the first, and getChartInfo returns
 * whichever one the search lands on.
 */
package util;

import app.DirInfo;

import chart.ChartInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CollectionChartInfo {
  private static CollectionChartInfo collectionChartInfo_ = null;
  private ArrayList<ChartInfoData> listChartInfo_ = new ArrayList<ChartInfoData>();

  public static byte CI_SIZE                        = (byte)0x01;
  public static byte CI_TOPLARGEST                  = (byte)0x02;
  public static byte CI_TOPSMALLEST                 = (byte)0x03;
  public static byte CI_TOPOLDEST                   = (byte)0x04;
  public static byte CI_TOPNEWEST                   = (byte)0x05;
  public static byte CI_TYPE                        = (byte)0x06;
  public static byte CI_DUPLICATES                  = (byte)0x07;
  public static byte CI_DISTRIBUTIONSIZE            = (byte)0x08;
  public static byte CI_DISTRIBUTIONDATE            = (byte)0x09;
  public static byte CI_DISTRIBUTIONATTRIBUTES      = (byte)0x0a;
  public static byte CI_DISTRIBUTIONATTRIBUTESEXCLUSIVE = (byte)0x0b;
  public static byte CI_OWNER                       = (byte)0x0c;

  public final static synchronized CollectionChartInfo get() {
    if (collectionChartInfo_ == null) {
      collectionChartInfo_ = new CollectionChartInfo();
    }
    return collectionChartInfo_;
  }

  private CollectionChartInfo() {
  }

  public ChartInfo getChartInfo(DirInfo di, byte ciType) {
    int i;
    // A probe with no ChartInfo is enough, since the comparator reads only the type, filter and
    // path.
    ChartInfoData cid = new ChartInfoData(di, null, ciType);

    i = Collections.binarySearch(listChartInfo_, cid, comparator);

    if (i < 0) {
      return null;
    }

    return listChartInfo_.get(i).ci;
  }

  public void addChartInfo(DirInfo di, ChartInfo ci, byte ciType) {
    int i;
    ChartInfoData cid = new ChartInfoData(di, ci, ciType);

    i = Collections.binarySearch(listChartInfo_, cid, comparator);

    if (i < 0) {
      // Turns binarySearch's result of -(insertion point) - 1 back into an index; e.g. -3 becomes
      // insertion index 2.
      i = i * -1 - 1;
    }

    listChartInfo_.add(i, cid);
  }

  public void removeAll() {
    listChartInfo_ = new ArrayList<ChartInfoData>();
  }

  /**
   * Matches on DirInfo identity rather than on path, so only entries added for this exact object
   * are removed.
   */
  public void removeChartInfo(DirInfo di) {
    ArrayList<ChartInfoData> listDel = new ArrayList<ChartInfoData>();

    for (ChartInfoData cid : listChartInfo_) {
      if (cid.di == di) {
        listDel.add(cid);
      }
    }

    for (ChartInfoData cid : listDel) {
      listChartInfo_.remove(cid);
    }
  }

  final static Comparator<Object> comparator = new Comparator<Object>() {
    public int compare(Object o1, Object o2) {
      ChartInfoData cid1 = (ChartInfoData)o1;
      ChartInfoData cid2 = (ChartInfoData)o2;

      // Byte codes are small, so this subtraction cannot overflow. Type is the first key, then
      // filter name, then path, the last two compared ignoring case. A missing filter counts as
      // "", so within one type, unfiltered entries sort before any non-empty filter name such as
      // "Docs".
      int i = cid1.ciType - cid2.ciType;
      if (i == 0) {
        String fn1 = cid1.di.getFilter() == null ? "" : cid1.di.getFilter().getName();
        String fn2 = cid2.di.getFilter() == null ? "" : cid2.di.getFilter().getName();

        i = fn1.compareToIgnoreCase(fn2);
        if (i == 0) {
          return cid1.di.getPath().compareToIgnoreCase(cid2.di.getPath());
        }
      }

      return i;
    }
  };

  private class ChartInfoData {
    DirInfo   di;
    ChartInfo ci;
    byte      ciType;

    public ChartInfoData(DirInfo di, ChartInfo ci, byte ciType) {
      this.di     = di;
      this.ci     = ci;
      this.ciType = ciType;
    }
  }

  /**
   * Always throws, so clone never yields a second instance.
   */
  public Object clone() throws CloneNotSupportedException {
    throw new CloneNotSupportedException();
  }
}
