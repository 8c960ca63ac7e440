package com.zenlator.RamadanTimes;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Home's Taraweeh tab: one row per night, each opening that night's summary page.
 */
public class Tarawee extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One night for each entry of the summaries array.
        int nights = getResources().getStringArray(R.array.summaries).length;
        String[] rows = new String[nights];
        for (int i = 0; i < nights; i++) {
            rows[i] = getString(R.string.taraweeh_night, i + 1);
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Night 1 is row 0 and opens taraweeh_1.html.
        Intent intent = new Intent(this, WebViewActivitySummary.class);
        intent.putExtra("file_name", "taraweeh_" + (position + 1) + ".html");
        startActivity(intent);
    }
}
