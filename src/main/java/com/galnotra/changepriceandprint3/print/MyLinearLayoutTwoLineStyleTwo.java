/*
 * Compound LinearLayout for a two-line label that picks one of two layouts at construction from
 * the "remin" flag in "savedata-b3" (default true). It caches the inflated views: barcode image,
 * arrow image, bottom container, code, shop name, price, old price and two name lines.
 * Constructors pass their context straight to InitView instead of keeping it in a field. The class
 * also carries static helpers that convert between dp, sp and pixels using the display metrics of
 * a given context.
 */
package com.galnotra.changepriceandprint3.print;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galnotra.changepriceandprint3.R;

public class MyLinearLayoutTwoLineStyleTwo extends LinearLayout {
    public ImageView getIvArrow() {
        return ivArrow;
    }


    public void setTvOld(TextView tvOld) {
        this.tvOld = tvOld;
    }

    public TextView getTvOld() {
        return tvOld;
    }

    public void setTvCode(TextView tvCode) {
        this.tvCode = tvCode;
    }

    private TextView tvOld,tvShopName;

    public void setTvShopName(TextView tvShopName) {
        this.tvShopName = tvShopName;
    }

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

    public TextView getTvShopName() {
        return tvShopName;
    }

    public MyLinearLayoutTwoLineStyleTwo(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        InitView(context);
    }

    public MyLinearLayoutTwoLineStyleTwo(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        InitView(context);
    }
    public MyLinearLayoutTwoLineStyleTwo(Context context) {
        super(context);
        InitView(context);
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel: with density
     * 1.5, 3 dp gives 4.5 + 0.5 = 5.0, so 5.
     */
    public static int dip2px(Context context, float dipValue){
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dipValue * scale + 0.5f);
    }

    /**
     * Reverse of dip2px with the same rounding: with density 1.5, 25 px gives 16.67 + 0.5, so 17.
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Divides the pixel value passed as fontScale by scaledDensity, which includes the user's font
     * size setting, and rounds to the nearest whole number.
     */
    public static int px2sp(Context context, float fontScale) {
        return (int) (fontScale / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Same formula and result as dip2px.
     */
    public static int dip2px2(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 将dp转换为与之相等的px
     */
    public static int dp2px(Context mContext,int dpVal)
    {
        // The cast truncates instead of rounding, so the result can be one below dip2px: density
        // 1.5 and 3 dp give 4.5, which is returned as 4.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,dpVal,
                mContext.getResources().getDisplayMetrics());
    }

    /**
     * Uses scaledDensity, so text sizes follow the user's font scale; it rounds to the nearest
     * pixel like dip2px.
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
    /**
     * Bottom container from the inflated layout, filled in both branches of InitView.
     */
    private LinearLayout llBottom;
    public void InitView(Context context)
    {
        // Read on every construction; a missing "remin" key counts as true, which selects the
        // first layout.
        SharedPreferences preferences = context.getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
        View itemView;
        boolean isreminView = preferences.getBoolean("remin", true);
        if (isreminView)
        {
            // Both branches look up the same ids, so callers get the same set of references
            // whichever layout was inflated.
            itemView = View.inflate(getContext(), R.layout.activity_example_0_2, this);
            imageView = itemView.findViewById(R.id.iv_bar);
            tvCode = itemView.findViewById(R.id.tv_code);
            tvShopName = itemView.findViewById(R.id.tv_shop_name);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvOld = itemView.findViewById(R.id.tv_old);
            tvName = itemView.findViewById(R.id.tv_name);
            tvName1 = itemView.findViewById(R.id.tv_name1);
            llBottom = itemView.findViewById(R.id.ll_bottom);
            ivArrow = itemView.findViewById(R.id.iv_arrow);
        }else
        {
            // 标签纸
            itemView = View.inflate(getContext(), R.layout.activity_example_0_1, this);
            imageView = itemView.findViewById(R.id.iv_bar);
            llBottom = itemView.findViewById(R.id.ll_bottom);
            ivArrow = itemView.findViewById(R.id.iv_arrow);
            tvCode = itemView.findViewById(R.id.tv_code);
            tvShopName = itemView.findViewById(R.id.tv_shop_name);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvName = itemView.findViewById(R.id.tv_name);
            tvOld = itemView.findViewById(R.id.tv_old);
            tvName1 = itemView.findViewById(R.id.tv_name1);
        }

    }

    private ImageView ivArrow;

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
