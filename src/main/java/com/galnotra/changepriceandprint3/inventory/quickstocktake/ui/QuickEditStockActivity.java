/*
 * Lets a user look up a product by barcode, then add to, set or reset its stock on a server, with
 * each result shown as a toast and spoken aloud. A lookup goes through queryDataByScanCode and
 * comes back through onDataQuerySuccess or onDataQueryError, and the action field tells
 * onDataQuerySuccess which labels to update. Each stock button calls dealStock, which posts the
 * whole product record with a new stockda. On success it calls refreshProduct, which fetches the
 * product again under ADD_STOCK, UPDATE_STOCK or RESET_STOCK. Each of those branches, like a
 * failed lookup, sets action back to NEW_QUERY, and dealStock does nothing until then.
 */
package com.galnotra.changepriceandprint3.inventory.quickstocktake.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.galnotra.changepriceandprint3.R;
import com.galnotra.changepriceandprint3.common.data.ChangePriceSuccess;
import com.galnotra.common.base.BaseScanPrintWithHWScanActivity;
import com.galnotra.common.model.GetPriceSuccess;
import com.galnotra.common.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class QuickEditStockActivity extends BaseScanPrintWithHWScanActivity {

  private EditText etKey, etStock;
  private TextView tvQuery, tvProductId, tvProductName, tvStockQuantity, tvNewStockQuantity,
      tvUpdateStockQuantity;
  private MaterialButton btnAddStock, btnUpdateStock, btnResetStock;
  private ImageButton btnBack;
  /**
   * Last product loaded; every field dealStock sends and the id that refreshProduct queries come
   * from here, so the stock buttons do nothing while it is null.
   */
  private GetPriceSuccess.DataBean data = null;
  /**
   * Stock seen at the last NEW_QUERY lookup and the value that reset writes back; it stays -1
   * until the first lookup, when data is still null and dealStock refuses to run.
   */
  private int newQueryStock = -1;
  /**
   * Baseline for the running added total shown after each add; a new query, an update or a reset
   * replaces it.
   */
  private int initialStock = -1;
  /**
   * Anything other than NEW_QUERY means a refresh is on its way back, and dealStock refuses to
   * start a write until then.
   */
  private StockAction action = StockAction.NEW_QUERY;
  // Set from sending a stock write until its reply.
  private boolean stockPending = false;
  private TextToSpeech textToSpeech;

  /**
   * Each constant carries a Chinese display label that getDescription returns.
   */
  public enum StockAction {
    NEW_QUERY("新查询"),
    ADD_STOCK("新增库存"),
    UPDATE_STOCK("更新库存"),
    RESET_STOCK("重置库存");

    private final String description;

    StockAction(String description) {
      this.description = description;
    }

    public String getDescription() {
      return description;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_quick_edit_stock);

    initViews();
    initTextSpeech();
    etKey.requestFocus();
    etKey.setSelectAllOnFocus(true);

    // After 100 ms, hides any soft keyboard the focused field opened, so etKey keeps focus with
    // the keyboard hidden.
    new Handler().postDelayed(() -> {
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null && getCurrentFocus() != null) {
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
      }
    }, 100);

    // Fires on the keyboard's Done action or on an Enter key event, so either one starts a lookup.
    etKey.setOnEditorActionListener((v, actionId, event) -> {
      if (actionId == EditorInfo.IME_ACTION_DONE ||
          (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        etKey.clearFocus();

        String key = etKey.getText().toString();
        if (key.isEmpty()) {
          ToastUtils.showToast("请输入商品条码");
        } else {
          queryProduct(key);
        }
        // Returning true consumes the event so it is not handled again; other keys fall through
        // with false.
        return true;
      }
      return false;
    });

    tvQuery.setOnClickListener(v -> {
      String key = etKey.getText().toString();
      if (key.isEmpty()) {
        ToastUtils.showToast("请输入商品条码");
      } else {
        queryProduct(key);
      }
    });

    btnBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    // The typed amount is parsed as an int and added to the loaded stock; an empty field is
    // rejected with a toast before any request is made.
    btnAddStock.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 获取用户输入的库存数量
        if (etStock.getText().toString().isEmpty()) {
          ToastUtils.showToast("请输入库存数量");
          return;
        }
        int stock = Integer.parseInt(etStock.getText().toString());
        dealStock(true, stock, new StockUpdateCallback() {
          @Override
          public void onSuccess(String message) {
            ToastUtils.showToast(message);
            speakText(message);
            // Refreshes under ADD_STOCK so the result shows the running total added rather than
            // resetting the labels.
            refreshProduct(data.getArticuloid(), StockAction.ADD_STOCK);
          }

          @Override
          public void onFailure(String message) {
            ToastUtils.showToast(message);
            speakText(message);
          }
        });
      }
    });

    // Sends the typed number as the new absolute stock, not as an increment.
    btnUpdateStock.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 获取用户输入的新库存
        if (etStock.getText().toString().isEmpty()) {
          ToastUtils.showToast("请输入库存数量");
          return;
        }
        int stock = Integer.parseInt(etStock.getText().toString());
        dealStock(false, stock, new StockUpdateCallback() {
          @Override
          public void onSuccess(String message) {
            ToastUtils.showToast(message);
            speakText(message);
            refreshProduct(data.getArticuloid(), StockAction.UPDATE_STOCK);
          }

          @Override
          public void onFailure(String message) {
            ToastUtils.showToast(message);
            speakText(message);
          }
        });
      }
    });

    btnResetStock.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Writes back newQueryStock, the stock seen at the last new lookup, as an absolute value,
        // undoing adds and updates made since then.
        dealStock(false, newQueryStock, new StockUpdateCallback() {
          @Override
          public void onSuccess(String message) {
            ToastUtils.showToast(message);
            speakText(message);
            refreshProduct(data.getArticuloid(), StockAction.RESET_STOCK);
          }

          @Override
          public void onFailure(String message) {
            ToastUtils.showToast(message);
            speakText(message);
          }
        });
      }
    });
  }

  @Override
  protected void onDestroy() {
    // stop cuts off any speech in progress and shutdown releases the engine before the activity
    // goes away.
    if (textToSpeech != null) {
      textToSpeech.stop();
      textToSpeech.shutdown();
    }
    super.onDestroy();
  }

  private void queryProduct(String key) {
    // NEW_QUERY makes onDataQuerySuccess reset initialStock, newQueryStock and the change labels.
    action = StockAction.NEW_QUERY;
    queryDataByScanCode(key);
  }

  private void refreshProduct(String key, StockAction action) {
    // The action set here selects the branch in onDataQuerySuccess that shows the effect of the
    // write just made.
    this.action = action;
    queryDataByScanCode(key);
  }

  private void initTextSpeech() {
    // The language is set only once the engine reports SUCCESS, since the engine starts up
    // asynchronously.
    textToSpeech = new TextToSpeech(this, status -> {
      if (status == TextToSpeech.SUCCESS) {
        textToSpeech.setLanguage(Locale.CHINA);
      }
    });
  }

  private void speakText(String text) {
    if (!text.isEmpty()) {
      // QUEUE_FLUSH drops any speech still queued, so only the latest message is heard; empty text
      // is skipped.
      textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
    }
  }

  /**
   * dealStock hands it a short message to toast and speak, plus a refresh on success.
   */
  public interface StockUpdateCallback {
    void onSuccess(String message);

    void onFailure(String message);
  }

  /**
   * Writes the whole product record, copying every field except stockda from the last loaded
   * product. When no product is loaded, or a write or the refresh after it is still under way
   * (its stock would be stale), it returns without calling the callback, so the user gets no
   * message.
   */
  private void dealStock(boolean add, int stock, StockUpdateCallback callback) {
    if (data == null || stockPending || action != StockAction.NEW_QUERY) {
      return;
    }
    // Set before the request so a second tap before the reply returns early instead of sending a
    // duplicate write.
    stockPending = true;
    // 发送POST请求 使用json请求体
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("articuloid", data.getArticuloid());
    jsonObject.put("codigobarra", data.getCodigobarra());
    jsonObject.put("nombrees", data.getNombrees());
    jsonObject.put("nombrecn", data.getNombrecn());
    jsonObject.put("preciocoste", Double.valueOf(data.getPreciocoste()));
    jsonObject.put("preciodetalle", Double.valueOf(data.getPreciodetalle()));
    jsonObject.put("preciomayor", Double.valueOf(data.getPreciomayor()));
    jsonObject.put("claseid", data.getClaseid());
    jsonObject.put("empresaid", data.getEmpresaid());
    // Adding sums onto the last loaded stock, for example stockda 10 with input 3 sends 13;
    // otherwise the input itself is sent as the new stock.
    if (add) {
      BigDecimal bigDecimal = new BigDecimal(stock);
      jsonObject.put("stockda", data.getStockda().add(bigDecimal));
    } else {
      jsonObject.put("stockda", stock);
    }
    jsonObject.put("proveedordd", data.getProveedordd());
    jsonObject.put("dibujo", data.getDibujo());
    jsonObject.put("descuento", Double.valueOf(data.getDescuento()));
    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
    SharedPreferences savedata = getSharedPreferences("savedata-b3", MODE_PRIVATE);
    String ip = savedata.getString("Ip", "");
    String port = savedata.getString("port", "");
    String url = "http://" + ip + ":" + port + "/articulo/update";
    OkGo.<String>post(url)
        .tag(this)
        .upRequestBody(body)
        .execute(new StringCallback() {
          @Override
          public void onSuccess(Response<String> response) {
            // Cleared before the callback runs; the callback's refreshProduct then changes action,
            // so the action check takes over blocking further writes until the refresh returns.
            stockPending = false;
            ChangePriceSuccess changePriceSuccess = new Gson().fromJson(response.body(), ChangePriceSuccess.class);
            // The code is compared as the string "200"; any other code reports failure, and no
            // refresh follows.
            if (changePriceSuccess.getCode().equals("200")) {
              if (add) {
                callback.onSuccess("增加成功");
              } else {
                callback.onSuccess("修改成功");
              }
            } else {
              if (add) {
                callback.onFailure("增加失败");
              } else {
                callback.onFailure("修改失败");
              }
            }
          }

          @Override
          public void onError(Response<String> response) {
            super.onError(response);
            // On a network error nothing is refreshed and action is still NEW_QUERY, so clearing
            // the flag makes the buttons usable again right away.
            stockPending = false;
            if (add) {
              callback.onFailure("增加失败");
            } else {
              callback.onFailure("修改失败");
            }
          }
        });
  }

  private void initViews() {
    etKey = findViewById(R.id.et_key);
    etStock = findViewById(R.id.et_stock);
    tvQuery = findViewById(R.id.tv_query);
    tvProductId = findViewById(R.id.tv_product_id);
    tvProductName = findViewById(R.id.tv_product_name);
    tvStockQuantity = findViewById(R.id.tv_stock_quantity);
    tvNewStockQuantity = findViewById(R.id.tv_new_stock_quantity);
    tvUpdateStockQuantity = findViewById(R.id.tv_update_stock_quantity);
    btnAddStock = findViewById(R.id.btn_add_stock);
    btnUpdateStock = findViewById(R.id.btn_update_stock);
    btnResetStock = findViewById(R.id.btn_reset_stock);
    btnBack = findViewById(R.id.btn_back);
  }

  /**
   * Colors the text red from startPosition to its end, for example "Stock 12" with startPosition 6
   * makes "12" red; text no longer than startPosition is set plain.
   */
  private void setColoredText(TextView textView, String text, int startPosition) {
    if (text.length() <= startPosition) {
      textView.setText(text);
      return;
    }
    SpannableString spannableString = new SpannableString(text);
    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
    spannableString.setSpan(redSpan, startPosition, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    textView.setText(spannableString);
  }

  @Override
  protected void onDataQuerySuccess(String barcode, GetPriceSuccess.DataBean data) {
    // Replacing data with the fetched record means the next add sums onto the server's current
    // stockda, not onto the stale local value.
    this.data = data;
    tvProductId.setText(data.getArticuloid());
    tvProductName.setText(data.getNombrees());

    switch (action) {
      case NEW_QUERY:
        // intValue drops any fraction, so a stockda of 12.7 is shown and stored as 12.
        initialStock = data.getStockda().intValue();
        newQueryStock = initialStock;
        tvStockQuantity.setText(String.valueOf(initialStock));
        tvNewStockQuantity.setText("");
        tvUpdateStockQuantity.setText("");
        etStock.setText("1");
        break;
      case ADD_STOCK:
        // 累计添加 上一次显示的为该商品的新的库存 本次增加为累加
        int result = Integer.parseInt(etStock.getText().toString());
        int newStockQuantity = 0;
        if (tvNewStockQuantity.getText().toString().isEmpty()) { // 第一次新增
          newStockQuantity = initialStock + result;
        } else { // 再次新增 先把之前的库存增加量算出来 再加上本次输入
          int lastNewStockQuantity = Integer.parseInt(tvNewStockQuantity.getText().toString());
          int lastAddResult = lastNewStockQuantity - initialStock;
          result += lastAddResult;
          newStockQuantity = initialStock + result;
        }
        tvNewStockQuantity.setVisibility(View.VISIBLE);
        tvNewStockQuantity.setText(String.valueOf(newStockQuantity));
        tvUpdateStockQuantity.setText("(+" + result + ")");
        etStock.setText("");
        action = StockAction.NEW_QUERY;
        break;
      case UPDATE_STOCK:
        // 初始库存更新为最新的
        initialStock = data.getStockda().intValue();
        int update = Integer.parseInt(etStock.getText().toString());
        tvNewStockQuantity.setText("");
        tvNewStockQuantity.setVisibility(View.GONE);
        tvUpdateStockQuantity.setText(String.valueOf(update));
        etStock.setText("");
        action = StockAction.NEW_QUERY;
        break;
      case RESET_STOCK:
        // 恢复为查询时的库存
        tvStockQuantity.setText(String.valueOf(newQueryStock));
        initialStock = newQueryStock;
        tvNewStockQuantity.setText("");
        tvUpdateStockQuantity.setText("");
        etStock.setText("");
        action = StockAction.NEW_QUERY;
        break;
    }

    // 查询结束 都将焦点移动到数量输入处
    etStock.requestFocus();
    // Posted so the selection and keyboard request run after the focus change has been processed.
    etStock.post(() -> {
      // 选中全部
      etStock.selectAll();
      // 显示输入法
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        imm.showSoftInput(etStock, InputMethodManager.SHOW_IMPLICIT);
      }
    });
  }

  @Override
  protected void onDataQueryError(String barcode, String errorMsg) {
    // 清除之前查询的结果
    ToastUtils.showToast(errorMsg);
    // The product is dropped with its labels (unless a stock write still needs it for its
    // refresh), so the stock buttons act on nothing until a lookup succeeds, as a new query.
    if (!stockPending) {
      data = null;
    }
    // Resetting action here keeps a failed refresh from leaving dealStock blocked for good.
    action = StockAction.NEW_QUERY;
    tvProductId.setText("");
    tvProductName.setText("");
    tvStockQuantity.setText("");
  }
}
