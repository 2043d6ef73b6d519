/*
 * Daemon thread that moves a label through the progress frames, one frame after each 100
 * millisecond sleep, until it is stopped; the label starts on the first frame.
 */
package unnamed;

import javax.swing.JLabel;

/**
 * <p>
 * Wątek pracujący w tle i animujący kolejne piktogramy</p>
 */
public class ProgressAnimator
        extends Thread {

    private JLabel iconLabel = new JLabel();
    private volatile boolean running = true;

    ProgressAnimator() {
        super();
        this.setDaemon(true);
        // The thread name carries the creation time in milliseconds.
        this.setName(String.format("ProgressAnimationWorker $%d$", System.currentTimeMillis()));
        this.iconLabel.setIcon(ProgressIcons.instance.frames[0]);
    }

    @Override
    public void run() {
        try {
            while (running) {
                // Checking running inside the inner loop lets stopAnimation end the thread without
                // finishing a full pass; an interrupt during sleep also ends the thread.
                for (int i = 0; i < ProgressIcons.instance.frames.length && running; ++i) {
                    sleep(100);
                    iconLabel.setIcon(ProgressIcons.instance.frames[i]);
                }
            }
        } catch (InterruptedException ex) {
        }
    }

    public void stopAnimation() {
        this.running = false;
    }

    public JLabel getIconLabel() {
        return this.iconLabel;
    }
}
