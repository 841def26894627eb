/*
 * A drawable that shows one of its children at a time, the base of StateListDrawable. The
 * children live in a shared DrawableContainerState so that copies of the drawable share them.
 */
package ui.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

abstract class DrawableContainer extends Drawable implements Drawable.Callback {
    private DrawableContainerState state;
    private Drawable current;
    private int currentIndex = -1;
    private int alpha = 255;
    private ColorFilter colorFilter;
    private boolean mutated;

    void setConstantState(DrawableContainerState state) {
        this.state = state;
    }

    /** Shows the child at index, or nothing for an index outside the children; true when that changed the child. */
    boolean selectDrawable(int index) {
        if (index == currentIndex) {
            return false;
        }
        Drawable next = index >= 0 && index < state.childCount ? state.children[index] : null;
        if (current != null) {
            current.setVisible(false, false);
        }
        if (next != null) {
            next.setCallback(this);
            next.setAlpha(alpha);
            next.setColorFilter(colorFilter);
            next.setState(getState());
            next.setBounds(getBounds());
            next.setVisible(isVisible(), true);
        }
        current = next;
        currentIndex = index;
        invalidateSelf();
        return true;
    }

    @Override
    public Drawable getCurrent() {
        return current != null ? current : this;
    }

    @Override
    public void draw(Canvas canvas) {
        if (current != null) {
            current.draw(canvas);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (current != null) {
            current.setBounds(bounds);
        }
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        if (current != null) {
            current.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        if (current != null) {
            current.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return current == null ? PixelFormat.TRANSPARENT : current.getOpacity();
    }

    @Override
    public void applyTheme(Resources.Theme theme) {
        for (int i = 0; i < state.childCount; i++) {
            if (state.children[i].canApplyTheme()) {
                state.children[i].applyTheme(theme);
            }
        }
    }

    @Override
    public Drawable mutate() {
        if (!mutated && super.mutate() == this) {
            state.mutate();
            mutated = true;
        }
        return this;
    }

    @Override
    public ConstantState getConstantState() {
        return state;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        if (who == current) {
            invalidateSelf();
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        if (who == current) {
            scheduleSelf(what, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        if (who == current) {
            unscheduleSelf(what);
        }
    }

    abstract static class DrawableContainerState extends ConstantState {
        final DrawableContainer owner;
        final Resources resources;
        Drawable[] children;
        int childCount;

        DrawableContainerState(DrawableContainerState orig, DrawableContainer owner, Resources res) {
            this.owner = owner;
            this.resources = res;
            if (orig != null) {
                children = new Drawable[orig.children.length];
                childCount = orig.childCount;
                for (int i = 0; i < childCount; i++) {
                    ConstantState cs = orig.children[i].getConstantState();
                    children[i] = cs != null ? cs.newDrawable(res) : orig.children[i];
                }
            } else {
                children = new Drawable[10];
            }
        }

        final int getCapacity() {
            return children.length;
        }

        final int getChildCount() {
            return childCount;
        }

        /** Appends a child, growing the arrays when full, and answers its index. */
        final int addChild(Drawable drawable) {
            if (childCount >= children.length) {
                growArray(children.length, children.length + 10);
            }
            drawable.setVisible(false, true);
            drawable.setCallback(owner);
            children[childCount] = drawable;
            return childCount++;
        }

        public void growArray(int oldSize, int newSize) {
            Drawable[] grown = new Drawable[newSize];
            System.arraycopy(children, 0, grown, 0, oldSize);
            children = grown;
        }

        void mutate() {
            for (int i = 0; i < childCount; i++) {
                children[i].mutate();
            }
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }
    }
}
