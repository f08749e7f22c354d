// Stand-in written for this project: the input dialog of the SpeedDialog library, which no registry serves.
// The type chooses the kind of dialog; the app uses only 2, the input dialog built here: a title, a text field
// and a sure button that hands the text to the listener and closes the dialog.
package com.example.SpeedDialog.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.example.SpeedDialog.R;
import com.example.SpeedDialog.listener.OnInputDialogButtonClickListener;

public class SpeedDialog extends Dialog {

    private final TextView title;
    private final EditText input;
    private final Button sure;
    private OnInputDialogButtonClickListener sureListener;

    public SpeedDialog(Context context, int type) {
        super(context);
        title = new TextView(context);
        title.setTextSize(18);
        input = new EditText(context);
        input.setId(R.id.et_speed_dialog_input);
        sure = new Button(context);
        sure.setId(R.id.bt_speed_dialog_sure);
        sure.setText("确定");
        sure.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        sure.setOnClickListener(v -> {
            if (sureListener != null) {
                sureListener.onClick(this, input.getText().toString());
            }
            dismiss();
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(40, 40, 40, 20);
        root.addView(title);
        root.addView(input);
        root.addView(sure);
        setContentView(root);
    }

    public SpeedDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public SpeedDialog setSureText(String text) {
        sure.setText(text);
        return this;
    }

    public SpeedDialog setInputDialogSureClickListener(OnInputDialogButtonClickListener listener) {
        sureListener = listener;
        return this;
    }
}
