/*
 * Shows a single-choice list of dialog buttons. Each row carries VIP and quality icons derived
 * from its text, plus a check mark on the selected entry. Selection lives in the buttons' own
 * isDefault flags: the constructor picks the first button already flagged, and a tap clears every
 * flag, flags the tapped button, redraws the rows and notifies listeners. Listeners are held
 * through weak references, so registering one does not keep it alive, and dead entries are pruned
 * on the next notification. An image-download AsyncTask and a static per-URL bitmap map work as in
 * DlgExtButton.
 */
package com.telmerex.imusic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.net.imusic.element.DialogElement;
import com.fenberen.xjiting.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DlgListView extends ListView {

    private DialogElement.Button selectedButton;
    /**
     * The caller's own list, held by reference. Taps rewrite isDefault on these same objects, so
     * the caller can read the choice from its own list as well as from getSelectedButton.
     */
    private final List<DialogElement.Button> buttons;
    private DlgListAdapter adapter;

    /**
     * Both add and notify synchronize on this list object itself.
     */
    private List<WeakReference<SelectedItemChangeListener>> listeners = new ArrayList<WeakReference<SelectedItemChangeListener>>();

    public DlgListView(Context context, List<DialogElement.Button> buttons) {
        super(context);
        this.buttons = buttons;
        adapter = new DlgListAdapter();

        // If no button is flagged yet, selectedButton stays null until the user taps a row.
        setSeletedButton(this.buttons);
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Clearing every flag first leaves exactly one flagged after a tap. For example,
                // flags true,false,false with a tap on position 2 become false,false,true.
                for (DialogElement.Button b : DlgListView.this.buttons) {
                    b.isDefault = false;
                }
                selectedButton = DlgListView.this.buttons.get(position);
                selectedButton.isDefault = true;
                // Makes the adapter rebuild the visible rows, which moves the check mark to the
                // newly flagged button.
                adapter.notifyDataSetChanged();
                notifyItemChange(selectedButton);
            }
        });
        this.setDivider(new ColorDrawable(SkinManager.getInstance().getColor(R.color.home_line_color)));
        this.setDividerHeight(1);

        // A transparent selector removes the pressed highlight; the check mark alone shows the
        // choice.
        this.setSelector(R.color.transparent);
    }

    /**
     * Stops at the first flagged button, so when several are flagged the earliest one in the list
     * wins.
     */
    private void setSeletedButton(List<DialogElement.Button> buttons) {
        for (DialogElement.Button b : buttons) {
            if (b.isDefault) {
                selectedButton = b;
                return;
            }
        }
    }

    public DialogElement.Button getSelectedButton() {
        return selectedButton;
    }

    private static HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();

    class DlgListAdapter extends BaseAdapter {

        /**
         * Ids are not used to tell rows apart; the click handler works from the position alone.
         */
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A position past the end gives null, and getView then returns convertView untouched.
         */
        public DialogElement.Button getItem(int position) {
            return (buttons != null && buttons.size() > position) ? buttons
                    .get(position) : null;
        }

        public int getCount() {
            return buttons == null ? 0 : buttons.size();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            DialogElement.Button button = getItem(position);

            if (button != null) {
                ViewHolder holder;
                // A recycled row with no ViewHolder tag is not reused as is; a fresh row is
                // inflated in its place.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(
                            R.layout.dialog_list_item2, null);
                    holder = initViewHolder(convertView);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                    if (holder == null) {
                        convertView = LayoutInflater.from(getContext())
                                .inflate(R.layout.dialog_list_item2, null);
                        holder = initViewHolder(convertView);
                    }
                }
                holder.iconView.setVisibility(View.GONE);
                String name = button.text;
                // The marker text is stripped from the displayed title here. Every branch of the
                // quality check below sets vipView again, so the badge's final state depends only
                // on the quality words. For example, a text containing both "VIP免费" and "高品" ends
                // with the HQ icon shown and the VIP badge hidden.
                if(name.contains("VIP免费")){
                    name = name.replace("VIP免费", "");
                    holder.vipView.setVisibility(View.VISIBLE);
                }else{
                    holder.vipView.setVisibility(View.GONE);
                }

                // The checks run in order and only the first match applies. A name containing both
                // "无损" and "高品" therefore gets the lossless icon.
                if(name.contains("无损")){
                    holder.vipView.setVisibility(View.VISIBLE);
                    holder.qualityView.setBackgroundResource(R.drawable.lossless_icon);
                    holder.qualityView.setVisibility(View.VISIBLE);
                }else if(name.contains("超高")){
                    holder.vipView.setVisibility(View.VISIBLE);
                    holder.qualityView.setBackgroundResource(R.drawable.sq_icon);
                    holder.qualityView.setVisibility(View.VISIBLE);
                } else if (name.contains("高品")) {
                    holder.qualityView.setBackgroundResource(R.drawable.hq_icon);
                    holder.qualityView.setVisibility(View.VISIBLE);
                    holder.vipView.setVisibility(View.GONE);
                } else {
                    holder.qualityView.setVisibility(View.GONE);
                    holder.vipView.setVisibility(View.GONE);
                }
                // The title is parsed as HTML, so tags in the button text are rendered and
                // entities are decoded.
                holder.titleView.setText(Html.fromHtml(name));
                if (button.isDefault) {
                    holder.checkView.setVisibility(VISIBLE);
                } else {
                    holder.checkView.setVisibility(GONE);
                }
            }
            return convertView;
        }

        /**
         * Looks up the row's child views once and tags the row with them, so that recycled rows
         * skip findViewById.
         */
        private ViewHolder initViewHolder(View convertView) {
            ViewHolder holder = new ViewHolder();
            holder.iconView = (ImageView) convertView
                    .findViewById(R.id.list_item_icon);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.list_item_str);
            holder.checkView = convertView.findViewById(R.id.list_item_showgou);
            holder.vipView = (ImageView) convertView.findViewById(R.id.list_item_vip);
            holder.qualityView = (ImageView) convertView.findViewById(R.id.list_item_music_quality);

            convertView.setTag(holder);
            return holder;
        }

        class ViewHolder {
            ImageView iconView;
            TextView titleView;
            View checkView;
            ImageView vipView;
            ImageView qualityView;
        }
    }

    /**
     * Same download, decode and cache steps as the inner task in DlgExtButton. On failure it
     * returns null and the image view is left unchanged.
     */
    class LoadImage extends AsyncTask<Void, Void, byte[]> {

        private ImageView imageView;
        private String url;

        public LoadImage(ImageView imageView, String url) {
            this.imageView = imageView;
            this.url = url;
        }

        @Override
        protected byte[] doInBackground(Void... params) {
            byte[] bs = null;
            try {
                /* 通过URL取得HttpURLConnection */
                URL imageUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) imageUrl
                        .openConnection();
                conn.setRequestMethod("GET");
                /* 连接超时 */
                conn.setConnectTimeout(5000);
                /* 取得inputStream，并读取流中的数据 */
                InputStream is = conn.getInputStream();
                bs = this.readInputStream(is);
                /* 关闭InputStream */
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bs;
        }

        @Override
        protected void onPostExecute(byte[] result) {
            if (result != null) {
                try {
                    Bitmap bm = BitmapFactory.decodeByteArray(result, 0, result.length);
                    imageView.setImageBitmap(bm);
                    imageCache.put(url, bm);
                } catch (OutOfMemoryError err) {
                    err.printStackTrace();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }

        /**
         * Accumulates the whole body in memory in 1 KB steps before returning it.
         */
        public byte[] readInputStream(InputStream inStream) throws Exception {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            outStream.close();
            return outStream.toByteArray();
        }

    }

    public interface SelectedItemChangeListener {
        void itemChange(final DialogElement.Button button);
    }

    /**
     * Dead references are collected during the loop and removed afterwards, because removing from
     * the list inside the for-each loop would throw ConcurrentModificationException. Listeners are
     * called while the list lock is held, on the thread that handled the tap.
     */
    private void notifyItemChange(final DialogElement.Button button) {
        synchronized (listeners) {
            List<WeakReference<SelectedItemChangeListener>> invalidRefs = new ArrayList<WeakReference<SelectedItemChangeListener>>();
            for (WeakReference<SelectedItemChangeListener> r : listeners) {
                SelectedItemChangeListener listener = r.get();
                if (listener != null) {
                    listener.itemChange(button);
                } else {
                    invalidRefs.add(r);
                }
            }
            if (invalidRefs.size() > 0) {
                listeners.removeAll(invalidRefs);
            }
        }
    }

    /**
     * Skips the add when the same instance is already held, compared by identity rather than
     * equals. A null listener is stored as an empty reference and is dropped at the next
     * notification.
     */
    public void addSelectedItemChangeListener(SelectedItemChangeListener listener) {
        synchronized (listeners) {
            boolean done = false;
            for (WeakReference<SelectedItemChangeListener> r : listeners) {
                if (r.get() != null && r.get() == listener) {
                    done = true;
                    break;
                }
            }
            if (!done) {
                listeners.add(new WeakReference<SelectedItemChangeListener>(listener));
            }
        }
    }

}
