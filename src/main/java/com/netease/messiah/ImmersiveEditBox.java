package com.netease.messiah;

import android.content.Context;
import android.widget.EditText;

/**
 * The edit box ImmersiveEditText places over the game.
 */
public class ImmersiveEditBox extends EditText {
    public ImmersiveEditBox(Context context) {
        super(context);
    }
}
