/*
 * The launcher screen, built in code as a plain ListView of six titles with no layout file. The
 * tapped position picks the action. Positions 0 to 3 index ARCHIVES and start that archive from
 * the interstitial helper's callback; positions 4 and 5 run the two market links.
 */
package com.taltatec.twicelyrics;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the four archives and the two store links. An archive opens through the
 * interstitial; a store link opens in the store.
 */
public class DashboardActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * The order must match the first four titles in entries, because onItemClick uses the list
     * position as an index into this array.
     */
    private static final Class<?>[] ARCHIVES = {Html111430.class, Html112459.class, Html112624.class, Html112625.class};

    private final InterstitialHelperBase interstitial = new PlainInterstitialHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] entries = {
                getString(R.string.Html111430_activity_title),
                getString(R.string.Html112459_activity_title),
                getString(R.string.Html112624_activity_title),
                getString(R.string.Html112625_activity_title),
                getString(R.string.Market285631_title),
                getString(R.string.Market287332_title)
        };
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, entries));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: position 2 starts Html112624, position 4 equals ARCHIVES.length and runs
        // Market285631, and position 5 falls through to Market287332.
        if (position < ARCHIVES.length) {
            // The intent is built now and held final, so the Runnable, which may run later after
            // the ad, can still use it.
            final Intent archive = new Intent(this, ARCHIVES[position]);
            interstitial.showWithCallback(new Runnable() {
                @Override
                public void run() {
                    startActivity(archive);
                }
            });
        } else if (position == ARCHIVES.length) {
            new Market285631().runIntent(this);
        } else {
            new Market287332().runIntent(this);
        }
    }
}
