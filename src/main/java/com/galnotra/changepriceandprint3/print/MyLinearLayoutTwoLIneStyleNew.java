/*
 * Compound LinearLayout that inflates one fixed label layout into itself and keeps references to
 * its barcode image, code, name, second-name and two price text views. Each of the three
 * constructors stores the context and calls InitView, so the children exist as soon as the view is
 * built, and callers fill them through the getters. The setters only replace the cached references
 * and leave the inflated view tree unchanged.
 */
package com.galnotra.changepriceandprint3.print;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galnotra.changepriceandprint3.R;

public class MyLinearLayoutTwoLIneStyleNew extends LinearLayout {
    public void setTvCode(TextView tvCode) {
        this.tvCode = tvCode;
    }

    /**
     * Assigned in every constructor before InitView runs, because InitView reads it.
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
    /**
     * Filled by InitView from the ids tv_name1, tv_price and tv_price2 in the inflated layout.
     */
    private TextView tvName1, tvPrice,tvPrice2;

    private TextView tvName, tvCode;

    public TextView getTvPrice2() {
        return tvPrice2;
    }

    public void setTvPrice2(TextView tvPrice2) {
        this.tvPrice2 = tvPrice2;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public MyLinearLayoutTwoLIneStyleNew(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        InitView();
    }

    public MyLinearLayoutTwoLIneStyleNew(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        InitView();
    }
    public MyLinearLayoutTwoLIneStyleNew(Context context) {
        super(context);
        mContext = context;
        InitView();
    }

    /**
     * Inflating with this as the parent makes the layout's views children of this LinearLayout;
     * the lookups that follow search that inflated tree.
     */
    public void InitView()
    {
        mContext.getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
        View itemView;
            itemView = View.inflate(getContext(), R.layout.activity_remin_two_line_styplenew, this);
        // 找组件
        imageView = itemView.findViewById(R.id.iv_bar);
        // If the layout has no view with one of these ids, the matching field is null and its
        // getter returns null.
        tvCode = itemView.findViewById(R.id.tv_code);
        tvPrice = itemView.findViewById(R.id.tv_price);
        tvPrice2 = itemView.findViewById(R.id.tv_price2);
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
