/*
 * Groups five answer cells, A to E, into one LinearLayout inflated from the selections layout. It
 * forwards text, selection state, the right/wrong marker and clickability to the matching
 * SelectionCellView. It keeps no state of its own: each call looks its cell up by id when it runs.
 * The layout must therefore hold all five ids as SelectionCellView instances, or the cast fails.
 */
package jp.co.vellalio.pretest_dental_trial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 選択肢のまとまりを表すView
 *
 * 選択肢の文字列や選択状態を各セルに設定し、表示してくれる。
 */
public class SelectionsView extends LinearLayout {
    /**
     * Because inflate is given this view as the parent, it attaches the rows here and returns this
     * same view, so lookups through layout search this view's own children.
     */
    private final View layout;

    /**
     * The two-argument constructor is the one layout inflation uses when this view is declared in
     * XML.
     */
    public SelectionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating in the constructor means the five cells exist before any setter or getter can
        // run.
        layout = LayoutInflater.from(context).inflate(R.layout.selections, this);
    }

    /**
     * The text is set on cell A's label; setters for B to E follow the same pattern with their own
     * ids.
     */
    public void setSelection_A(String selection_A) {
        ((SelectionCellView)layout.findViewById(R.id.selectioncell_a)).setCellText(selection_A);
    }

    /**
     * The selected state is read from the cell each time, so the result reflects the latest tap or
     * setSelected call rather than a copy cached here.
     */
    public boolean isSelected_A() {
        return ((SelectionCellView)layout.findViewById(R.id.selectioncell_a)).getSelected();
    }

    public void setSelected_A(boolean selected_A) {
        ((SelectionCellView)layout.findViewById(R.id.selectioncell_a)).setSelected(selected_A);
    }

    /**
     * The flag is passed straight to the cell, which decides how the right or wrong marker looks.
     */
    public void setRightWrongImage_A(boolean is_correct_A) {
        ((SelectionCellView)layout.findViewById(R.id.selectioncell_a)).setMissWrongImage(is_correct_A);
    }

    public void setSelection_B(String selection_B) {
        ((SelectionCellView)layout.findViewById(R.id.selectioncell_b)).setCellText(selection_B);
    }

    public boolean isSelected_B() {
        return ((SelectionCellView)layout.findViewById(R.id.selectioncell_b)).getSelected();
    }

    public void setSelected_B(boolean selected_B) {
        ((SelectionCellView)layout.findViewById(R.id.selectioncell_b)).setSelected(selected_B);
    }

    public void setRightWrongImage_B(boolean is_correct_B) {
        ((SelectionCellView)layout.findViewById(R.id.selectioncell_b)).setMissWrongImage(is_correct_B);
    }

    public void setSelection_C(String selection_C) {
        ((SelectionCellView)layout.findViewById(R.id.selectioncell_c)).setCellText(selection_C);
    }

    public boolean isSelected_C() {
        return ((SelectionCellView)layout.findViewById(R.id.selectioncell_c)).getSelected();
    }

    public void setSelected_C(boolean selected_C) {
        ((SelectionCellView)layout.findViewById(R.id.selectioncell_c)).setSelected(selected_C);
    }

    public void setRightWrongImage_C(boolean is_correct_C) {
        ((SelectionCellView)layout.findViewById(R.id.selectioncell_c)).setMissWrongImage(is_correct_C);
    }

    public void setSelection_D(String selection_D) {
        ((SelectionCellView)layout.findViewById(R.id.selectioncell_d)).setCellText(selection_D);
    }

    public boolean isSelected_D() {
        return ((SelectionCellView)layout.findViewById(R.id.selectioncell_d)).getSelected();
    }

    public void setSelected_D(boolean selected_D) {
        ((SelectionCellView)layout.findViewById(R.id.selectioncell_d)).setSelected(selected_D);
    }

    public void setRightWrongImage_D(boolean is_correct_D) {
        ((SelectionCellView)layout.findViewById(R.id.selectioncell_d)).setMissWrongImage(is_correct_D);
    }

    public void setSelection_E(String selection_E) {
        ((SelectionCellView)layout.findViewById(R.id.selectioncell_e)).setCellText(selection_E);
    }

    public boolean isSelected_E() {
        return ((SelectionCellView)layout.findViewById(R.id.selectioncell_e)).getSelected();
    }

    public void setSelected_E(boolean selected_E) {
        ((SelectionCellView)layout.findViewById(R.id.selectioncell_e)).setSelected(selected_E);
    }

    public void setRightWrongImage_E(boolean is_correct_E) {
        ((SelectionCellView)layout.findViewById(R.id.selectioncell_e)).setMissWrongImage(is_correct_E);
    }

    /**
     * The marker is hidden on all five cells in one call, for example before the next question is
     * shown.
     */
    public void inVisibleAllRightWrongImage() {
        ((SelectionCellView)layout.findViewById(R.id.selectioncell_a)).setMissWrongImageToInvisible();
        ((SelectionCellView)layout.findViewById(R.id.selectioncell_b)).setMissWrongImageToInvisible();
        ((SelectionCellView)layout.findViewById(R.id.selectioncell_c)).setMissWrongImageToInvisible();
        ((SelectionCellView)layout.findViewById(R.id.selectioncell_d)).setMissWrongImageToInvisible();
        ((SelectionCellView)layout.findViewById(R.id.selectioncell_e)).setMissWrongImageToInvisible();
    }

    /**
     * The same flag is applied to every cell, so clicks can be locked or unlocked on the whole
     * group at once.
     */
    public void setEnableClickSelections(boolean flag){
        ((SelectionCellView)layout.findViewById(R.id.selectioncell_a)).setEnableClick(flag);
        ((SelectionCellView)layout.findViewById(R.id.selectioncell_b)).setEnableClick(flag);
        ((SelectionCellView)layout.findViewById(R.id.selectioncell_c)).setEnableClick(flag);
        ((SelectionCellView)layout.findViewById(R.id.selectioncell_d)).setEnableClick(flag);
        ((SelectionCellView)layout.findViewById(R.id.selectioncell_e)).setEnableClick(flag);
    }

}
