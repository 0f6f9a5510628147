package com.renrifen.smartlock;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks fields against their rules in the order added. The first failure is shown as the field's
 * error and focused.
 */
public class EditTextChecker {
    private Context context;
    private List<CheckTask> tasks = new ArrayList<>();
    private int emptyHintResId;

    public EditTextChecker(Context context) {
        this.context = context;
    }

    /**
     * errorResId 0 uses the rule's own message.
     */
    public void addCheckTask(EditText editText, IEditTextStyle style, int errorResId) {
        tasks.add(new CheckTask(editText, style, errorResId == 0 ? style.getErrorId() : errorResId));
    }

    /**
     * When set, an empty field fails with this hint before its rule runs.
     */
    public void setEmptyHintResId(int emptyHintResId) {
        this.emptyHintResId = emptyHintResId;
    }

    public boolean check() {
        for (CheckTask task : tasks) {
            String text = task.editText.getText().toString();
            int errorId = 0;
            if (emptyHintResId != 0 && TextUtils.isEmpty(text)) {
                errorId = emptyHintResId;
            } else if (!task.style.check(text)) {
                errorId = task.errorResId;
            }
            if (errorId != 0) {
                task.editText.setError(context.getString(errorId));
                task.editText.requestFocus();
                return false;
            }
        }
        return true;
    }

    private static class CheckTask {
        final EditText editText;
        final IEditTextStyle style;
        final int errorResId;

        CheckTask(EditText editText, IEditTextStyle style, int errorResId) {
            this.editText = editText;
            this.style = style;
            this.errorResId = errorResId;
        }
    }
}
