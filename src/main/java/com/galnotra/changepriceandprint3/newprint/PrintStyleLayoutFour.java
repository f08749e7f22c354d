/*
 * Concrete label built from layout_print_style_four that adds a warehouse location line to the
 * base views. bindData does nothing, so all content comes from the caller's setters after
 * construction.
 */
package com.galnotra.changepriceandprint3.newprint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galnotra.changepriceandprint3.R;

/**
 * 第四种打印样式，带仓库位置
 */
public class PrintStyleLayoutFour extends BasePrintStyleLayout {

    private TextView tvWareHouseLocation;

    public PrintStyleLayoutFour(Context context, ArrowState arrowState) {
        super(context, arrowState);
        initExtraView();
    }

    public PrintStyleLayoutFour(Context context, AttributeSet attrs, ArrowState arrowState) {
        super(context, attrs, arrowState);
        initExtraView();
    }

    public PrintStyleLayoutFour(Context context, AttributeSet attrs, int defStyleAttr, ArrowState arrowState) {
        super(context, attrs, defStyleAttr, arrowState);
        initExtraView();
    }

    /**
     * Runs after the base constructor has inflated and added the layout, so findViewById reaches
     * the view through that child.
     */
    private void initExtraView() {
        this.tvWareHouseLocation = findViewById(R.id.tv_warehouse_location);
    }
    /*
    设置仓库位置
     */
    public void setTvWareHouseLocation(String wareHouseLocation) {
        // No null check: the layout must contain tv_warehouse_location, or this throws a
        // NullPointerException.
        tvWareHouseLocation.setText(wareHouseLocation);
    }

    @Override
    protected void bindData(View rootView) {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_print_style_four;
    }

}
