/*
 * Compound LinearLayout that inflates one of two label layouts into itself and caches its barcode
 * image, code, name, second-name and price views. Each constructor stores the context and then
 * calls InitView. InitView reads the boolean "remin" from the "savedata-b3" preferences,
 * defaulting to true, to pick the layout. The choice is made once per instance, so a later change
 * to the flag affects only views built afterwards. Setters only replace the cached references.
 */
package com.galnotra.changepriceandprint3.print;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galnotra.changepriceandprint3.R;

public class MyLinearLayoutTwoLIneStyleOne extends LinearLayout {
    public void setTvCode(TextView tvCode) {
        this.tvCode = tvCode;
    }

    /**
     * Assigned in every constructor before InitView, which needs it to open the preferences.
     */
    private Context mContext;
    public TextView getTvName() {
        return tvName;
    }

    public void setTvName(TextView tvName) {
        this.tvName = tvName;
    }

    public TextView getTvName1() {
        return tvName1;
    }

    public void setTvName1(TextView tvName1) {
        this.tvName1 = tvName1;
    }

    public void setTvPrice(TextView tvPrice) {
        this.tvPrice = tvPrice;
    }
    public TextView getTvPrice() {
        return tvPrice;
    }
    private TextView tvName1, tvPrice;

    private TextView tvName, tvCode;

    public MyLinearLayoutTwoLIneStyleOne(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        InitView();
    }

    public MyLinearLayoutTwoLIneStyleOne(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        InitView();
    }
    public MyLinearLayoutTwoLIneStyleOne(Context context) {
        super(context);
        mContext = context;
        InitView();
    }

    public void InitView()
    {
        SharedPreferences preferences = mContext.getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
        View itemView;
        // A missing key counts as true, so the first layout is used until "remin" is stored as
        // false.
        boolean isreminView = preferences.getBoolean("remin", true);
        if (isreminView)
        {
            itemView = View.inflate(getContext(), R.layout.activity_remin_two_line_stypleone, this);
        }else
        {
            itemView = View.inflate(getContext(), R.layout.activity_lable_paper_two_line_stypleone, this);
        }
        // 找组件
        imageView = itemView.findViewById(R.id.iv_bar);
        tvCode = itemView.findViewById(R.id.tv_code);
        tvPrice = itemView.findViewById(R.id.tv_price);
        tvName = itemView.findViewById(R.id.tv_name);
        tvName1 = itemView.findViewById(R.id.tv_name1);
        tvCode = itemView.findViewById(R.id.tv_code);
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    private ImageView imageView;
    public TextView getTvCode() {
        return tvCode;
    }

    public ImageView getImageView() {

        return imageView;
    }
}
