/*
 * A phone-style keypad built from an inflated layout: the digit keys, a row of three action icons,
 * and the text and listeners attached to them. setupKeys finds each key by resource id, gives it a
 * two-line label and a tag holding its digit and letters, and connects it to listeners that
 * forward to the single Callback. It runs once after inflation and again whenever setMode changes
 * the middle action's icon. Action icons also get a touch listener that insets their content while
 * pressed.
 */
package com.ixvoza.onm.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoza.onm.R;

public class Keyboard extends LinearLayout {
    /**
     * Chooses the middle action icon in setupKeys: 1 gives the merge image, 2 the split image, any
     * other value the hang-up image. It only takes effect through setupKeys.
     */
    private int mode;
    private Callback callback;

    public Keyboard(Context context) {
        super(context);
    }

    public Keyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Keyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Short tap on a key sends that key's digit string.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every key set up in setupKeys carries a KeyTag, which this cast relies on.
            KeyTag tag = (KeyTag) v.getTag();
            if (callback != null) {
                callback.onKeyClick(v, tag.getDigit());
            }
        }
    };

    /**
     * Long press sends the letters string instead of the digit. Only key 0 gets this listener, so
     * a long press there sends "+". Returning true consumes the event, so no short click follows.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            KeyTag tag = (KeyTag) v.getTag();
            if (callback != null) {
                callback.onKeyClick(v, tag.getLetters());
            }

            return true;
        }
    };

    private View.OnClickListener firstActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onFirstAction(v);
            }
        }
    };

    private View.OnClickListener secondActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onSecondAction(v);
            }
        }
    };

    private View.OnClickListener thirdActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onThirdAction(v);
            }
        }
    };

    /**
     * Long press on the right-hand action; returns true so the short-click action does not fire as
     * well.
     */
    private View.OnLongClickListener thirdLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (callback != null) {
                callback.onThirdLongAction(v);
            }

            return true;
        }
    };

    /**
     * Gives pressed action icons a sunken look: on down every padding side grows by 2dp, which
     * shrinks the image inside; on up or cancel the same amount is taken off again. Example: at
     * density 2.0 the offset is 4px, so padding 10 becomes 14 on press and returns to 10 on
     * release.
     */
    private View.OnTouchListener pressFeedbackListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int paddingLeft = v.getPaddingLeft();
            int paddingTop = v.getPaddingTop();
            int paddingRight = v.getPaddingRight();
            int paddingBottom = v.getPaddingBottom();
            // The 2dp offset is converted to pixels on every event from the current display
            // metrics.
            int paddingOffset = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 2,
                    getResources().getDisplayMetrics());
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                paddingLeft -= paddingOffset;
                paddingTop -= paddingOffset;
                paddingRight -= paddingOffset;
                paddingBottom -= paddingOffset;
                v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                v.invalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                paddingLeft += paddingOffset;
                paddingTop += paddingOffset;
                paddingRight += paddingOffset;
                paddingBottom += paddingOffset;
                v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                v.invalidate();
                break;
            default:
                break;
            }

            // Returning false leaves the event to the view's own handling, so click and long-click
            // listeners still fire.
            return false;
        }
    };

    /**
     * Builds a two-line label: the key text, a newline, then the letters. The key part is coloured
     * LightBlue1 at 34dip and the letters DarkGray1 at 12dip. Example: key "2" and label "ABC"
     * give "2\nABC" with key spans over 0–1 and label spans over 2–5; the newline at 1–2 lies
     * outside both ranges.
     */
    private Spannable buildKeyLabel(String key, String label) {
        SpannableStringBuilder result = new SpannableStringBuilder();

        int keyStart = result.length();
        result.append(key);
        int keyEnd = result.length();
        int keyLength = keyEnd - keyStart;

        result.append("\n");

        int labelStart = result.length();
        result.append(label);
        int labelEnd = result.length();
        int labelLength = labelEnd - labelStart;

        int keyColor = getResources().getColor(R.color.LightBlue1);
        int labelColor = getResources().getColor(R.color.DarkGray1);
        ForegroundColorSpan keyColorSpan = new ForegroundColorSpan(keyColor);
        // The true argument makes the size in dip rather than pixels.
        AbsoluteSizeSpan keySizeSpan = new AbsoluteSizeSpan(34, true);
        ForegroundColorSpan labelColorSpan = new ForegroundColorSpan(labelColor);
        AbsoluteSizeSpan labelSizeSpan = new AbsoluteSizeSpan(12, true);
        result.setSpan(keyColorSpan, keyStart, keyStart + keyLength,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        result.setSpan(keySizeSpan, keyStart, keyStart + keyLength,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        result.setSpan(labelColorSpan, labelStart, labelStart + labelLength,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        result.setSpan(labelSizeSpan, labelStart, labelStart + labelLength,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return result;
    }

    /**
     * Runs after inflation and on every setMode call, so each run resets texts, tags and listeners
     * on the same views. The whole body is one try block: if a row or key id is missing or has the
     * wrong type, setup stops at that point and the keys that follow are left without labels or
     * listeners.
     */
    private void setupKeys() {
        try {
            ViewGroup row1 = (ViewGroup) findViewById(R.id.layout_keys_row_layout1);
            TextView num1 = (TextView) row1.findViewById(R.id.layout_keys_item_num1);
            // A space rather than an empty string keeps the second line, so key 1 lines up with
            // the lettered keys; its tag holds empty letters.
            num1.setText(buildKeyLabel("1", " "));
            num1.setTag(new KeyTag("1", ""));
            num1.setOnClickListener(clickListener);
            TextView num2 = (TextView) row1.findViewById(R.id.layout_keys_item_num2);
            num2.setText(buildKeyLabel("2", "ABC"));
            num2.setTag(new KeyTag("2", "ABC"));
            num2.setOnClickListener(clickListener);
            TextView num3 = (TextView) row1.findViewById(R.id.layout_keys_item_num3);
            num3.setText(buildKeyLabel("3", "DEF"));
            num3.setTag(new KeyTag("3", "DEF"));
            num3.setOnClickListener(clickListener);

            ViewGroup row2 = (ViewGroup) findViewById(R.id.layout_keys_row_layout2);
            TextView num4 = (TextView) row2.findViewById(R.id.layout_keys_item_num4);
            num4.setText(buildKeyLabel("4", "GHI"));
            num4.setTag(new KeyTag("4", "GHI"));
            num4.setOnClickListener(clickListener);
            TextView num5 = (TextView) row2.findViewById(R.id.layout_keys_item_num5);
            num5.setText(buildKeyLabel("5", "JKL"));
            num5.setTag(new KeyTag("5", "JKL"));
            num5.setOnClickListener(clickListener);
            TextView num6 = (TextView) row2.findViewById(R.id.layout_keys_item_num6);
            num6.setText(buildKeyLabel("6", "MNO"));
            num6.setTag(new KeyTag("6", "MNO"));
            num6.setOnClickListener(clickListener);

            ViewGroup row3 = (ViewGroup) findViewById(R.id.layout_keys_row_layout3);
            TextView num7 = (TextView) row3.findViewById(R.id.layout_keys_item_num7);
            num7.setText(buildKeyLabel("7", "PQRS"));
            num7.setTag(new KeyTag("7", "PQRS"));
            num7.setOnClickListener(clickListener);
            TextView num8 = (TextView) row3.findViewById(R.id.layout_keys_item_num8);
            num8.setText(buildKeyLabel("8", "TUV"));
            num8.setTag(new KeyTag("8", "TUV"));
            num8.setOnClickListener(clickListener);
            TextView num9 = (TextView) row3.findViewById(R.id.layout_keys_item_num9);
            num9.setText(buildKeyLabel("9", "WXYZ"));
            num9.setTag(new KeyTag("9", "WXYZ"));
            num9.setOnClickListener(clickListener);

            ViewGroup row4 = (ViewGroup) findViewById(R.id.layout_keys_row_layout4);
            TextView star = (TextView) row4.findViewById(R.id.layout_keys_item_star);
            star.setText(buildKeyLabel("*", " "));
            star.setTag(new KeyTag("*", ""));
            star.setOnClickListener(clickListener);
            // The star and hash keys are fully set up but hidden; INVISIBLE still takes up their
            // space in the row.
            star.setVisibility(INVISIBLE);
            TextView num0 = (TextView) row4.findViewById(R.id.layout_keys_item_num0);
            num0.setText(buildKeyLabel("0", "+"));
            num0.setTag(new KeyTag("0", "+"));
            num0.setOnClickListener(clickListener);
            // Only key 0 has a long-press action.
            num0.setOnLongClickListener(longClickListener);
            TextView hash = (TextView) row4.findViewById(R.id.layout_keys_item_hash);
            hash.setText(buildKeyLabel("#", " "));
            hash.setTag(new KeyTag("#", ""));
            hash.setOnClickListener(clickListener);
            hash.setVisibility(INVISIBLE);

            ViewGroup actions = (ViewGroup) findViewById(R.id.layout_keys_row_layout5);
            ImageView action1 = (ImageView) actions.findViewById(R.id.layout_keys_action_left);
            action1.setOnClickListener(firstActionListener);
            // Only the action icons get the press-inset listener; the digit keys do not.
            action1.setOnTouchListener(pressFeedbackListener);
            ImageView action2 = (ImageView) actions.findViewById(R.id.layout_keys_action_middle);
            action2.setOnClickListener(secondActionListener);
            action2.setOnTouchListener(pressFeedbackListener);
            switch (mode) {
            case 1:
                action2.setImageResource(R.drawable.ic_keys_merge);
                break;
            case 2:
                action2.setImageResource(R.drawable.ic_keys_split);
                break;
            default:
                action2.setImageResource(R.drawable.ic_keys_hangup);
                break;
            }

            ImageView action3 = (ImageView) actions.findViewById(R.id.layout_keys_action_right);
            action3.setOnClickListener(thirdActionListener);
            action3.setOnLongClickListener(thirdLongClickListener);
            action3.setOnTouchListener(pressFeedbackListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children exist only once inflation is finished, so the key views can be looked up here
        // and not in the constructors.
        setupKeys();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Setting the mode rebuilds every key, not just the middle icon.
     */
    public void setMode(int mode) {
        this.mode = mode;

        setupKeys();
    }

    public interface Callback {
        public void onKeyClick(View sender, String key);
        public void onFirstAction(View sender);
        public void onSecondAction(View sender);
        public void onThirdAction(View sender);
        public void onThirdLongAction(View sender);
    }

    /**
     * Key data stored as a view tag and read back by the click and long-click listeners.
     */
    class KeyTag {
        private String digit;
        private String letters;

        public KeyTag(String digit, String letters) {
            this.digit = digit;
            this.letters = letters;
        }

        public String getDigit() {
            return digit;
        }

        public String getLetters() {
            return letters;
        }
    }
}
