/*
 * Shows a scrolling list of network images through ImageCacheManager. onCreate fills imageUrls
 * before it attaches the ListAdapter, because the adapter reads that list for its count and items.
 * For each row the adapter builds a new layout that holds a NetworkImageView with a default icon,
 * then passes the view and its URL to ImageCacheManager.
 */
package com.telmerex.imusic.imagecache;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends Activity {

    /**
     * Fixed list of image addresses; several entries repeat, so one URL can be requested by more
     * than one row.
     */
    List<String> imageUrls;
    ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the adapter is set, since getCount and getView read imageUrls.
        loadImageUrls();

        listView = new ListView(this);
        listView.setAdapter(new ListAdapter());
        setContentView(listView);
    }

    private void loadImageUrls() {
        imageUrls = new ArrayList<String>();
        imageUrls.add("http://avatar.example/avatar/default/default_large.jpg");
        imageUrls.add("http://dl.music.example/playlist/user/20141017/9f983109-69fe-4ea3-8466-a6c77be66fee.png");
        imageUrls.add("http://dl.music.example/playlist/user/20141017/9f983109-69fe-4ea3-8466-a6c77be66fee_80_80.png");
        imageUrls.add("http://dl.music.example/playlist/user/20141017/9f983109-69fe-4ea3-8466-a6c77be66fee_256_256.png");
        imageUrls.add("http://dl.music.example/playlist/user/20141017/9f983109-69fe-4ea3-8466-a6c77be66fee.png");
        imageUrls.add("http://preview.cloud.example/image/imageAction?param=42C46A86F3AE0BB811540BFFAFC99B9BC0AC1E1259BF52963FAE10555F8427B601537AE79A8FEC5AD120A8686C8A92B817652E65DEFED108E22EA67DA66C8D2379D1C462205130A5337071BA0C92CC1BABBE3B3DB3109FA547B0AB5D3CB06C911615747A");
        imageUrls.add("http://dl.music.example/playlist/user/20140708/60faef4b-4ab0-469b-b3be-84af0fb09dcd.png");
        imageUrls.add("http://dl.music.example/playlist/user/20140708/60faef4b-4ab0-469b-b3be-84af0fb09dcd_80_80.png");
        imageUrls.add("http://dl.music.example/playlist/user/20140708/60faef4b-4ab0-469b-b3be-84af0fb09dcd_256_256.png");
        imageUrls.add("http://dl.music.example/playlist/user/20140708/60faef4b-4ab0-469b-b3be-84af0fb09dcd.png");
        imageUrls.add("http://dl.music.example/playlist/user/20140507/da698e13-ae06-4895-b57f-ed0636d237d1.png");
        imageUrls.add("http://dl.music.example/playlist/user/20140507/da698e13-ae06-4895-b57f-ed0636d237d1_80_80.png");
        imageUrls.add("http://dl.music.example/playlist/user/20140507/da698e13-ae06-4895-b57f-ed0636d237d1_256_256.png");
        imageUrls.add("http://dl.music.example/playlist/user/20140507/da698e13-ae06-4895-b57f-ed0636d237d1.png");
        imageUrls.add("http://dl.music.example/playlist/user/20140507/da698e13-ae06-4895-b57f-ed0636d237d1.png");
        imageUrls.add("http://dl.music.example/playlist/user/20140507/da698e13-ae06-4895-b57f-ed0636d237d1.png");
        imageUrls.add("http://dl.music.example/playlist/user/20140507/da698e13-ae06-4895-b57f-ed0636d237d1.png");
    }

    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return imageUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused, so each call builds a new layout and image view whenever
            // a row comes into view.
            LinearLayout layout = new LinearLayout(TestActivity.this);
            NetworkImageView imageView = new NetworkImageView(TestActivity.this);
            // Each image gets a fixed size of 480 by 100 pixels.
            layout.addView(imageView, new LinearLayout.LayoutParams(480, 100));
            // Set before setImageUrl, so the default icon shows until the network image replaces
            // it.
            imageView.setDefaultImageResId(R.drawable.icon);

            String url = imageUrls.get(position);
            // Hands the view and its URL to the shared ImageCacheManager instance to fill in the
            // image for this row.
            ImageCacheManager.getInstance().setImageUrl(imageView, url);

            return layout;
        }
    }
}
