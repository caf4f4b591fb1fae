/*
 * Touch listener that classifies a gesture by the distance between the press point and the latest
 * move point, and exposes the result through getDirection and isSwiping. A down event resets the
 * direction to None. Move events set it once a threshold is passed, with horizontal checked before
 * vertical. The direction persists after release until the next press.
 */
package bnn.note;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/*
    This class monitors if user swiped on a view.
 */

public class SwipeDetector implements View.OnTouchListener {

    /**
     * LR and RL are horizontal left-to-right and right-to-left; TB and BT are top-to-bottom and
     * bottom-to-top; None means no threshold has been passed since the last press.
     */
    public enum Direction { LR, RL, TB, BT, None }

    private float downX;
    private float downY;
    private float moveX;
    private float moveY;
    private Direction direction;

    public SwipeDetector() {
        direction = Direction.None;
    }

    public Direction getDirection() {
        return direction;
    }

    public boolean isSwiping() {
        return (this.direction != Direction.None);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                direction = Direction.None;
                return false; // allow other events like Click to be processed

            case MotionEvent.ACTION_MOVE:
                moveX = event.getX();
                moveY = event.getY();

                // Deltas are press minus current, so a positive deltaX means the finger moved
                // left: a press at x=400 and a move to x=200 gives 200, which is above 150, so the
                // direction is RL.
                float deltaX = downX - moveX;
                float deltaY = downY - moveY;

                // Horizontal swipes are consumed; vertical swipes are passed on.
                if (Math.abs(deltaX) > 150) {
                    if (deltaX < 0) {
                        Log.i("SwipeDetector", "Swipe Left to Right");
                        direction = Direction.LR;
                        return true;
                    }
                    if (deltaX > 0) {
                        Log.i("SwipeDetector", "Swipe Right to Left");
                        direction = Direction.RL;
                        return true;
                    }
                }
                else
                if (Math.abs(deltaY) > 80) {
                    if (deltaY < 0) {
                        Log.i("SwipeDetector", "Swipe Top to Bottom");
                        direction = Direction.TB;
                        return false;
                    }
                    if (deltaY > 0) {
                        Log.i("SwipeDetector", "Swipe Bottom to Top");
                        direction = Direction.BT;
                        return false;
                    }
                }
                // Small moves under both thresholds are still consumed and keep any direction
                // already set during this gesture.
                return true;
        }
        // Up, cancel and other actions are not consumed and do not reset the direction, so callers
        // can read it after the finger lifts.
        return false;
    }
}
