/*
 * Plays two evaporating text messages on the last onboarding page. start clears the text and posts
 * the first message one second later, and the first message then posts the second two seconds
 * after that. stop removes both pending runnables and clears the text, so a later start replays
 * the sequence from the beginning.
 */
package app.anim;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.core.content.res.ResourcesCompat;

import com.bo.fotoo.R;

import util.Dimens;

import com.hanks.htextview.evaporate.EvaporateTextView;

public class TextPageView extends FrameLayout implements AnimatedPage {

    private final EvaporateTextView textView;

    private final Runnable showFirstMessage = new Runnable() {
        @Override
        public void run() {
            textView.setTypeface(ResourcesCompat.getFont(getContext(), R.font.guide_font));
            textView.animateText(getContext().getString(R.string.guide_message_first));
            // Posted on the text view, so stop can remove it through the same view if the page is
            // left before it runs.
            textView.postDelayed(showSecondMessage, 2000);
        }
    };

    private final Runnable showSecondMessage = new Runnable() {
        @Override
        public void run() {
            textView.setTypeface(ResourcesCompat.getFont(getContext(), R.font.guide_font));
            textView.animateText(getContext().getString(R.string.guide_message_second));
        }
    };

    public TextPageView(Context context) {
        super(context);

        textView = new EvaporateTextView(context);
        textView.setTextAppearance(context, R.style.guide_text_appearance);
        textView.setTextSize(32);
        textView.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.bottomMargin = Dimens.marginUnit * 2;
        addView(textView, params);
    }

    @Override
    public void stop() {
        // Both runnables are removed, so stopping between the two messages also prevents the
        // second one.
        textView.removeCallbacks(showFirstMessage);
        textView.removeCallbacks(showSecondMessage);
        textView.animateText("");
    }

    @Override
    public void start() {
        textView.animateText("");
        // Counting from start, the first message appears at 1000 ms and the second at 3000 ms.
        textView.postDelayed(showFirstMessage, 1000);
    }
}
