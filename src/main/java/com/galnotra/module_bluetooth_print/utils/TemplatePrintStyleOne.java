/*
 * Fills an inflated price-label layout for printing: barcode, item code, price, a product name on
 * one or two lines, and either a discount badge with a struck-through old price or a shop name
 * with a fixed tax label. bindData calls setPrice, setProductName and setDataWithDiscount in that
 * order. When the discount is positive, the last call overwrites the price text, but the size
 * setPrice chose from the undiscounted string stays. setProductName also pulls the price view up
 * by a negative top margin that depends on whether the name wrapped, and all widths are pixels.
 */
package com.galnotra.module_bluetooth_print.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotra.module_bluetooth_print.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class TemplatePrintStyleOne extends LinearLayout {

    private ImageView ivBarcode;//条码
    private TextView tvCode;//商品货号
    private TextView tvPrice;//商品价格
    private TextView tvName;
    private TextView tvName1;
    private TextView tvShopName;
    private TextView tvOld;

    private Context mContext;


    public TemplatePrintStyleOne(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public TemplatePrintStyleOne(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TemplatePrintStyleOne(Context context) {
        super(context);
        mContext = context;

        initView();
    }

    /**
     * inflate attaches the layout to this view, so the lookups below only find the children after
     * it; until then every view field is null.
     */
    private void initView() {//初始化view
        inflate(getContext(), R.layout.layout_print_style_one, this);
        ivBarcode = this.findViewById(R.id.iv_barcode);
        tvCode = this.findViewById(R.id.tv_code);
        tvPrice = this.findViewById(R.id.tv_price);
        tvName = this.findViewById(R.id.tv_name);
        tvName1 = this.findViewById(R.id.tv_name1);
        tvShopName = this.findViewById(R.id.tv_shop_name);
        tvOld = this.findViewById(R.id.tv_old);
    }

    /**
     * @param currentPrintWidth 当前打印宽度（单位：像素）
     */
    public void bindData(Bitmap mbit, String code, String name, double price,
                         double discount, String shopName,
                         boolean isLeft, String shopSymbal, int currentPrintWidth) {
        ivBarcode.setImageBitmap(mbit);
        tvCode.setText(code);
        //价格设置（变长文本）
        setPrice(price, shopSymbal, isLeft, currentPrintWidth);
        // 产品名称设置
        setProductName(name, currentPrintWidth);
        //当前价格 按照折扣计算
        setDataWithDiscount(discount, price, isLeft, shopSymbal, shopName);
    }

    /**
     * 设置产品价格
     */
    private void setPrice(double price, String shopSymbal, boolean isLeft, int currentPrintWidth) {//设置商品价格
        DecimalFormat df = new DecimalFormat("0.00");
        // Going through String.valueOf formats the double's shortest decimal form, so 16.9 becomes
        // "16.90" rather than digits of its binary value.
        BigDecimal bigDecimal = new BigDecimal(String.valueOf(price));
        String finalPrice = df.format(bigDecimal);
        String temp;//金额字符串
        // With isLeft the symbol leads with a space, as in "€ 16.90"; otherwise it trails with
        // none, as in "16.90€".
        if (isLeft) {
            temp = shopSymbal + " " + finalPrice;
        } else {
            temp = finalPrice + shopSymbal;
        }
        tvPrice.setText(temp);//新商品价格
        Paint paint = tvPrice.getPaint();
        float value = paint.measureText(temp);
        // The text is measured at the paint's current size, which may still be 25 or 30 sp from an
        // earlier bind; with a 384 px width the limit is 364.8 px, and a wider string switches to
        // 25 sp.
        if (value > currentPrintWidth * 0.95f) {
            //超出最多宽度（避免误差）
            tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f);
        } else {
            tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f);
        }
    }

    /**
     * 设置整体布局数据 根据折扣
     */
    public void setDataWithDiscount(double discount, double price, boolean isLeft, String shopSymbal, String shopName) {//设置价格和折扣

        // discount is a percentage; zero or negative takes the plain branch.
        if (discount > 0) {//有折扣价格
            tvShopName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f);
            tvOld.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f);

            // The int cast truncates, so 12.5 shows as "12% Dto."
            tvShopName.setText((int) discount + "% Dto.");//折扣
            tvShopName.setVisibility(VISIBLE);
            // Only the strike-through bit is added, the other paint flags stay. The no-discount
            // branch clears only that one bit.
            tvOld.setPaintFlags(tvOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //文字中间加上一条横

            //设置折扣过后的价格
            BigDecimal decimal = new BigDecimal("100").subtract(new BigDecimal(discount));
            // Worked example: price 19.9 and discount 15 give 100 − 15 = 85, 19.9 × 85 = 1691.5,
            // divided by 100 = 16.915, rounded half up to 16.92. Division by 100 always
            // terminates, so the unscaled divide cannot throw.
            BigDecimal main_price = new BigDecimal("" + price);
            BigDecimal mbd_reduced_price = main_price.multiply(decimal);//减价格
            BigDecimal finalprice = mbd_reduced_price.divide(new BigDecimal("100")).setScale(2, BigDecimal.ROUND_HALF_UP);//设置折扣过后的价格
            if (isLeft) {
                // toPlainString keeps both decimals, so 16.90 prints as "16.90", like the "0.00"
                // format used for the old price.
                tvPrice.setText(shopSymbal + " " + finalprice.toPlainString());//新商品价格
            } else {
                tvPrice.setText(finalprice.toPlainString() + shopSymbal);//新商品价格
            }

            // The old price always puts the symbol after the number with no space, whatever isLeft
            // says.
            DecimalFormat df = new DecimalFormat("0.00");
            BigDecimal bigDecimal = new BigDecimal(String.valueOf(price));
            String finalPrice = df.format(bigDecimal);
            tvOld.setText(finalPrice + shopSymbal);
            tvOld.setVisibility(View.VISIBLE);
        } else {//无折扣价格
            tvShopName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7f);
            tvOld.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7f);
            tvOld.setText("PVP Iva Inc");
            //没有折扣
            if (!TextUtils.isEmpty(shopName)) {
                tvShopName.setText(shopName);//商店名
                tvShopName.setVisibility(VISIBLE);
            } else {
                tvShopName.setVisibility(GONE);
            }
            // Clearing the flag matters when the same view was bound earlier with a discount, as
            // the strike-through would otherwise remain.
            tvOld.setPaintFlags(tvOld.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    /**
     * The name must fit currentWidth minus 5 dp on each side; at density 2 and a 384 px width that
     * leaves 364 px. A name that fits is padded with spaces, and a longer one is split over tvName
     * and tvName1.
     */
    public void setProductName(String productName, int currentWidth) {//设置产品名称
        float dp = getContext().getResources().getDisplayMetrics().density;
        Paint paint = tvName.getPaint();
        float textLength = paint.measureText(productName);
        LinearLayout.MarginLayoutParams params = (MarginLayoutParams) tvPrice.getLayoutParams();
        int padding = 5;//边距(dp)
        int space = (int) (padding * dp * 2);
        int available_size = currentWidth - space;//可容纳的宽度（去掉两边边距）
        if (textLength > available_size) {
            tvName1.setVisibility(View.VISIBLE);
            // breakText counts the characters that fit, and the cut moves back to the last space
            // in that prefix so no word is split; with no space after index 0 the cut stays
            // mid-word. If only "Camiseta algodon az" fits, line one is "Camiseta algodon" and the
            // rest "azul".
            int charCount = paint.breakText(productName, true, available_size, null);
            String substr = productName.substring(0, charCount);
            int lastIndex = substr.lastIndexOf(" "); // 寻找最后一个空格的位置
            if (lastIndex > 0) {
                charCount = lastIndex;
            }
            String line1 = productName.substring(0, charCount).trim(); // 提取第一行并去除前后空格
            tvName.setText(line1);

            String remainingtext = productName.substring(charCount).trim();
            // The second line is cut to what fits with no word boundary and anything past it is
            // dropped, so at most two lines print.
            if (paint.measureText(remainingtext) > available_size) {
                charCount = paint.breakText(remainingtext, true, available_size, null);
                tvName1.setText(remainingtext.substring(0, charCount));
            } else {
                tvName1.setText(remainingtext);//设置换行后的字段内容
            }
            params.topMargin = (int) (-5 * dp);
        } else {
            // The padding count is (available − text width) / space width, truncated; 364 px
            // available, 300 px of text and 6 px spaces give 10 spaces. The width check avoids
            // dividing by zero.
            float spacetextLength = paint.measureText(" ");
            int space_num = 0;
            if (spacetextLength > 0) {
                space_num = (int) ((available_size - textLength) / spacetextLength);
            }
            if (space_num > 0) {
                StringBuilder stringBuilder = new StringBuilder(productName);
                for (int i = 0; i < space_num; i++) {
                    stringBuilder.append(" ");
                }
                tvName.setText(stringBuilder.toString());//用空格补齐可用宽度
            } else {
                tvName.setText(productName);//设置产品名称
            }
            tvName1.setVisibility(View.GONE);
            params.topMargin = (int) (-2 * dp);
        }
    }


    /**
     * The setters only replace the field; the given view is not added to this layout, yet later
     * binds write to it.
     */
    public void setTvCode(TextView tvCode) {
        this.tvCode = tvCode;
    }

    public TextView getTvOld() {
        return tvOld;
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

    public TextView getTvShopName() {
        return tvShopName;
    }

    public void setIvBarcode(ImageView ivBarcode) {
        this.ivBarcode = ivBarcode;
    }

    public TextView getTvCode() {
        return tvCode;
    }

    public ImageView getIvBarcode() {
        return ivBarcode;
    }

}
