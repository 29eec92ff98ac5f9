/*
 * A choice cell that inflates selection_cell into itself, shows a label from the choice_label XML
 * attribute plus text set later, and toggles a selected state when tapped. Its answer text
 * auto-sizes up to a maximum scaled by the character-size rate from settings. The selected flag
 * lives in this class and shows only as a background color. Callers read it with getSelected, set
 * it directly, switch tap handling off, and show a right or wrong mark or hide both.
 */
package jp.co.vellalio.pretest_dental_trial;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

public class SelectionCellView extends LinearLayout {
    private static final String LOG_TAG = "SelectionCellView";

    private final View layout;
    /**
     * Kept here rather than in View's own selected state; setSelected below does not call super,
     * so isSelected does not follow it.
     */
    private boolean selected = false;
    private boolean enable_click = true;

    public SelectionCellView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this view as root attaches the layout and returns this view, so the
        // lookups below search the cell's children.
        layout = LayoutInflater.from(context).inflate(R.layout.selection_cell, this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SelectionCellView);
        TextView label = layout.findViewById(R.id.selection_cell_choice_st);
        String str = (String) typedArray.getText(R.styleable.SelectionCellView_choice_label);
        // The label is read before the TypedArray is recycled, since it must not be used
        // afterwards.
        typedArray.recycle();
        label.setText(str);

        //選択肢の文字サイズを設定から読み込み
        SettingManager sm = ((MyApplication) context.getApplicationContext()).getSettingManager();
        AppCompatTextView selection_cell_st = layout.findViewById(R.id.selection_cell_st);
        int maxSize = CommonFunction.PxToSp(selection_cell_st.getAutoSizeMaxTextSize(),context);
        int minSize = CommonFunction.PxToSp(selection_cell_st.getAutoSizeMinTextSize(),context);
        // Only the maximum is scaled; e.g. a 20sp maximum with rate 1.5 becomes 30sp. The platform
        // call rejects a maximum not above the minimum, so the rate must keep the scaled maximum
        // above it.
        int ScaleMaxSize = (int)(maxSize * sm.getSelectCharSizeRate());
        int grainFontSize = 1;
        selection_cell_st.setAutoSizeTextTypeUniformWithConfiguration(minSize,ScaleMaxSize,grainFontSize,TypedValue.COMPLEX_UNIT_SP);

        //クリックリスナーをLayoutに設定する
        LinearLayout selection_cel_layout = layout.findViewById(R.id.selection_cel_layout);
        selection_cel_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With clicks disabled the tap is ignored, and the state and color stay as they
                // are.
                if(!enable_click) return;
                MyLog.out(LOG_TAG, "Call onClick");
                if (selected) {
                    selected = false;
                } else {
                    selected = true;
                }
                updateView();
            }
        });
    }

    private void updateView() {
        // layout is final but is still null until the constructor assigns it.
        if (layout == null) return;
        int color = ContextCompat.getColor(getContext(), R.color.white);
        // Selected cells use selection_row_selected and others white; only the inner question
        // layout is colored.
        if (selected) {
            color = ContextCompat.getColor(getContext(), R.color.selection_row_selected);
        }
        final LinearLayout tLayout = layout.findViewById(R.id.selection_cell_ques_layout);
        tLayout.setBackgroundColor(color);
    }

    public void setCellText(String str){
        AppCompatTextView selection_cell_st = layout.findViewById(R.id.selection_cell_st);
        selection_cell_st.setText(str);
    }

    public boolean getSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected){
        // Sets the flag and repaints without checking enable_click, so callers can change the
        // state while taps are disabled.
        this.selected = selected;
        updateView();
    }

    public void setMissWrongImage(boolean flag){
        // true shows the right mark and false the wrong mark. The hidden one uses GONE, so it
        // takes no space.
        if(flag) {
            final ImageView rightImage = layout.findViewById(R.id.right_imageview);
            rightImage.setVisibility(VISIBLE);
            final ImageView wrongImage = layout.findViewById(R.id.wrong_imageview);
            wrongImage.setVisibility(GONE);
        }else {
            final ImageView rightImage = layout.findViewById(R.id.right_imageview);
            rightImage.setVisibility(GONE);
            final ImageView wrongImage = layout.findViewById(R.id.wrong_imageview);
            wrongImage.setVisibility(VISIBLE);
        }
    }

    public void setMissWrongImageToInvisible(){
        final ImageView rightImage = layout.findViewById(R.id.right_imageview);
        // Both marks use GONE, not INVISIBLE, so neither keeps its space.
        rightImage.setVisibility(GONE);
        final ImageView wrongImage = layout.findViewById(R.id.wrong_imageview);
        wrongImage.setVisibility(GONE);
    }

    public void setEnableClick(boolean _enable_click){
        // Affects taps only; setSelected still changes the state.
        enable_click = _enable_click;
    }
}
