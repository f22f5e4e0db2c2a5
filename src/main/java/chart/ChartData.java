/*
 * Holds one chart slice or treemap cell: its name and labels, the data size and file count it
 * aggregates, pie geometry as start and arc angles, a colour and a label position, plus one user
 * object slot for a FileInfo or a tree node. Chart builders fill the data size first, then derive
 * the inherited MapItem size and the angles from it.
 */
package chart;

import app.FileInfo;

import edu.umd.cs.treemap.MapItem;

import java.awt.Color;
import java.awt.Point;

import javax.swing.tree.DefaultMutableTreeNode;

//------------------------------------------------------------------------------------------------------------------------
//       Chart Data.
//------------------------------------------------------------------------------------------------------------------------
public class ChartData extends MapItem {

  /**
   * Strings are stored as bytes in the platform default charset and decoded again by the getters,
   * so setName and setLabel must be called before getName and getLabel.
   */
  private byte[] name_;

  private byte[] label_;

  private byte[] labelBarRight_;

  /**
   * Aggregated data size, kept apart from the inherited MapItem size that setSize writes.
   */
  private long size_;

  private double startAngle_ = 0;

  private double arcAngle_ = 0;

  private Color co_;

  private Point xyLabelPos_;

  private int fileCount_;

  /**
   * One slot shared by setFileInfo, setNode and setUserObject, so each setter replaces what the
   * others stored; the typed getters return null when the slot holds a different type.
   */
  private Object userObject_;

  /**
   * Capability flags are false here; ChartDataTop overrides deletable and launchable.
   */
  public boolean isDeletable() {
    return false;
  }

  public boolean isTraversable() {
    return false;
  }

  public boolean isLaunchable() {
    return false;
  }

  //-------------------------------------------
  // Getters.
  //-------------------------------------------

  public double getArcAngle() {
    return arcAngle_;
  }

  public Color getColor() {
    return co_;
  }

  public int getFileCount() {
    return fileCount_;
  }

  public FileInfo getFileInfo() {
    if (userObject_ instanceof FileInfo) {
      return (FileInfo) userObject_;
    }

    return null;
  }

  public String getLabel() {
    return new String(label_);
  }

  public String getLabelBarRight() {
    // The right-hand bar label is optional, so null is returned when it was never set.
    return labelBarRight_ == null ? null : new String(labelBarRight_);
  }

  public Point getLabelPos() {
    return xyLabelPos_;
  }

  public String getName() {
    return new String(name_);
  }

  public DefaultMutableTreeNode getNode() {
    if (userObject_ instanceof DefaultMutableTreeNode) {
      return (DefaultMutableTreeNode) userObject_;
    }

    return null;
  }

  public long getDataSize() {
    return size_;
  }

  public double getStartAngle() {
    return startAngle_;
  }

  public Object getUserObject() {
    return userObject_;
  }

  //-------------------------------------------
  // Setters.
  //-------------------------------------------

  public void setArcAngle(double arcAngle) {
    arcAngle_ = arcAngle;
  }

  public void setColor(Color co) {
    co_ = co;
  }

  public void setFileCount(int fileCount) {
    fileCount_ = fileCount;
  }

  public void setFileInfo(FileInfo fi) {
    userObject_ = fi;
  }

  public void setLabel(String label) {
    label_ = label.getBytes();
  }

  public void setLabelBarRight(String label) {
    labelBarRight_ = label.getBytes();
  }

  public void setLabelPos(Point pos) {
    // Stores a copy, so later changes to the caller's Point do not move the label.
    xyLabelPos_ = new Point(pos);
  }

  public void setName(String name) {
    name_ = name.getBytes();
  }

  public void setNode(DefaultMutableTreeNode node) {
    userObject_ = node;
  }

  public void setDataSize(long size) {
    size_ = size;
  }

  // Sets the treemap item size inherited from MapItem.
  public void setSize(double size) {
    this.size = size;
  }

  public void setStartAngle(double startAngle) {
    startAngle_ = startAngle;
  }

  public void setUserObject(Object userObject) {
    userObject_ = userObject;
  }

}
