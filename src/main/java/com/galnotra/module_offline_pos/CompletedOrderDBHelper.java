/*
 * Stores completed point-of-sale orders in a local SQLite database and reads them back, either as
 * whole orders or as daily and monthly totals. Each save writes one header row and one row per
 * line item inside a single transaction. When the order is saved, the header also gets the
 * computed total and the local calendar date (year, month, day) split into columns. The date
 * queries filter on those columns, and the readers rebuild request objects by matching items to
 * headers on the ticket number.
 */
package com.galnotra.module_offline_pos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.galnotra.module_offline_pos.data.model.SubmitSalesOrderRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * SQLiteOpenHelper subclass that owns the completed_orders.db file; the framework calls onCreate
 * or onUpgrade the first time a connection is opened through getWritableDatabase or
 * getReadableDatabase.
 */
public class CompletedOrderDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "CompletedOrderDBHelper";
    private static final String DATABASE_NAME = "completed_orders.db";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on devices holding an older file.
     */
    private static final int DATABASE_VERSION = 1;

    // 已完成的订单表（本地）
    private static final String TABLE_COMPLETED_ORDER = "completed_order";
    private static final String COLUMN_ID = "id"; // 自增 ID
    private static final String COLUMN_TICKET_NO = "ticket_no";
    private static final String COLUMN_CHECK_OUT = "check_out";
    /**
     * Holds the paid list serialized to JSON by Gson, not a numeric amount.
     */
    private static final String COLUMN_PAID = "paid_json";
    private static final String COLUMN_ADDITIONAL_DISCOUNT = "additional_discount";
    private static final String COLUMN_EMPRESA_ID = "empresa_id";
    /**
     * Milliseconds since the epoch at save time; used only for ordering results newest first.
     */
    private static final String COLUMN_TIMESTAMP = "timestamp";
    /**
     * Year, month (1 to 12) and day are stored separately so the date queries can match them with
     * plain equality.
     */
    private static final String COLUMN_YEAR = "year";
    private static final String COLUMN_MONTH = "month";
    private static final String COLUMN_DAY = "day";
    /**
     * Total after item discounts and the additional discount, computed once at save time; only the
     * SUM query reads it back.
     */
    private static final String COLUMN_TOTAL_AMOUNT = "total_amount";

    // 已完成订单项表（本地）
    private static final String TABLE_COMPLETED_ORDER_ITEM = "completed_order_item";
    private static final String COLUMN_ITEM_ID = "id"; // 自增 ID
    /**
     * Holds the order's ticket number, not the header's autoincrement id, so items are joined to
     * headers by ticket number.
     */
    private static final String COLUMN_ITEM_TICKET_NO_FK = "ticket_no_fk";
    private static final String COLUMN_ITEM_ARTICLE_ID = "article_id";
    private static final String COLUMN_ITEM_NAME_ES = "name_es";
    private static final String COLUMN_ITEM_NAME_CN = "name_cn";
    private static final String COLUMN_ITEM_PRICE = "price";
    private static final String COLUMN_ITEM_AMOUNT = "amount";
    /**
     * Stored as a fraction of the price: 0.1 takes ten percent off that line in the total formula.
     */
    private static final String COLUMN_ITEM_DISCOUNT = "discount";


    // 创建表的 SQL
    private static final String CREATE_TABLE_COMPLETED_ORDER =
            "CREATE TABLE " + TABLE_COMPLETED_ORDER + " (" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_TICKET_NO + " INTEGER, " +
                    COLUMN_CHECK_OUT + " INTEGER, " +
                    COLUMN_PAID + " TEXT, " +
                    COLUMN_ADDITIONAL_DISCOUNT + " REAL, " +
                    COLUMN_EMPRESA_ID + " INTEGER, " +
                    COLUMN_TIMESTAMP + " INTEGER, " +
                    COLUMN_YEAR + " INTEGER, " +
                    COLUMN_MONTH + " INTEGER, " +
                    COLUMN_DAY + " INTEGER, " +
                    COLUMN_TOTAL_AMOUNT + " REAL" +
                    ");";

    private static final String CREATE_TABLE_COMPLETED_ORDER_ITEM =
            "CREATE TABLE " + TABLE_COMPLETED_ORDER_ITEM + " (" +
                    COLUMN_ITEM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_ITEM_TICKET_NO_FK + " INTEGER, " +
                    COLUMN_ITEM_ARTICLE_ID + " TEXT, " +
                    COLUMN_ITEM_NAME_ES + " TEXT, " +
                    COLUMN_ITEM_NAME_CN + " TEXT, " +
                    COLUMN_ITEM_PRICE + " REAL, " +
                    COLUMN_ITEM_AMOUNT + " INTEGER, " +
                    COLUMN_ITEM_DISCOUNT + " REAL" +
                    ");";
    /**
     * One shared Gson instance serializes the paid list on save and parses it on read.
     */
    private final Gson gson = new Gson();

    public CompletedOrderDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Header table first, then items; neither declares a foreign key, so the order is not
        // forced by a constraint.
        db.execSQL(CREATE_TABLE_COMPLETED_ORDER);
        db.execSQL(CREATE_TABLE_COMPLETED_ORDER_ITEM);
        Log.d(TAG, "数据库 " + DATABASE_NAME + " version " + DATABASE_VERSION + " 创建成功。");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped and rebuilt, so every stored order and item is discarded on a
        // version increase.
        if (oldVersion < newVersion) {
            // 注意：这里简单地删除并重新创建表，在实际生产环境中，你可能需要更复杂的迁移策略
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMPLETED_ORDER_ITEM);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMPLETED_ORDER);
            onCreate(db);
        }
    }

    /**
     * 保存一个已完成的订单到本地数据库（事务性操作）。
     * @param orderRequest 已完成的订单请求对象
     * @return 如果保存成功返回 ticketNo，否则返回 -1。
     */
    public long saveCompletedOrder(SubmitSalesOrderRequest orderRequest) {
        // A null request writes nothing and returns the same -1 that a failed insert returns.
        if (orderRequest == null) {
            Log.e(TAG, "Attempted to save null order.");
            return -1;
        }

        SQLiteDatabase db = this.getWritableDatabase();
        long result = -1;
        // Everything up to setTransactionSuccessful is atomic: if an exception is thrown,
        // endTransaction in the finally block rolls back the header and any items already
        // inserted.
        db.beginTransaction();
        try {
            // 计算总金额
            double totalAmount = 0.0;
            if (orderRequest.getItems() != null) {
                for (SubmitSalesOrderRequest.SalesOrderItem item : orderRequest.getItems()) {
                    // Each line contributes price × amount × (1 − discount), e.g. price 10, amount
                    // 3, discount 0.1 gives 27; a second line of 5 × 2 with no discount brings the
                    // sum to 37.
                    totalAmount += item.getPrice() * item.getAmount() * (1.0 - item.getDiscount());
                }
            }
            // The additional discount is applied once to the summed lines, so 37 with 0.1 becomes
            // 33.3; a null item list leaves the total at 0.
            totalAmount *= (1.0 - orderRequest.getAdditionalDiscount());

            long timestamp = System.currentTimeMillis();
            // Calendar.getInstance uses the device's default time zone, so the stored day is the
            // local date at the moment of saving.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so adding 1 stores March as 3, matching the month
            // numbers the query methods receive.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            ContentValues orderValues = new ContentValues();
            orderValues.put(COLUMN_TICKET_NO, orderRequest.getTicketNo());
            // SQLite has no boolean column type, so the flag is stored as 1 or 0 and read back by
            // comparing with 1.
            orderValues.put(COLUMN_CHECK_OUT, orderRequest.isCheckOut() ? 1 : 0);
            orderValues.put(COLUMN_PAID, gson.toJson(orderRequest.getPaid()));
            orderValues.put(COLUMN_ADDITIONAL_DISCOUNT, orderRequest.getAdditionalDiscount());
            orderValues.put(COLUMN_EMPRESA_ID, orderRequest.getEmpresaId());
            orderValues.put(COLUMN_TIMESTAMP, timestamp);
            orderValues.put(COLUMN_YEAR, year);
            orderValues.put(COLUMN_MONTH, month);
            orderValues.put(COLUMN_DAY, day);
            orderValues.put(COLUMN_TOTAL_AMOUNT, totalAmount);

            // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, which is
            // why the item loop and the result both check orderId.
            long orderId = db.insert(TABLE_COMPLETED_ORDER, null, orderValues);

            // result becomes the ticket number whenever the header insert succeeded, with or
            // without items, since the transaction below commits it. Otherwise -1 is returned.
            if (orderId != -1 && orderRequest.getItems() != null) {
                for (SubmitSalesOrderRequest.SalesOrderItem item : orderRequest.getItems()) {
                    ContentValues itemValues = new ContentValues();
                    itemValues.put(COLUMN_ITEM_TICKET_NO_FK, orderRequest.getTicketNo());
                    itemValues.put(COLUMN_ITEM_ARTICLE_ID, item.getArticleId());
                    itemValues.put(COLUMN_ITEM_NAME_ES, item.getNameES());
                    itemValues.put(COLUMN_ITEM_NAME_CN, item.getNameCN());
                    itemValues.put(COLUMN_ITEM_PRICE, item.getPrice());
                    itemValues.put(COLUMN_ITEM_AMOUNT, item.getAmount());
                    itemValues.put(COLUMN_ITEM_DISCOUNT, item.getDiscount());
                    // The return value of each item insert is not checked, so the loop always
                    // continues to the next item.
                    db.insert(TABLE_COMPLETED_ORDER_ITEM, null, itemValues);
                }
            }
            if (orderId != -1) {
                result = orderRequest.getTicketNo();
            }

            db.setTransactionSuccessful();
            // This log line runs even when the header insert returned -1, because the check on
            // orderId does not guard it.
            Log.d(TAG, "已完成订单保存成功，ticketNo: " + orderRequest.getTicketNo());

        } catch (Exception e) {
            Log.e(TAG, "保存已完成订单失败: " + e.getMessage(), e);
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * 根据日期查询已完成的订单。
     * @param year 年份
     * @param month 月份
     * @param day 日 (如果为0，则表示整个月)
     * @return 匹配的订单列表
     */
    public List<SubmitSalesOrderRequest> getCompletedOrdersByDate(int year, int month, int day) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<SubmitSalesOrderRequest> orders = new ArrayList<>();
        Cursor orderCursor = null;
        
        String selection;
        String[] selectionArgs;

        // Any day of 0 or less switches to a whole-month filter on year and month only; the same
        // rule is repeated in the total and count methods.
        if (day > 0) {
            selection = COLUMN_YEAR + " = ? AND " + COLUMN_MONTH + " = ? AND " + COLUMN_DAY + " = ?";
            selectionArgs = new String[]{String.valueOf(year), String.valueOf(month), String.valueOf(day)};
        } else {
            selection = COLUMN_YEAR + " = ? AND " + COLUMN_MONTH + " = ?";
            selectionArgs = new String[]{String.valueOf(year), String.valueOf(month)};
        }
        
        try {
            // 1. 查询订单头信息
            orderCursor = db.query(TABLE_COMPLETED_ORDER, null, selection, selectionArgs, null, null, COLUMN_TIMESTAMP + " DESC");

            if (orderCursor != null && orderCursor.moveToFirst()) {
                do {
                    // getColumnIndexOrThrow throws IllegalArgumentException for a missing column,
                    // which the outer catch logs before returning whatever orders were built so
                    // far.
                    long ticketNo = orderCursor.getLong(orderCursor.getColumnIndexOrThrow(COLUMN_TICKET_NO));
                    boolean checkOut = orderCursor.getInt(orderCursor.getColumnIndexOrThrow(COLUMN_CHECK_OUT)) == 1;
                    String paidJson = orderCursor.getString(orderCursor.getColumnIndexOrThrow(COLUMN_PAID));
                    double additionalDiscount = orderCursor.getDouble(orderCursor.getColumnIndexOrThrow(COLUMN_ADDITIONAL_DISCOUNT));
                    long empresaId = orderCursor.getLong(orderCursor.getColumnIndexOrThrow(COLUMN_EMPRESA_ID));
                    
                    // With only List.class as the target, Gson builds the elements from its
                    // default types instead of the original payment class.
                    List paid = gson.fromJson(paidJson, List.class);
                    
                    // 2. Query for associated items
                    List<SubmitSalesOrderRequest.SalesOrderItem> items = new ArrayList<>();
                    Cursor itemCursor = null;
                    try {
                        // A separate item query runs for every header row, so reading N orders
                        // issues N + 1 queries.
                        itemCursor = db.query(TABLE_COMPLETED_ORDER_ITEM,
                                              null,
                                              COLUMN_ITEM_TICKET_NO_FK + " = ?",
                                              new String[]{String.valueOf(ticketNo)},
                                              null, null, null);
                        if (itemCursor != null && itemCursor.moveToFirst()) {
                            do {
                                String articleId = itemCursor.getString(itemCursor.getColumnIndexOrThrow(COLUMN_ITEM_ARTICLE_ID));
                                String nameEs = itemCursor.getString(itemCursor.getColumnIndexOrThrow(COLUMN_ITEM_NAME_ES));
                                String nameCn = itemCursor.getString(itemCursor.getColumnIndexOrThrow(COLUMN_ITEM_NAME_CN));
                                double price = itemCursor.getDouble(itemCursor.getColumnIndexOrThrow(COLUMN_ITEM_PRICE));
                                int amount = itemCursor.getInt(itemCursor.getColumnIndexOrThrow(COLUMN_ITEM_AMOUNT));
                                double discount = itemCursor.getDouble(itemCursor.getColumnIndexOrThrow(COLUMN_ITEM_DISCOUNT));

                                items.add(new SubmitSalesOrderRequest.SalesOrderItem(articleId, nameEs, nameCn, price, amount, discount));
                            } while (itemCursor.moveToNext());
                        }
                    } finally {
                        if (itemCursor != null) {
                            itemCursor.close();
                        }
                    }

                    // 3. 使用头信息和项目列表构建订单并添加到结果列表
                    SubmitSalesOrderRequest order = new SubmitSalesOrderRequest(ticketNo, items, checkOut, paid, additionalDiscount, empresaId);
                    orders.add(order);

                } while (orderCursor.moveToNext());
            }
        } catch (Exception e) {
            // On failure, the caller still receives a list, possibly partial or empty, rather than
            // null or an exception.
            Log.e(TAG, "查询已完成订单失败: " + e.getMessage(), e);
        } finally {
            if (orderCursor != null) {
                orderCursor.close();
            }
        }
        return orders;
    }
    
    /**
     * 根据日期计算总金额。
     * @param year 年份
     * @param month 月份
     * @param day 日
     * @return 总金额
     */
    public double getTotalAmountByDate(int year, int month, int day) {
        SQLiteDatabase db = this.getReadableDatabase();
        double totalAmount = 0.0;
        Cursor cursor = null;

        String selection;
        String[] selectionArgs;

        if (day > 0) {
            selection = COLUMN_YEAR + " = ? AND " + COLUMN_MONTH + " = ? AND " + COLUMN_DAY + " = ?";
            selectionArgs = new String[]{String.valueOf(year), String.valueOf(month), String.valueOf(day)};
        } else {
            selection = COLUMN_YEAR + " = ? AND " + COLUMN_MONTH + " = ?";
            selectionArgs = new String[]{String.valueOf(year), String.valueOf(month)};
        }

        try {
            String sql = "SELECT SUM(" + COLUMN_TOTAL_AMOUNT + ") FROM " + TABLE_COMPLETED_ORDER + " WHERE " + selection;
            cursor = db.rawQuery(sql, selectionArgs);
            // SUM over zero matching rows yields one NULL row, so the isNull check keeps the
            // result at 0.0 for days or months with no orders.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                // Adds the totals stored at save time; it does not recompute them from the item
                // rows.
                totalAmount = cursor.getDouble(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "计算总金额失败: " + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return totalAmount;
    }


    /**
     * 根据日期计算订单数量。
     * @param year 年份
     * @param month 月份
     * @param day 日
     * @return 订单数量
     */
    public int getOrderCountByDate(int year, int month, int day) {
        SQLiteDatabase db = this.getReadableDatabase();
        int count = 0;
        Cursor cursor = null;

        String selection;
        String[] selectionArgs;

        if (day > 0) {
            selection = COLUMN_YEAR + " = ? AND " + COLUMN_MONTH + " = ? AND " + COLUMN_DAY + " = ?";
            selectionArgs = new String[]{String.valueOf(year), String.valueOf(month), String.valueOf(day)};
        } else {
            selection = COLUMN_YEAR + " = ? AND " + COLUMN_MONTH + " = ?";
            selectionArgs = new String[]{String.valueOf(year), String.valueOf(month)};
        }

        try {
            // COUNT(*) always returns exactly one row, 0 when nothing matches, so moveToFirst
            // succeeds whenever the query itself does.
            String sql = "SELECT COUNT(*) FROM " + TABLE_COMPLETED_ORDER + " WHERE " + selection;
            cursor = db.rawQuery(sql, selectionArgs);
            if (cursor != null && cursor.moveToFirst()) {
                // An exception leaves the count at 0, the same value as a date with no orders.
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "计算订单数量失败: " + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 清空所有已完成的订单和订单项数据。
     */
    public void clearAllCompletedOrders() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // Items and headers are deleted in one transaction, so if either delete throws,
            // endTransaction rolls back both and the tables remain untouched.
            db.delete(TABLE_COMPLETED_ORDER_ITEM, null, null);
            db.delete(TABLE_COMPLETED_ORDER, null, null);
            db.setTransactionSuccessful();
            Log.d(TAG, "已清空所有已完成订单数据");
        } catch (Exception e) {
            Log.e(TAG, "清空已完成订单数据失败: " + e.getMessage(), e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 根据订单号（ticketNo）查询已完成的订单。
     * @param ticketNo 订单号
     * @return 匹配的订单，如果未找到则返回 null
     */
    public SubmitSalesOrderRequest getOrderByTicketNo(long ticketNo) {
        SQLiteDatabase db = this.getReadableDatabase();
        SubmitSalesOrderRequest order = null;
        Cursor orderCursor = null;

        try {
            // 1. 查询订单头信息
            String selection = COLUMN_TICKET_NO + " = ?";
            String[] selectionArgs = {String.valueOf(ticketNo)};
            // No sort order is given, and only the first matching header row is read below, so any
            // later headers with the same ticket number are ignored.
            orderCursor = db.query(TABLE_COMPLETED_ORDER, null, selection, selectionArgs, null, null, null);

            if (orderCursor != null && orderCursor.moveToFirst()) {
                boolean checkOut = orderCursor.getInt(orderCursor.getColumnIndexOrThrow(COLUMN_CHECK_OUT)) == 1;
                String paidJson = orderCursor.getString(orderCursor.getColumnIndexOrThrow(COLUMN_PAID));
                double additionalDiscount = orderCursor.getDouble(orderCursor.getColumnIndexOrThrow(COLUMN_ADDITIONAL_DISCOUNT));
                long empresaId = orderCursor.getLong(orderCursor.getColumnIndexOrThrow(COLUMN_EMPRESA_ID));
                // 读取时间戳列（值未使用）
                orderCursor.getLong(orderCursor.getColumnIndexOrThrow(COLUMN_TIMESTAMP));

                // Same deserialization as in the date query: elements come back as Gson's default
                // types, not the original class.
                List paid = gson.fromJson(paidJson, List.class);

                // 2. 查询关联的订单项目信息
                List<SubmitSalesOrderRequest.SalesOrderItem> items = new ArrayList<>();
                Cursor itemCursor = null;
                try {
                    String itemSelection = COLUMN_ITEM_TICKET_NO_FK + " = ?";
                    String[] itemSelectionArgs = {String.valueOf(ticketNo)};
                    // Fetches every item whose stored ticket number equals the argument.
                    itemCursor = db.query(TABLE_COMPLETED_ORDER_ITEM, null, itemSelection, itemSelectionArgs, null, null, null);
                    if (itemCursor != null && itemCursor.moveToFirst()) {
                        do {
                            String articleId = itemCursor.getString(itemCursor.getColumnIndexOrThrow(COLUMN_ITEM_ARTICLE_ID));
                            String nameEs = itemCursor.getString(itemCursor.getColumnIndexOrThrow(COLUMN_ITEM_NAME_ES));
                            String nameCn = itemCursor.getString(itemCursor.getColumnIndexOrThrow(COLUMN_ITEM_NAME_CN));
                            double price = itemCursor.getDouble(itemCursor.getColumnIndexOrThrow(COLUMN_ITEM_PRICE));
                            int amount = itemCursor.getInt(itemCursor.getColumnIndexOrThrow(COLUMN_ITEM_AMOUNT));
                            double discount = itemCursor.getDouble(itemCursor.getColumnIndexOrThrow(COLUMN_ITEM_DISCOUNT));

                            items.add(new SubmitSalesOrderRequest.SalesOrderItem(articleId, nameEs, nameCn, price, amount, discount));
                        } while (itemCursor.moveToNext());
                    }
                } finally {
                    if (itemCursor != null) {
                        itemCursor.close();
                    }
                }
                
                // 3. 使用头信息和项目列表构建订单
                order = new SubmitSalesOrderRequest(ticketNo, items, checkOut, paid, additionalDiscount, empresaId);
            }
        } catch (Exception e) {
            Log.e(TAG, "根据订单号查询订单失败: " + e.getMessage(), e);
        } finally {
            if (orderCursor != null) {
                orderCursor.close();
            }
        }
        return order;
    }

}
