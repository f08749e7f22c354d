package com.galnotra.changepriceandprint3.purchase.checkgoods.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnotra.changepriceandprint3.R;
import com.galnotra.changepriceandprint3.purchase.checkgoods.data.GetDuihuoSuccess;

import java.math.RoundingMode;
import java.util.List;

/**
 * Rows of the supplier-order list: order number, supplier, total and state (已审 / 未审).
 */
public class DuihuoAdapter extends BaseAdapter {
    private final Context context;
    private final List<GetDuihuoSuccess.DataBean> list;

    public DuihuoAdapter(Context context, List<GetDuihuoSuccess.DataBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_duihuo, parent, false);
        }
        GetDuihuoSuccess.DataBean order = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_orderno)).setText(order.getDocumentoNo() + "  " + order.getFecha());
        ((TextView) convertView.findViewById(R.id.tv_supplier)).setText(order.getProNombreES());
        ((TextView) convertView.findViewById(R.id.tv_zj)).setText("总价:" + order.getTotal().setScale(2, RoundingMode.HALF_UP));
        ((TextView) convertView.findViewById(R.id.tv_zt)).setText("1".equals(order.getBloqueado()) ? "已审" : "未审");
        return convertView;
    }
}
