/*
 * A password transformation that shows every character as a bullet, except the characters just
 * typed, which stay readable for about one second. getTransformation tags the text with a weak
 * PasswordViewSpan for the view and returns a MaskedCharSequence that reads the live source.
 * onTextChanged marks the new range with a HideCharacterTimer span, which removes itself after
 * 1000 ms so the range is masked again. The masking code treats a timer as active only while its
 * owner method is itself attached to the text as a span.
 */
package ir.velbelix.ticketsupport.Utility;

import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.GetChars;
import android.text.NoCopySpan;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.text.style.UpdateLayout;
import android.view.View;

import java.lang.ref.WeakReference;

public class CustomPasswordTransformationMethod implements TransformationMethod, TextWatcher {
    private static char bulletChar = 8226;

    public CharSequence getTransformation(CharSequence source, View view) {
        // Drops any PasswordViewSpan and timer spans left from an earlier view. It then adds a
        // zero-length POINT_POINT span at 0 for the current view; that span stays in the text
        // while it is edited.
        if (source instanceof Spannable) {
            Spannable sp = (Spannable) source;
            PasswordViewSpan[] viewSpans = sp.getSpans(0, sp.length(), PasswordViewSpan.class);
            for (int i = 0; i < viewSpans.length; i++) {
                sp.removeSpan(viewSpans[i]);
            }
            removeHideTimers(sp);
            sp.setSpan(new PasswordViewSpan(view), 0, 0, Spanned.SPAN_POINT_POINT);
        }
        // The wrapper reads the source each time it is asked, so later edits show through without
        // calling this again.
        return new MaskedCharSequence(source);
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence source, int start, int before, int count) {
        if (source instanceof Spannable) {
            Spannable text = (Spannable) source;
            int textLength = source.length();
            PasswordViewSpan[] span = text.getSpans(0, textLength, PasswordViewSpan.class);
            // Reveals new characters only while some PasswordViewSpan still holds a live view;
            // once every view has been collected, typed text stays masked.
            if (span.length != 0) {
                View v = null;
                for (int i = 0; v == null && i < span.length; i++) {
                    v = span[i].get();
                }
                if (v != null) {
                    // Removes earlier timers first, so only the latest edit is visible. Typing one
                    // character at index 3 reveals [3,4), and pasting five characters there
                    // reveals [3,8).
                    removeHideTimers(text);
                    text.setSpan(new HideCharacterTimer(text, this), start, start + count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        // Losing focus removes all timers, so every character turns to a bullet at once instead of
        // after the delay.
        if (!focused && (sourceText instanceof Spannable)) {
            removeHideTimers((Spannable) sourceText);
        }
    }

    /**
     * Characters inside this key's span are shown as they are. When the key is not attached,
     * Spanned returns -1 for both ends, and every index is masked unless a timer covers it.
     */
    static final Object maskSpanKey = new NoCopySpan.Concrete();

    private static void removeHideTimers(Spannable sp) {
        HideCharacterTimer[] span = sp.getSpans(0, sp.length(), HideCharacterTimer.class);
        for (int i = 0; i < span.length; i++) {
            sp.removeSpan(span[i]);
        }
    }

    private static class MaskedCharSequence implements CharSequence, GetChars {
        private CharSequence source;

        public MaskedCharSequence(CharSequence source) {
            this.source = source;
        }

        /**
         * Plain non-Spanned sources hold no marker or timers, so every index becomes a bullet.
         */
        public char charAt(int i) {
            if (!(this.source instanceof Spanned)) {
                return CustomPasswordTransformationMethod.bulletChar;
            }
            Spanned spanText = (Spanned) this.source;
            int start = spanText.getSpanStart(CustomPasswordTransformationMethod.maskSpanKey);
            int end = spanText.getSpanEnd(CustomPasswordTransformationMethod.maskSpanKey);
            if (i < start || i >= end) {
                HideCharacterTimer[] timers = spanText.getSpans(0, spanText.length(), HideCharacterTimer.class);
                for (int j = 0; j < timers.length; j++) {
                    // Skips timers whose owner method is not attached to this text.
                    if (spanText.getSpanStart(timers[j].owner) >= 0) {
                        int timerStart = spanText.getSpanStart(timers[j]);
                        int timerEnd = spanText.getSpanEnd(timers[j]);
                        if (i >= timerStart && i < timerEnd) {
                            return this.source.charAt(i);
                        }
                    }
                }
                return CustomPasswordTransformationMethod.bulletChar;
            }
            return this.source.charAt(i);
        }

        public int length() {
            return this.source.length();
        }

        public CharSequence subSequence(int rStart, int rEnd) {
            // Builds the masked characters into a new String, so the result holds a copy and not
            // the live source.
            char[] buf = new char[(rEnd - rStart)];
            getChars(rStart, rEnd, buf, 0);
            return new String(buf);
        }

        public void getChars(int start, int end, char[] dest, int off) {
            int[] mhstart = null;
            int[] mhend = null;
            int nhm = 0;
            int i;
            // Copies the real characters first and then overwrites with bullets only the positions
            // that no active range covers.
            TextUtils.getChars(this.source, start, end, dest, off);
            int mstart = -1;
            int mend = -1;
            if (this.source instanceof Spanned) {
                Spanned spanText = (Spanned) this.source;
                mstart = spanText.getSpanStart(CustomPasswordTransformationMethod.maskSpanKey);
                mend = spanText.getSpanEnd(CustomPasswordTransformationMethod.maskSpanKey);
                HideCharacterTimer[] timers = spanText.getSpans(0, spanText.length(), HideCharacterTimer.class);
                nhm = timers.length;
                mhstart = new int[nhm];
                mhend = new int[nhm];
                for (i = 0; i < nhm; i++) {
                    // A timer whose owner is not attached keeps the array defaults 0 and 0, an
                    // empty range that can never match, so it reveals nothing.
                    if (spanText.getSpanStart(timers[i].owner) >= 0) {
                        mhstart[i] = spanText.getSpanStart(timers[i]);
                        mhend[i] = spanText.getSpanEnd(timers[i]);
                    }
                }
            }
            for (i = start; i < end; i++) {
                if (i < mstart || i >= mend) {
                    int j = 0;
                    while (j < nhm && (i < mhstart[j] || i >= mhend[j])) {
                        j++;
                    }
                    // For example, "abc" with no marker becomes three bullets; a character inside
                    // a timer's range stays readable.
                    if (j == nhm) {
                        dest[(off + i) - start] = CustomPasswordTransformationMethod.bulletChar;
                    }
                }
            }
        }
    }

    /**
     * The Handler base uses the Looper of the thread that builds it, so it must be built on a
     * thread with a Looper, as the text-change callbacks are. UpdateLayout marks it as a span
     * whose adding or removing relays out the text, so revealing and hiding redraw.
     */
    private static class HideCharacterTimer extends Handler implements Runnable, UpdateLayout {
        private CustomPasswordTransformationMethod owner;
        private Spannable text;

        public HideCharacterTimer(Spannable text, CustomPasswordTransformationMethod method) {
            this.text = text;
            this.owner = method;
            // Schedules run 1000 ms from now on the uptime clock, which does not move while the
            // device sleeps.
            postAtTime(this, SystemClock.uptimeMillis() + 1000);
        }

        public void run() {
            // Taking the span off makes its range masked again.
            this.text.removeSpan(this);
        }
    }

    /**
     * Holds the view weakly so the text does not keep it alive, and as a NoCopySpan it is not
     * copied along with the text.
     */
    private static class PasswordViewSpan extends WeakReference<View> implements NoCopySpan {
        public PasswordViewSpan(View view) {
            super(view);
        }
    }
}
