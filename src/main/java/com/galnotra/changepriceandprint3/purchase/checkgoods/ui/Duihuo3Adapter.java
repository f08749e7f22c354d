package com.galnotra.changepriceandprint3.purchase.checkgoods.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnotra.changepriceandprint3.R;
import com.galnotra.changepriceandprint3.purchase.checkgoods.data.GetDuihuo3Success;

import java.math.BigDecimal;
import java.util.List;

/**
 * Rows of an order's lines: name, article id, ordered (单据), received (对货) and their difference (差数), the
 * received count being 0 while Comentario is empty.
 */
public class Duihuo3Adapter extends BaseAdapter {
    private final Context context;
    private final List<GetDuihuo3Success.DataBean> list;

    public Duihuo3Adapter(Context context, List<GetDuihuo3Success.DataBean> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_duihuo3, parent, false);
        }
        GetDuihuo3Success.DataBean line = list.get(position);
        BigDecimal received = TextUtils.isEmpty(line.getComentario()) ? BigDecimal.ZERO : new BigDecimal(line.getComentario());
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(line.getNombreES());
        ((TextView) convertView.findViewById(R.id.tv_bm)).setText(line.getArticuloID());
        ((TextView) convertView.findViewById(R.id.tv_sl)).setText("单据:" + line.getCantidad().stripTrailingZeros().toPlainString());
        ((TextView) convertView.findViewById(R.id.tv_sh)).setText("对货:" + received.stripTrailingZeros().toPlainString());
        ((TextView) convertView.findViewById(R.id.tv_cs)).setText("差数:" + received.subtract(line.getCantidad()).stripTrailingZeros().toPlainString());
        return convertView;
    }
}
