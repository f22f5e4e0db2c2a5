/*
 * Status label that ignores setText calls arriving within 200 ms of the last applied text, while
 * setTextImmediately always applies and restarts that interval.
 */
package appGUI;

import javax.swing.JLabel;

public class Status extends JLabel {
    private long lastTime_ = 0;

    public void setText(String text) {
        long curTime = System.currentTimeMillis();
        if (curTime - lastTime_ > 200) {
            lastTime_ = curTime;
            super.setText(text);
        }
    }

    public void setTextImmediately(String text) {
        lastTime_ = System.currentTimeMillis();
        super.setText(text);
    }
}
