/*
 * Matrix helpers for TransitionUtils (androidx.transition keeps its own ViewUtils package-private):
 * applyViewTransform maps a matrix from a view's local coordinates to the window's,
 * applyInverseTransform from the window's to the view's.
 */
package transition;

import android.graphics.Matrix;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;

class ViewUtils {

    static void applyViewTransform(View view, Matrix matrix) {
        if (Build.VERSION.SDK_INT >= 29) {
            view.transformMatrixToGlobal(matrix);
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            View parentView = (View) parent;
            applyViewTransform(parentView, matrix);
            matrix.preTranslate(-parentView.getScrollX(), -parentView.getScrollY());
        }
        matrix.preTranslate(view.getLeft(), view.getTop());
        Matrix viewMatrix = view.getMatrix();
        if (!viewMatrix.isIdentity()) {
            matrix.preConcat(viewMatrix);
        }
    }

    static void applyInverseTransform(View view, Matrix matrix) {
        if (Build.VERSION.SDK_INT >= 29) {
            view.transformMatrixToLocal(matrix);
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            View parentView = (View) parent;
            applyInverseTransform(parentView, matrix);
            matrix.postTranslate(parentView.getScrollX(), parentView.getScrollY());
        }
        matrix.postTranslate(-view.getLeft(), -view.getTop());
        Matrix viewMatrix = view.getMatrix();
        if (!viewMatrix.isIdentity()) {
            Matrix inverted = new Matrix();
            if (viewMatrix.invert(inverted)) {
                matrix.postConcat(inverted);
            }
        }
    }

}
