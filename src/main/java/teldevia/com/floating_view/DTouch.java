/*
 * Drag-and-pinch handler that moves and scales an ImageView through its image matrix. A touch down
 * saves the current matrix and enters drag mode. A second finger farther than 10 px away switches
 * to zoom around the midpoint of the two fingers. Each move rebuilds the matrix from the saved one
 * plus the total offset or scale since the gesture began. Lifting any finger ends the gesture, and
 * the resulting matrix is written back on every event.
 */
package teldevia.com.floating_view;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class DTouch {

    ImageView imageView;
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    /**
     * 0 means no gesture, and move events are then ignored.
     */
    private int mode = 0; // 初始状态
    private static final int DRAG = 1; // 拖动
    private static final int ZOOM = 2; // 缩放
    private PointF lastPoint = new PointF();
    /**
     * Pinch centre fixed when zoom begins; it stays null until the first two-finger touch.
     */
    private PointF midPoint;
    private float oldDistance;

    public DTouch(ImageView newImage) {
        this.imageView = newImage;
    }

    // 取两指的中点
    public static PointF mid(MotionEvent event) {
        // Requires at least two pointers in the event; with one, getX(1) throws.
        float x = event.getX(1) + event.getX(0);
        float y = event.getY(1) + event.getY(0);
        PointF point = new PointF(x / 2, y / 2);
        return point;
    } // 取手指间的距离

    public float distance(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Masking removes the pointer index bits so that a second finger's down or up matches the
        // plain POINTER_DOWN or POINTER_UP cases.
        int action = MotionEvent.ACTION_MASK & event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mode = DRAG;
                // Saved so that move events apply offsets to the pose at touch time rather than
                // stacking them on each other.
                savedMatrix.set(imageView.getImageMatrix());
                lastPoint.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDistance = distance(event);
                // Fingers closer than 10 px are not treated as a pinch, which also keeps the later
                // division by oldDistance away from near-zero values.
                if (oldDistance > 10f) {
                    mode = ZOOM;
                    midPoint = mid(event);
                    savedMatrix.set(imageView.getImageMatrix());
                }
                break;
            case MotionEvent.ACTION_UP:
                mode = 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mode = 0;
                break;
            case MotionEvent.ACTION_POINTER_2_DOWN:
                oldDistance = distance(event);
                if (oldDistance > 10f) {
                    mode = ZOOM;
                    midPoint = mid(event);
                    savedMatrix.set(imageView.getImageMatrix());
                }
                break;
            case MotionEvent.ACTION_POINTER_2_UP:
                mode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // 处理图片的拖动
                if (mode == DRAG) {
                    // The offset is measured from the first touch point, not from the previous
                    // move, which is why the matrix restarts from savedMatrix.
                    float dX = event.getX() - lastPoint.x;
                    float dY = event.getY() - lastPoint.y;
                    // 设置位移
                    matrix.set(savedMatrix);
                    matrix.postTranslate(dX, dY);
                } else if (mode == ZOOM) {
                    // 手指只有2个时进行缩放
                    float newDistance = distance(event);
                    if (newDistance > 10f) {
                        // Example: fingers 100 px apart at start and 150 px now give a scale of
                        // 1.5 about midPoint.
                        float scale = newDistance / oldDistance;
                        matrix.set(savedMatrix);
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }

                }
                break;
        }
        // The matrix is written back after every event, including down and up, where it still
        // holds the last computed pose. The ImageView must use the MATRIX scale type for this to
        // move the image.
        imageView.setImageMatrix(matrix);
        return true;
    }
}
