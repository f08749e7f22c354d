/*
 * Abstract LinearLayout for one print label: each constructor inflates the subclass layout through
 * a context forced to font scale 1 and density 1, adds it as the only child, looks up the barcode
 * image and text views, and then calls the subclass bindData. Callers fill the label through
 * setters that quietly skip views the layout lacks, while setViewText and its helpers pad text
 * with spaces or cut it to a fixed character count. The finished view becomes a bitmap either at
 * its own wrapped size, flattened onto white when the saved preference remin is false, or at an
 * exact size in dp on a white background.
 */
package com.galnotra.changepriceandprint3.newprint;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnotra.changepriceandprint3.R;
import com.galnotra.changepriceandprint3.common.utils.BitmapUtils;

/**
 * 我们基本打印布局 本来打印的就是一个条形码的位图
 */
public abstract class BasePrintStyleLayout extends LinearLayout {

    /**
     * Each of these is null when the subclass layout has no view with the matching id, which is
     * why every setter below checks before use.
     */
    public TextView tvCode, tvShopName, tvPrice, tvOld, tvName, tvName1;
    public ImageView ivBar;
    private Context context;
    /**
     * Default character count for the setViewText overloads that take no length; it is a mutable
     * static, so changing it affects every instance.
     */
    public static int TARGET_LENGTH = 27;
    private ArrowState currentState;

    /**
     * bindData runs inside this constructor, before any subclass constructor body, so subclass
     * fields are still unassigned when it is called.
     */
    public BasePrintStyleLayout(Context context, ArrowState arrowState) {
        super(context);
        currentState = arrowState;
        this.context = context;
        initView(context);
    }

    public BasePrintStyleLayout(Context context, AttributeSet attrs, ArrowState arrowState) {
        super(context, attrs);
        currentState = arrowState;
        this.context = context;
        initView(context);

    }

    public BasePrintStyleLayout(Context context, AttributeSet attrs, int defStyleAttr, ArrowState arrowState) {
        super(context, attrs, defStyleAttr);
        currentState = arrowState;
        this.context = context;
        initView(context);
    }

    /**
     * Order matters: the root must be added and the view fields looked up before bindData, so
     * subclasses can already use them there.
     */
    private void initView(Context context) {
        // 使用基础布局文件和布局资源ID
        View rootView = createCustomView(context, getLayoutResId());
        if (rootView != null) {
            addView(rootView);
            initBaseView(rootView);
            bindData(rootView);
        }
    }

