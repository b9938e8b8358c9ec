/*
 * A labelled row with a checkbox-like widget that toggles between a selected look and an
 * unselected look when the row or the checkbox is tapped. init inflates the row layout into this
 * view, binds its children and reads the label text from the text XML attribute. A change of
 * selection recolours the label and, when it supports colour, the checkbox, then reports to an
 * optional OnSelectListener. setAsTitle and setAsNormalElement switch the row between a
 * non-clickable heading style and a clickable entry.
 */
package io.braneren.bepretty_clientes.view.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.braneren.bepretty_clientes.R;
import io.braneren.bepretty_clientes.view.components.interfaces.CheckBoxWidget;
import io.braneren.bepretty_clientes.view.components.interfaces.ColouredWidget;

public class SelectableLine extends RelativeLayout implements ColouredWidget, CheckBoxWidget {

    @BindView(R.id.button_image)
    ImageView buttonImage;
    @BindView(R.id.main_container)
    ViewGroup mainLayout;
    @BindView(R.id.checkbox)
    CheckBoxWidget checkBox;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.label)
    TextView label;

    @BindView(R.id.separator_line)
    View separatorLine;

    /**
     * Holds the root returned by inflate; because this view is passed as the parent, that root is
     * this view itself.
     */
    View mView;
    OnSelectListener mOnSelectListener;

    public SelectableLine(Context context) {
        super(context);
        init(context, null);
    }

    public SelectableLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SelectableLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(final Context context, AttributeSet attrs) {
        mView=inflate(context, R.layout.selectable_line, this);
        ButterKnife.bind(this, mView);

        // Index 0 below matches the single requested attribute, R.attr.text.
        TypedArray xmlAttributes = context.obtainStyledAttributes(attrs, new int[]{R.attr.text});

        String labelText = xmlAttributes.getString(0);
        label.setText(labelText);
        // The extra image starts hidden until setImage receives a positive resource id.
        image.setVisibility(GONE);

        xmlAttributes.recycle();

    }

    @Override
    public void setColor(int color){
        if(checkBox instanceof ColouredWidget){
            ((ColouredWidget)checkBox).setColor(color);
        }
        label.setTextColor(color);
    }

    public void setText(String text) {
        label.setText(text);
    }

    /**
     * Only positive ids show the image; zero or a negative id leaves its visibility unchanged, and
     * a null id throws when it is unboxed.
     */
    public void setImage(Integer id){
        if(id>0){
            image.setBackgroundResource(id);
            image.setVisibility(VISIBLE);
        }
    }

    public void setOnSelectListener(OnSelectListener listener){
        mOnSelectListener = listener;
    }

    /**
     * Overrides View.isSelected to report the checkbox's state rather than this view's own
     * selected flag.
     */
    public boolean isSelected(){
        return checkBox.isSelected();
    }

    public void select(){
        checkBox.select();
    }

    public void unSelect(){
        checkBox.unSelect();
    }

    public void hide(){
        checkBox.hide();
    }

    public void show(){
        checkBox.show();
    }

    /**
     * A tap on the row or on the checkbox flips the state and passes true, so the listener is told
     * either way.
     */
    @OnClick({R.id.main_container, R.id.checkbox})
    public void onClick(){
        if(!isSelected()){
            markSelected(true);
        }else{
            markUnselected(true);
        }
    }

    /**
     * Whenever a listener is set, this calls onUnSelect and passes notifyListener on to it;
     * markSelected instead skips onSelect entirely when notifyListener is false.
     */
    public void markUnselected(boolean notifyListener){

        int textColor = ContextCompat.getColor(getContext(), R.color.light_label_blue);

        checkBox.unSelect();
        label.setTextColor(
                textColor
        );
        if(checkBox instanceof ColouredWidget){
            ((ColouredWidget)checkBox).setColor(textColor);
        }

        if(mOnSelectListener!=null){
            mOnSelectListener.onUnSelect(notifyListener);
        }

    }

    private void markSelected(boolean notifyListener){

        int textColor = ContextCompat.getColor(getContext(), R.color.brand);
        checkBox.select();
        label.setTextColor(textColor);
        if(checkBox instanceof ColouredWidget){
            ((ColouredWidget)checkBox).setColor(textColor);
        }

        if(mOnSelectListener!=null&&notifyListener) {
            mOnSelectListener.onSelect();
        }
    }

    /**
     * Applies the selected look without calling onSelect.
     */
    public void markSelected(){
        markSelected(false);
    }

    /**
     * Still calls onUnSelect(false) if a listener is set.
     */
    public void markUnselected(){
        markUnselected(false);
    }

    public interface OnSelectListener {
        void onSelect();
        void onUnSelect(Boolean notify);
    }

    /**
     * The typeface is loaded from assets again on every call rather than cached.
     */
    public void setAsTitle() {
        mainLayout.setClickable(false);

        label.setTextColor(getContext().getResources().getColor(R.color.label_blue));
        Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/SourceSansPro-SemiBold.ttf");
        label.setTypeface(typeFace);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);

        checkBox.hide();

        separatorLine.setVisibility(VISIBLE);
    }

    /**
     * Undoes each change made by setAsTitle; both methods set the same label colour, which
     * markSelected and markUnselected later replace.
     */
    public void setAsNormalElement() {
        mainLayout.setClickable(true);

        label.setTextColor(getContext().getResources().getColor(R.color.label_blue));
        Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/SourceSansPro-Regular.ttf");
        label.setTypeface(typeFace);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP,19);

        checkBox.show();

        separatorLine.setVisibility(GONE);
    }
}
