// Stand-in written for this project: the button listener of the SpeedDialog input dialog library, which no
// registry serves.
package com.example.SpeedDialog.listener;

import android.app.Dialog;

public interface OnInputDialogButtonClickListener {
    void onClick(Dialog dialog, String content);
}
