/*
 * Square close button built as a RelativeLayout that holds one centred icon. Its side is 16% of
 * the shorter screen side and is forced in onMeasure. The icon starts at 85% of that side and
 * grows to the full side as setImgSize's progress goes from 0 to 1. Alpha and rotation set on the
 * button are sent to the icon instead, and alpha is kept at or above 0.7.
 */
package teldevia.com.floating_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import teldevia.com.play_module.R;
import com.sky.twgpub.tools.ScreenTools;

@SuppressLint("ViewConstructor")
public class FloatCancelButton extends RelativeLayout {

    /**
     * Lowest opacity the icon may take; setAlpha raises any smaller value to this.
     */
    public final float ALPHA = 0.7f;
    Img img;
    private final int size;

    public FloatCancelButton(Context context) {
        super(context);

        int sw = ScreenTools.getScreenWidth(getContext());
        int sh = ScreenTools.getScreenHeight(getContext());
        if (sh < sw) {
            sw = sh;
        }
        // For example, a 1080×1920 screen gives round(172.8) = 173 px.
        size = Math.round(sw * 0.16f);

        setBackgroundResource(R.drawable.alpha_hef_black);

        img = new Img(context);
        img.layoutSize(size);
        img.setImageResource(R.drawable.cancel_circle_white);
        int d = getResources().getDimensionPixelOffset(R.dimen.float_cancel_padding);
        img.setPadding(d, d, d, d);
        img.setAlpha(ALPHA);
        // Starts the icon at its resting 85% size before it is added.
        setImgSize(0);
        addView(img);
    }

    public int getSize() {
        return size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Overrides whatever the parent measured, so the button is always size × size.
        setMeasuredDimension(size, size);
    }

    @Override
    public void setAlpha(float alpha) {
        // Only the icon's alpha changes; the background keeps its own opacity.
        if (alpha < ALPHA) {
            alpha = ALPHA;
        }
        img.setAlpha(alpha);
    }

    public void setImgSize(float progress) {
        // Progress 0 gives the 85% size and 1 gives the full size; with size 173, stanSize = 147,
        // and progress 0.5 adds round(13) = 13 for 160 px. Values outside 0 to 1 are not clamped.
        int stanSize = Math.round(size * 0.85f);
        int change = Math.round((size - stanSize) * progress);
        img.layoutSize(stanSize + change);
    }

    @Override
    public void setRotation(float rot) {
        img.setRotation(rot);
    }

    class Img extends ImageView {

        public Img(Context context) {
            super(context);
        }

        void layoutSize(int w) {
            LayoutParams params = (LayoutParams) getLayoutParams();

            // The first call, made before the icon is added, creates centred params; later calls
            // only change width and height.
            if (params == null) {
                params = new LayoutParams(w, w);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                params.width = w;
                params.height = w;
            }
            setLayoutParams(params);
            // Offsets the icon so it sits centred in the size-by-size square; w = 147 in a 173 px
            // button gives 13 px.
            float p = (size - w) / 2f;
            setX(p);
            setY(p);
        }
    }
}
