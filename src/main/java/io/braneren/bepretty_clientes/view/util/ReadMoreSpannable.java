package io.braneren.bepretty_clientes.view.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * A "read more" link: a long text is cut at maxChars and followed by the link, whose tap shows the
 * whole text.
 */
public class ReadMoreSpannable extends ClickableSpan {

    private final boolean isUnderline;
    private final int color;
    private TextView textView;
    private CharSequence fullText;

    public ReadMoreSpannable(boolean isUnderline, int color) {
        this.isUnderline = isUnderline;
        this.color = color;
    }

    /** viewMore false, or a text no longer than maxChars, shows the whole text. */
    public void makeTextViewResizable(TextView textView, int maxChars, String expandText, boolean viewMore) {
        this.textView = textView;
        this.fullText = textView.getText();
        if (!viewMore || fullText.length() <= maxChars) {
            textView.setText(fullText);
            return;
        }
        SpannableStringBuilder shortText = new SpannableStringBuilder(fullText.subSequence(0, maxChars)).append(expandText);
        shortText.setSpan(this, maxChars, shortText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(shortText);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View widget) {
        textView.setText(fullText);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setUnderlineText(isUnderline);
        paint.setColor(color);
    }
}
