package com.galnotra.changepriceandprint3.query.newcloudquery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.galnotra.changepriceandprint3.R;
import com.galnotra.common.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cloud endpoint of NewCloudQueryActivity: a list of the saved base URLs, one of them chosen, and a field
 * to add one. The choice is kept here ("savedata-b3": new_cloud_api_url, the list in new_cloud_api_urls,
 * one a line), so that getCurrentDomain gives it on the next start.
 */
public class CloudEndpointDialog {
    private static final String KEY_CURRENT = "new_cloud_api_url";
    private static final String KEY_LIST = "new_cloud_api_urls";
    private static final String DEFAULT_DOMAIN = "http://203.0.113.2:5000";

    /** Told the base URL chosen. */
    public interface Callback {
        void onDomainSelected(String apiUrl);
    }

    /** The chosen base URL, without a trailing "/". */
    public static String getCurrentDomain(Context context) {
        return prefs(context).getString(KEY_CURRENT, DEFAULT_DOMAIN);
    }

    public static void show(Context context, Callback callback) {
        String current = getCurrentDomain(context);
        List<String> domains = new ArrayList<>(Arrays.asList(prefs(context).getString(KEY_LIST, current).split("\n")));
        if (!domains.contains(current)) {
            domains.add(0, current);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_domain_selector, null);
        ListView list = view.findViewById(R.id.list_domain);
        EditText etNewDomain = view.findViewById(R.id.et_new_domain);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, domains));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setItemChecked(domains.indexOf(current), true);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("云端地址")
                .setView(view)
                .setNegativeButton("取消", null)
                .show();
        list.setOnItemClickListener((parent, row, position, id) -> {
            choose(context, domains, domains.get(position), callback);
            dialog.dismiss();
        });
        view.findViewById(R.id.btn_add_domain).setOnClickListener(v -> {
            String url = etNewDomain.getText().toString().trim().replaceAll("/+$", "");
            if (TextUtils.isEmpty(url)) {
                Toast.makeText(context, "请输入地址", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!domains.contains(url)) {
                domains.add(url);
            }
            choose(context, domains, url, callback);
            dialog.dismiss();
        });
    }

    private static void choose(Context context, List<String> domains, String url, Callback callback) {
        prefs(context).edit().putString(KEY_CURRENT, url).putString(KEY_LIST, TextUtils.join("\n", domains)).apply();
        callback.onDomainSelected(url);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
    }
}
