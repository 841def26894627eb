package transition;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Utility methods shared by transitions.
 */
abstract class TransitionUtils {

    private static final boolean ATTACHED_CHECK = true;
    private static final boolean USE_OVERLAY = true;

    private static final boolean USE_PICTURE = Build.VERSION.SDK_INT >= 28; // API >= 28

    static View createGhost(ViewGroup sceneRoot, View view, View parentView) {
        final Matrix matrix = new Matrix();
        matrix.setTranslate(-parentView.getScrollX(), -parentView.getScrollY());
        ViewUtils.applyViewTransform(view, matrix);
        ViewUtils.applyInverseTransform(sceneRoot, matrix);
        RectF bounds = new RectF(0, 0, view.getWidth(), view.getHeight());
        matrix.mapRect(bounds);
        final int left = Math.round(bounds.left);
        final int top = Math.round(bounds.top);
        final int right = Math.round(bounds.right);
        final int bottom = Math.round(bounds.bottom);
        ImageView ghostView = new ImageView(view.getContext());
        ghostView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        Bitmap bitmap = captureBitmap(view, matrix, bounds, sceneRoot);
        if (bitmap != null) {
            ghostView.setImageBitmap(bitmap);
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(bottom - top, View.MeasureSpec.EXACTLY);
        ghostView.measure(widthSpec, heightSpec);
        ghostView.layout(left, top, right, bottom);

        return ghostView;
    }

    private static Bitmap captureBitmap(View view, Matrix matrix, RectF bounds, ViewGroup sceneRoot) {
        boolean addedGhost = false;
        boolean viewDetached = false;
        boolean sceneRootAttached = false;
        ViewGroup parent = null;
        int indexInParent = 0;
        if (ATTACHED_CHECK) {
            viewDetached = !view.isAttachedToWindow();
            sceneRootAttached = sceneRoot != null ? sceneRoot.isAttachedToWindow() : false;
        }
        if (USE_OVERLAY && (viewDetached)) {
            if (!sceneRootAttached) {
                // Can't use this method if sceneRoot isn't attached either
                return null;
            }
            parent = (ViewGroup) view.getParent();
            indexInParent = parent.indexOfChild(view);
            sceneRoot.getOverlay().add(view);
            addedGhost = true;
        }

        final int widthBefore = Math.round(bounds.width());
        final int heightBefore = Math.round(bounds.height());

        Bitmap bitmap = null;
        if (widthBefore > 0 && heightBefore > 0) {
            // Limit the captured bitmap to about one megapixel
            float scale = Math.min(1, 1048576f / (widthBefore * heightBefore));

            int width = Math.round(widthBefore * scale);
            int height = Math.round(heightBefore * scale);

            matrix.postTranslate(-bounds.left, -bounds.top);
            matrix.postScale(scale, scale);
            if (USE_PICTURE) {
                Picture picture = new Picture();
                Canvas picCanvas = picture.beginRecording(width, height);
                picCanvas.concat(matrix);
                view.draw(picCanvas);
                picture.endRecording();
                bitmap = Bitmap.createBitmap(picture);
            } else {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas bitmapCanvas = new Canvas(bitmap);
                bitmapCanvas.concat(matrix);
                view.draw(bitmapCanvas);
            }
        }
        if (addedGhost) {
            sceneRoot.getOverlay().remove(view);
            parent.addView(view, indexInParent);
        }

        return bitmap;
    }

    /**
     * This utility method returns an {@link android.animation.Animator} which is the result of
     * playing two {@link android.animation.Animator} animations together. If either of the Animators is null,
     * the returned animator is the same reference as the non-null animators.
     *
     * @param animator1 the first animator to play in the resulting {@link android.animation.Animator} animation
     * @param animator2 the second animator to play in the resulting {@link android.animation.Animator} animation
     * @return A new animator which is the result of playing animator1 and animator2
     * together.
     */
    static Animator mergeAnimators(Animator animator1, Animator animator2) {
        if (animator1 == null) {
            return animator2;
        } else if (animator2 == null) {
            return animator1;
        } else {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animator1, animator2);
            return set;
        }
    }

}
