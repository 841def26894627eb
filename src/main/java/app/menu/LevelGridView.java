package app.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.listener.PhraseLoader;

import app.setup.InadequateStarsView;

import app.icon.Symbol;
import app.icon.IconView;

import app.lesson.Lesson;
import app.lesson.LessonDatabase;
import app.lesson.LessonPage;

import app.util.Device;
import app.util.Dimens;
import app.util.Prefs;
import app.util.Theme;

import widgets.ArcProgressView;

public class LevelGridView extends RelativeLayout {
    private final Context context;
    private final Activity activity;
    private MenuBaseView.MenuClickListener menuButtonListener;
    private MainMenuView.ActionListener starsListener;

    public LevelGridView(Activity activity) {
        super(activity.getApplicationContext());

        this.activity = activity;
        this.context = activity.getApplicationContext();


        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int padding = Dimens.dpToPx(context, 3);

        ViewGroup.MarginLayoutParams lay = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lay.setMargins(padding, 0, padding, 0);

        final GridView grid = new GridView(context);
        grid.setLayoutParams(lay);
        grid.setNumColumns(3);
        grid.setHorizontalSpacing(padding);
        grid.setVerticalSpacing(padding);
        grid.setOnItemClickListener((adapterView, view, i, l) -> onItemClicked(grid, adapterView, view, i, l));

        addView(grid);

        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                if (LessonPage.lessonStarted) {
                    LessonPage.lessonStarted = false;
                    grid.setAdapter(new LevelAdapter());
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {

            }
        });

