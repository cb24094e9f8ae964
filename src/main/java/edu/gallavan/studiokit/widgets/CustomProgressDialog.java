package edu.gallavan.studiokit.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import edu.gallavan.studiokit.R;
import edu.gallavan.studiokit.StudioKit;
import edu.gallavan.studiokit.util.image.ImageResizer;
import edu.gallavan.studiokit.util.image.PixelUtil;

/**
 * CustomProgressDialog is a substitute for {@link android.app.ProgressDialog} that
 * allows for customizing the look of the spinning progress bar. There are 4
 * styles of animation and a custom asset image can be used.
 */
public class CustomProgressDialog extends Dialog {
    /**
     * The type of animation to give to a given object
     */
    public enum Style {
        Rotate, Fade, Scale, Android
    }

    private Style mStyle;
    private Integer mDuration;
    private ImageView mImageView;

    /**
     * CustomProgressDialog constructor
     *
     * @param context    the context to apply the custom progress dialog
     * @param imgRes     the image resource ID to use as the spinning progress bar
     * @param style      the style of animation to apply to the given image per the
     *                   enumerated types
     * @param durationMs the length of time (in ms) the animation will last; higher
     *                   values will cause the animation to look slower and vice-versa
     */
    public CustomProgressDialog(Context context, int imgRes, Style style, Integer durationMs) {
        // The style defines the transparent window look; gravity set below only centers
        // horizontally.
        super(context, R.style.TransparentProgressDialog);
        this.mStyle = style;
        this.mDuration = durationMs;

        /* Base dialog attributes */
        WindowManager.LayoutParams wlmp = getWindow().getAttributes();
        wlmp.gravity = Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(wlmp);
        // Not cancelable and no cancel listener, so the dialog closes only when dismissed in code.
        setTitle(null);
        setCancelable(false);
        setOnCancelListener(null);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Image is decoded at 120 dp square; padding of half that size on every side makes the
        // view 240 dp wide and tall.
        Integer imgSize = PixelUtil.dpToPx(getContext(), 120);
        Number halfPad = imgSize * 0.5;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (mStyle != Style.Android) {
            mImageView = new ImageView(context);
            mImageView.setImageDrawable(new BitmapDrawable(ImageResizer.decodeSampledBitmapFromResource(
                    context.getResources(), imgRes, imgSize, imgSize)));
            if (StudioKit.IS_HONEYCOMB) {
                // A hardware layer lets the repeating animation be drawn without redrawing the
                // bitmap each frame.
                mImageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            mImageView.setPadding(halfPad.intValue(), halfPad.intValue(), halfPad.intValue(),
                    halfPad.intValue());
            // The image view exists only for non-Android styles; show relies on it being non-null
            // in that case.
            layout.addView(mImageView, params);
        } else {
            layout.addView(new ProgressBar(context), params);
        }
        addContentView(layout, params);
    }

    @Override
    public void show() {
        super.show();

        // The animation is built in show rather than the constructor, so each show starts a new
        // animation.
        Animation a = null;
        switch (mStyle) {
            case Rotate:
                a = new RotateAnimation(0f, 360f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                break;
            case Scale:
                a = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                // Scale and Fade reverse on repeat so they pulse back and forth; Rotate restarts
                // from 0 degrees.
                a.setRepeatMode(Animation.REVERSE);
                break;
            case Fade:
                a = new AlphaAnimation(1f, 0f);
                a.setRepeatMode(Animation.REVERSE);
                break;
            default:
                a = null;
        }

        // Android style uses the platform ProgressBar, so no animation is built; any other style
        // must have a case above or a is null here.
        if (mStyle != Style.Android) {
            a.setInterpolator(new LinearInterpolator());
            a.setRepeatCount(Animation.INFINITE);
            // A null duration would throw on unboxing.
            a.setDuration(mDuration);
            mImageView.setAnimation(a);
            mImageView.startAnimation(a);
        }
    }
}
