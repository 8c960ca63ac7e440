/*
 * Builds a tappable list of video titles from the list passed in the intent and plays the tapped
 * entry in the VideoView. The titles are added in the same order as the videos, so a row's
 * position picks the matching map when it is tapped. Every entry must be a Map holding String
 * "title" and "url" values, because each one is cast that way.
 */
package com.zenlator.RamadanTimes;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Lists the videos that Live fetched (the "xml_file_name" extra: one map with "title" and "url"
 * per video) and plays the chosen one.
 */
public class VideoViewActivity extends Activity {
    private ArrayList videos;
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view_activity);

        videos = (ArrayList) getIntent().getSerializableExtra("xml_file_name");
        // Live passes null when the list could not be fetched.
        if (videos == null) {
            // An empty list leaves the screen with no rows instead of failing in the loop below.
            videos = new ArrayList();
        }
        ArrayList<String> titles = new ArrayList<String>();
        for (Object video : videos) {
            titles.add((String) ((Map) video).get("title"));
        }

        videoView = (VideoView) findViewById(R.id.video_view);
        // The controller gives the user play, pause and seek controls over the chosen video.
        videoView.setMediaController(new MediaController(this));

        ListView list = (ListView) findViewById(R.id.video_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = (String) ((Map) videos.get(position)).get("url");
                // Each tap replaces whatever was loaded before and starts the new video.
                videoView.setVideoURI(Uri.parse(url));
                videoView.start();
            }
        });
    }
}
