/*
 * Stand-in for the host app's DCEditText, which no registry serves: a plain EditText.
 */
package io.dcloud.common.core.ui.keyboard;

import android.content.Context;
import android.widget.EditText;

public class DCEditText extends EditText {
    public DCEditText(Context context) {
        super(context);
    }
}
