/*
 * Stand-in for the UMD treemap library's Rect, which no registry serves.
 */
package edu.umd.cs.treemap;

public class Rect {
  public double x, y, w, h;

  public Rect(double x, double y, double w, double h) {
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
  }
}