    /**
     * 初始化基础视图
     */
    private void initBaseView(View rootView) {
        ivBar = rootView.findViewById(R.id.iv_bar);
        tvCode = rootView.findViewById(R.id.tv_code);
        tvShopName = rootView.findViewById(R.id.tv_shop_name);
        tvPrice = rootView.findViewById(R.id.tv_price);
        tvOld = rootView.findViewById(R.id.tv_old);
        tvName = rootView.findViewById(R.id.tv_name);
        tvName1 = rootView.findViewById(R.id.tv_name1);
        // Bold monospace on the shop and name views gives every character the same width, so the
        // character-count padding in setViewText lines up.
        Typeface boldTypeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);
        if (tvShopName != null) {
            tvShopName.setTypeface(boldTypeface);
        }
        if (tvName != null) {
            tvName.setTypeface(boldTypeface);
        }
        if (tvName1 != null) {
            tvName1.setTypeface(boldTypeface);
        }
    }

    /**
     * 设置条形码图片
     *
     * @param bitmap 条形码位图
     */
    public void setBarImage(Bitmap bitmap) {
        if (ivBar != null) {
            ivBar.setImageBitmap(bitmap);
        }
    }

    /**
     * 设置商品代码
     *
     * @param code 商品代码
     */
    public void setCodeText(String code) {
        if (tvCode != null) {
            tvCode.setText(code);
        }
    }

    /**
     * 设置店铺名称
     *
     * @param shopName 店铺名称
     */
    public void setShopNameText(String shopName) {
        if (tvShopName != null) {
            tvShopName.setText(shopName);
        }
    }

    /**
     * 设置价格
     *
     * @param price 价格
     */
    public void setPriceText(String price) {
        if (tvPrice != null) {
            tvPrice.setText(price);
        }
    }

    public void setPriceText(SpannableString price) {
        if (tvPrice != null) {
            tvPrice.setText(price);
        }
    }


    /**
     * 设置文本
     *
     * @param target 目标文本视图
     * @param text   文本内容
     */
    public void setViewText(TextView target, String text) {
        // Single target, with splitting over two lines allowed at TARGET_LENGTH characters.
        setViewText(target, null, text, true, TARGET_LENGTH);
    }

    public void setViewText(TextView target, String text, int targetLength) {
        setViewText(target, null, text, true, targetLength);
    }

    public void setViewText(TextView target, String text, boolean twoLine, int targetLength) {
        setViewText(target, null, text, twoLine, targetLength);
    }

    /**
     * 设置文本
     *
     * @param target1 目标文本视图1
     * @param target2 目标文本视图2
     * @param text    文本内容
     */
    public void setViewText(TextView target1, TextView target2, String text) {
        // Passes twoLine false, which only matters when one of the two targets is null.
        setViewText(target1, target2, text, false, TARGET_LENGTH);
    }

    /**
     * Precondition: text must not be null, since its length is read on every path that reaches a
     * view.
     */
    public void setViewText(TextView target1, TextView target2, String text, boolean twoLine, int targetLength) {
        if (target1 == null && target2 == null) {
            return;
        }
        // When both targets are given they are not used directly: setDoubleLineText writes to the
        // fields tvName and tvName1, and twoLine is ignored.
        if ((target1 != null) && (target2 != null)) {
            setDoubleLineText(text, targetLength);
        } else {
            TextView target = target1 != null ? target1 : target2;
            // Two-line example with targetLength 5 and text abcdefghijklm: line1 is abcde, the
            // rest fghijklm is cut to fghij..., so the view shows abcde above fghij....
            if (twoLine && text.length() > targetLength) {
                target.setSingleLine(false);  // 允许多行显示
                target.setMaxLines(2);       // 最多显示两行
                String line1 = text.substring(0, targetLength);
                String restText = text.substring(targetLength);
                String line2 = ellipsizeText(restText, targetLength); // 第二行超长时加省略号
                String fullText = line1 + "\n" + line2;
                target.setText(fullText);

            } else {
                target.setSingleLine(true);  // 只显示单行
                target.setMaxLines(1);       // 限制只显示一行
                // 如果文本长度大于 targetLength，则添加省略号
                if (text.length() >= targetLength) {
                    // Text of exactly targetLength characters comes back from ellipsizeText
                    // unchanged; only longer text is cut and gets the three dots.
                    text = ellipsizeText(text, targetLength); // 根据长度添加省略号
                    target.setText(text);
                } else {
                    // Shorter text is padded with spaces on the right, so ab with length 5 becomes
                    // ab followed by three spaces, keeping the width constant in characters.
                    target.setText(String.format("%-" + targetLength + "s", text));
                }
            }
        }
    }


    /**
     * 处理两行文本的显示
     *
     * @param text         文本内容
     * @param TARGET_LENGTH 最大长度
     */
    private void setDoubleLineText(String text, int TARGET_LENGTH) {
        // Without a second line view the whole text goes to tvName, cut to the limit plus three
        // dots when longer; tvName itself must exist here.
        if (tvName1 == null) {
            String string = ellipsizeText(text, TARGET_LENGTH);
            tvName.setText(string);
            return;
        }
        // 如果第一行字符数小于目标长度，填充空格
        if (text.length() <= TARGET_LENGTH) {
            // Text that fits is padded to the full width, and the second line gets the same number
            // of spaces, so both rows keep equal width.
            if (text.length() < TARGET_LENGTH) {
                text = String.format("%-" + TARGET_LENGTH + "s", text);
            }
            tvName.setText(text);
            // 如果第二行没有内容，也填充空格
            tvName1.setText(String.format("%-" + TARGET_LENGTH + "s", ""));
        } else {
            // 如果第一行字符数超过目标长度，则分割成两行
            tvName.setText(text.substring(0, TARGET_LENGTH));  // 截取前TARGET_LENGTH个字符
            // Example with length 24: a 30 character name puts 24 in tvName and 6 in tvName1; a 60
            // character name leaves 36 for the second line, which is cut to 24 plus three dots.
            String secondLineText = text.substring(TARGET_LENGTH);  // 截取第二行内容
            if (secondLineText.length() > TARGET_LENGTH) {
                secondLineText = ellipsizeText(secondLineText, TARGET_LENGTH); // 如果第二行超过最大长度，强制加省略号
            }
            tvName1.setText(secondLineText);
        }
    }

    /**
     * 根据长度截取文本并添加省略号
     *
     * @param text 文本内容
     * @param TARGET_LENGTH 目标长度
     * @return 返回带省略号的文本
     */
    private String ellipsizeText(String text, int TARGET_LENGTH) {
        // A cut result is TARGET_LENGTH plus three characters long, so it is wider than padded
        // text of the same limit.
        if (text.length() > TARGET_LENGTH) {
            return text.substring(0, TARGET_LENGTH) + "...";
        }
        return text;
    }

    /**
     * 设置文本
     */
    public void setName1Text(String name) {
        if (tvName1 != null) {
            tvName1.setText(name);
        }
    }

    /**
     * 设置旧价格
     */
    public void setOldText(String oldPrice) {
        if (tvOld != null) {
            tvOld.setText(oldPrice);
        }
    }

    /**
     * Size is applied in sp units; a null view is ignored.
     */
    public void setTextSize(TextView view, float size) {
        if (view != null) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }


    /**
     * GONE also removes the view's space from the layout, not just its text.
     */
    public void hideShopName() {
        if (tvShopName != null) {
            tvShopName.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定数据到视图中
     */
    protected abstract void bindData(View rootView);

    /**
     * 获取布局资源ID
     */
    protected abstract int getLayoutResId();


    /**
     * 使用布局资源ID创建自定义View
     */
    // 创建自定义视图，忽略系统字体設置
    private View createCustomView(Context context, int layoutResId) {
        // The copied configuration and fresh DisplayMetrics set font scale 1, density 1 and the
        // default 160 dpi on the resources used for inflation, so dp and sp values in the layout
        // resolve against these and not the device settings.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.fontScale = 1f;
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.density = 1f;
        metrics.densityDpi = DisplayMetrics.DENSITY_DEFAULT;
        metrics.scaledDensity = 1f;
        // 使用自定义配置创建新的上下文
        Context customContext = context.createConfigurationContext(config);
        customContext.getResources().updateConfiguration(config, metrics);
        // Passing this as parent gives the root LinearLayout layout params, while attachToRoot
        // false leaves adding it to initView.
        return LayoutInflater.from(customContext).inflate(layoutResId, this, false);
    }

    /**
     * 将 View 转换为 Bitmap
     */
    private Bitmap getViewBitmap(View view) {
        // UNSPECIFIED in both directions lets the view take its natural wrapped size; a zero
        // measured width or height would make createBitmap throw. No background is painted, so
        // undrawn pixels stay transparent.
        if (view == null) return null;
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }


    /**
     * Renders at the wrapped size, passes the bitmap with its own width and height through
     * BitmapUtils.compressPic, then through addMarginTopBitmap.
     */
    public Bitmap viewToBitmap() {
        Bitmap viewBitmap = getViewBitmap(this);
        if (viewBitmap != null) {
            viewBitmap = BitmapUtils.compressPic(viewBitmap, viewBitmap.getWidth(), viewBitmap.getHeight());
            return addMarginTopBitmap(viewBitmap);
        } else {
            // 创建位图失败处理
            Toast.makeText(context, "Failed to create bitmap from view", Toast.LENGTH_SHORT).show();
            return null;
        }
    }


    /**
     * Height comes before width in this signature, while compressPic receives them as width, then
     * height.
     */
    public Bitmap viewToBitmap(int printHeight, int printWidth) {
        Bitmap viewBitmap = getViewBitmap(this);
        viewBitmap = BitmapUtils.compressPic(viewBitmap, printWidth, printHeight);
        return addMarginTopBitmap(viewBitmap);
    }

    /**
     * With the saved preference remin true, the default, the bitmap is returned untouched.
     * Otherwise it is drawn onto a new white bitmap of the same size and the input is recycled, so
     * callers must not use the bitmap they passed in; zero width or height gives null.
     */
    private Bitmap addMarginTopBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        SharedPreferences sharedPreferences = context.getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
        boolean remin = sharedPreferences.getBoolean("remin", true);
        if (remin) {
            return bitmap;
        } else {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (width > 0 && height > 0) {
                // 创建同尺寸的白底新位图
                Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(newBitmap);
                canvas.drawColor(Color.WHITE);
                // 将原位图绘制到新位图上
                canvas.drawBitmap(bitmap, 0, 0, null);
                bitmap.recycle(); // 回收原始位图
                return newBitmap;
            } else {
                return null;
            }
        }
    }

    /**
     * 将 View 转换为 Bitmap
     *
     * @param width  打印宽度
     * @param height 打印高度
     * @return 白底的位图
     */
    public Bitmap innerViewToBitmap(int width, int height) {
        // 根据需要的打印尺寸进行布局
        int widthInPixels = dpToPx(width);
        // Sizes are in dp converted with this view's own resources, which keep the device density:
        // 50 by 30 dp at density 2 gives a 100 by 60 pixel bitmap.
        int heightInPixels = dpToPx(height);
        // getWidth()与getMeasuredWidth()的区别
        // getWidth()和getHeight()获得控件的实际显示宽度和高度
        // getMeasuredWidth() 和getMeasuredHeight()获得控件的原始宽度和高度
        // View 重写onMeasure方法，然后根据measureSpec参赛行重新的测量和定位,因此方法执行完成后，一般可
        // 以重新调用getWdith()和getHeight()进行重新获取控件宽度和高度
        // onMeasure()
        // 有模式就有测量数据，这么理解：我们测量一个东西的时候，首先要确定标准，如1米，2级尺等。然后就是模式，我们是要测量东西的
        // 长度还是宽度。再有就是比如尺子有30厘米，5米，我们具体选哪一个。最后就是得到测量的数确值。
        measure(View.MeasureSpec.makeMeasureSpec(widthInPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(heightInPixels, View.MeasureSpec.EXACTLY));
        // 布局调整
        layout(0, 0, widthInPixels, heightInPixels);
        // EXACTLY forces this size whatever the content asks for; the white fill under draw gives
        // an opaque background, and unlike viewToBitmap the remin preference is not read.
        Bitmap bitmap = Bitmap.createBitmap(widthInPixels, heightInPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(canvas);
        return bitmap;
    }

    /**
     * @param distance 顶部内边距
     */
    public void setPaddingTop(int distance) {
        // Only the top padding changes; left, right and bottom keep their current values.
        setPadding(getPaddingLeft(), distance, getPaddingRight(), getPaddingBottom());

    }

    /**
     * DP 转换为PX
     */
    private int dpToPx(int dp) {
        // The cast truncates, so 33 dp at density 1.5 gives 49 pixels, not 50.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Passed to every constructor and kept in currentState.
     */
    public enum ArrowState {
        UP_ARROW,
        DOWN_ARROW,
        NO_ARROW
    }

}