        grid.setAdapter(new LevelAdapter());
    }

    private void onStarsChanged(int total) {
        Device.addCoins(total);
        if (starsListener != null)
            starsListener.onAction();
    }

    private void onItemClicked(GridView grid, AdapterView adapterView, View view, int i, long l) {
        if (menuButtonListener != null) {
            if (grid.getAdapter() == null) return;

            Lesson lesson = (Lesson) grid.getAdapter().getItem(i);

            //prefer the stored copy of the lesson when the database has one
            Lesson dbLesson = LessonDatabase.getInstance(context).findLesson(lesson.getLessonId());
            if (dbLesson != null) lesson = dbLesson;

            if (Prefs.hasPremiumAccess() || lesson.isStarted() || Device.getTotalCoins() >= lesson.getNeededCoins()) {
                LessonPage.lessonIndex = lesson.getLessonId();
                menuButtonListener.onMenuButtonClick(29);
            } else {
                new InadequateStarsView(activity, lesson.getNeededCoins(), false, this::onStarsChanged).show2(this);
            }
        }
    }

    public void setOnMenuButtonClickListener(MenuBaseView.MenuClickListener listener) {
        menuButtonListener = listener;
    }

    public void setOnStarsChangedListener(MainMenuView.ActionListener listener) {
        starsListener = listener;
    }

    private class LevelAdapter extends BaseAdapter {
        private final ArrayList items;

        public LevelAdapter() {
            items = LessonDatabase.getInstance(context).loadLessons();

            if (items.size() == 0) {
                int lessonCount = PhraseLoader.getInstance().getLessonCount(context);

                Lesson.LessonFactory factory = new Lesson.LessonFactory(context);
                for (int i = 0; i < lessonCount; i++) {
                    items.add(factory.createLesson(i));
                }

                LessonDatabase.getInstance(context).saveLessons(items);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            LevelAdapter.LevelItemView itemView;

            if (convertView == null) {
                itemView = new LevelAdapter.LevelItemView(context);
            } else {
                itemView = (LevelAdapter.LevelItemView) convertView;
            }

            itemView.bind((Lesson) items.get(i));

            return itemView;
        }

        private class LevelItemView extends RelativeLayout {
            private final ArcProgressView ring;
            private final TextView levelLabel;
            private final TextView countLabel;
            private final TextView starsLabel;

            public LevelItemView(Context context) {
                super(context);

                int padding = Dimens.dpToPx(context, 5);

                RelativeLayout.LayoutParams ringLay = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                ringLay.width = ringLay.height = Dimens.dpToPx(context, 80);
                ringLay.setMargins(0, padding * 2, 0, padding);
                ringLay.addRule(RelativeLayout.CENTER_IN_PARENT);

                ring = new ArcProgressView(context);
                ring.setStartAngle(270);
                ring.setStrokeWidth(padding * 2);
                ring.setStrokeColor(Theme.getAccentColor());
                ring.setShadowWidth(padding * 1);
                ring.setShadowColor(Theme.withAlpha(35, Theme.getForegroundColor()));
                ring.setLayoutParams(ringLay);

                RelativeLayout.LayoutParams labelLay = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                labelLay.addRule(RelativeLayout.CENTER_IN_PARENT);

                levelLabel = new TextView(context);
                levelLabel.setTextSize(0, Dimens.dpToPx(LevelGridView.this.context, 23));
                levelLabel.setTextColor(Theme.getAccentColor());
                levelLabel.setLayoutParams(labelLay);
                levelLabel.setIncludeFontPadding(false);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                RelativeLayout graphContainer = new RelativeLayout(context);
                graphContainer.setLayoutParams(layoutParams);

                graphContainer.addView(levelLabel);
                graphContainer.addView(ring);

                countLabel = new TextView(context);
                countLabel.setTextSize(0, Dimens.dpToPx(LevelGridView.this.context, 17));
                countLabel.setTextColor(Theme.getForegroundColor());

                starsLabel = new TextView(context);
                starsLabel.setTextSize(0, Dimens.dpToPx(LevelGridView.this.context, 21));
                starsLabel.setTypeface(IconView.loadTypeface(context));
                starsLabel.setTextColor(Theme.withAlpha(180, Theme.getForegroundColor()));

                LinearLayout.LayoutParams countLay = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                countLay.gravity = Gravity.RIGHT;
                countLay.setMargins(0, 0, padding, padding);

                LinearLayout countContainer = new LinearLayout(context);
                countContainer.setOrientation(LinearLayout.HORIZONTAL);
                countContainer.setLayoutParams(countLay);

                countContainer.addView(countLabel);
                countContainer.addView(starsLabel);

                GradientDrawable shape = new GradientDrawable();
                shape.setColor(Theme.shade(Theme.getBackgroundColor(), 0.05f));
                shape.setCornerRadius((float) padding);

                ViewGroup.MarginLayoutParams lay = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                lay.setMargins(padding, padding, padding, padding);

                LinearLayout container = new LinearLayout(context);
                container.setLayoutParams(lay);
                container.setOrientation(LinearLayout.VERTICAL);
                container.setBackground(shape);
                container.setElevation(Dimens.dpToPx(context, 3));

                container.addView(graphContainer);
                container.addView(countContainer);

                addView(container);
            }

            public void bind(Lesson lesson) {
                if (!Prefs.hasPremiumAccess() && (lesson.isExtra() && lesson.isStarted() && !lesson.isFinished() && lesson.getState() < 2)) {
                    lesson.setStarted(false);
                    lesson.setExtra(false);
                    LessonDatabase.getInstance(context).updateLesson(lesson);
                }

                ring.setSweepAngle(360f * lesson.getState() / 11);
                levelLabel.setText(String.valueOf(lesson.getLessonId() + 1));

                if (!lesson.isStarted()) {
                    setAlpha(0.6f);
                    starsLabel.setTextColor(Theme.getForegroundColor());

                    if (!Prefs.hasPremiumAccess()) {
                        countLabel.setText(lesson.getNeededCoins() + " ");
                        starsLabel.setText(Symbol.Star.text);
                    } else {
                        countLabel.setText("");
                        starsLabel.setText("");
                    }
                } else {
                    setAlpha(1f);

                    if (lesson.isFinished()) {
                        countLabel.setText("");
                        starsLabel.setText(Symbol.Award.text);
                    } else {
                        countLabel.setText("");
                        starsLabel.setText(Symbol.GraduationCap.text);
                    }

                    starsLabel.setTextColor(Theme.getAccentColor());
                }
            }
        }
    }
}
