/*
 * Drives a photo picker grid whose first cell is a camera tile and whose other cells are local
 * images, each with a checkbox for multiple selection. Checked state is kept in checkedStates,
 * keyed by image path, alongside a running selectedCount. That count is capped by maxSelectCount
 * and shown as a count on the activity's btn_done button. Tapping an image only toggles its
 * checkbox. The checkbox listener does all the counting, limit checks and button updates.
 * getSelectedPaths reads the map back for the caller.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.welretor.R;
import com.welretor.bean.ImageItem;
import com.welretor.util.GlideUtil;
import com.welretor.view.MyImageView;
import com.welretor.view.ToastHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 这个是显示图片列表时用的适配器
 */
public class PhotoGridAdapter extends BaseListAdapter {

    protected LayoutInflater inflater;

    private Activity activity;

    private List<ImageItem> images;

    /**
     * Maps each path to its checked flag. Entries stay in the map with false after unchecking.
     * LinkedHashMap keeps the order in which each path was first stored.
     */
    private Map<String, Boolean> checkedStates = new LinkedHashMap<>();

    /**
     * Defaults to 6. setMaxSelectCount changes it, and the new value is used on the next check and
     * in the next label update.
     */
    private int maxSelectCount = 6;

    private int selectedCount = 0;

    private Button doneButton;

    private float density = 0;

    private int itemSize = 0;

    private int baseItemSize = 113;

    public PhotoGridAdapter(Activity activity, List<ImageItem> list, GridView gridView, boolean isShowCamera) {
        super(list);
        images = list;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        // Looked up in the hosting activity's own layout, so that layout must already hold
        // btn_done when the adapter is built.
        doneButton = (Button) activity.findViewById(R.id.btn_done);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        // A density of 2.5 is treated as 3. The cell edge is then 113 times the integer part of
        // the density: 2.0 gives 226 px, 2.5 gives 339 px, and 1.5 truncates to 1 for 113 px.
        if (density == 2.5f) {
            density = 3f;
        }
        itemSize = baseItemSize * (int)density;


        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inSampleSize = 2;
        opt.outHeight = 50;
        opt.outWidth = 50;
    }

    public void setImages(List<ImageItem> list) {
        this.images = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Adds one cell for the camera tile at position 0, so an empty image list still shows one
        // cell.
        return images.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return null;
        } else {
            // Subtracts 1 for the camera cell, like getView.
            return images.get(position - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_show_photo_grid_child_item, parent, false);
            viewHolder = new PhotoViewHolder();
            viewHolder.imageView = (MyImageView) convertView.findViewById(R.id.child_image);
            viewHolder.imageView.setLayoutParams(new FrameLayout.LayoutParams(itemSize, itemSize));
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
            viewHolder.cameraLayout = (RelativeLayout) convertView.findViewById(R.id.camera);
            viewHolder.cameraLayout.setLayoutParams(new FrameLayout.LayoutParams(itemSize, itemSize));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PhotoViewHolder) convertView.getTag();
            // A recycled cell first shows the placeholder, so the previous photo is not seen while
            // Glide loads the new one.
            viewHolder.imageView.setImageResource(R.drawable.no_local_picture);
        }

        if (position > 0) {
            final ImageItem item = images.get(position - 1);
            viewHolder.imageView.setContentDescription(item.imagePath);
            viewHolder.cameraLayout.setVisibility(View.GONE);
            // A final copy of the holder lets the listeners below reach this cell's checkbox.
            final PhotoViewHolder boundHolder = viewHolder;
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        // 如果之前是没有选中的，要判断一下
                        boolean state = checkedStates.containsKey(item.imagePath) ? checkedStates.get(item.imagePath) : false;
                        // At the cap, a new check is undone with setChecked(false) and a toast.
                        // That nested call re-enters this listener with false, adds one and then
                        // removes one. The count ends where it was, and the path is stored as
                        // false.
                        if (selectedCount >= maxSelectCount && !state) {
                            boundHolder.checkBox.setChecked(false);
                            ToastHelper.showToastDefault(activity, String.format(activity.getString(R.string.select_picture_limit_tip), maxSelectCount));
                            return;
                        }
                    }
                    // Counts up only when the path was absent or false, so a repeated true changes
                    // nothing. For example, with a maximum of 6 and two photos checked, the label
                    // becomes the confirm text followed by (2/6).
                    if(!checkedStates.containsKey(item.imagePath) || !checkedStates.get(item.imagePath)){
                        playScaleAnimation(boundHolder.checkBox);
                        selectedCount++;
                        doneButton.setText(activity.getString(R.string.confirm) + "(" + selectedCount + "/" + maxSelectCount + ")");
                        doneButton.setTextColor(Color.parseColor("#FFFFFF"));
                        if (selectedCount == 1) {
                            doneButton.setBackgroundResource(R.drawable.btn_blue_radius_selector);
                        }
                    }
                    // Unchecking counts down. If the path was not true, the block above has just
                    // added one, so the net change is zero. At zero the label returns to the plain
                    // confirm text in black.
                    if(!b){
                        selectedCount--;
                        if(selectedCount == 0){
                            doneButton.setText(R.string.confirm);
                            doneButton.setTextColor(Color.parseColor("#000000"));
                            doneButton.setBackgroundResource(R.drawable.btn_blue_radius_selector);
                        }else {
                            doneButton.setText(activity.getString(R.string.confirm) + "(" + selectedCount + "/" + maxSelectCount + ")");
                        }
                    }
                    // Stored last, so both blocks above compare against the state from before this
                    // change.
                    checkedStates.put(item.imagePath, b);
                }
            });
            // The checkbox is set after the new listener is attached, so that listener sees the
            // change. Restoring a stored state this way leaves the count unchanged: true onto true
            // adds nothing, and false from absent adds and removes one.
            boolean state = checkedStates.containsKey(item.imagePath) ? checkedStates.get(item.imagePath) : false;
            viewHolder.checkBox.setChecked(state);
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles from the stored state rather than from the checkbox, and leaves
                    // counting and the limit check to the checkbox listener.
                    if (checkedStates.containsKey(item.imagePath) && checkedStates.get(item.imagePath)) {
                        boundHolder.checkBox.setChecked(false);
                    } else {
                        boundHolder.checkBox.setChecked(true);
                    }
                }
            });
            GlideUtil.loadImage(activity, "file://" + item.imagePath, viewHolder.imageView);
        }else{
            // Position 0 shows the camera tile, and no photo is loaded for it.
            viewHolder.cameraLayout.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    /**
     * Scales the view from half size up to 1.3 and back to normal size in 150 ms, on both axes
     * together.
     */
    private void playScaleAnimation(View view){
        float[] scales = new float[]{0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f,
                1.1f, 1.0f};
        com.nineoldandroids.animation.AnimatorSet animationSet = new com.nineoldandroids.animation.AnimatorSet();
        animationSet.playTogether(com.nineoldandroids.animation.ObjectAnimator.ofFloat(view, "scaleX", scales),
                com.nineoldandroids.animation.ObjectAnimator.ofFloat(view, "scaleY", scales));
        animationSet.setDuration(150L);
        animationSet.start();
    }
    public static class PhotoViewHolder{
        public MyImageView imageView;
        public CheckBox checkBox;
        public RelativeLayout cameraLayout;
    }
    /**
     * Returns only the paths whose stored flag is true, in map order. Returns an empty list when
     * nothing is checked.
     */
    public List<String> getSelectedPaths() {
        List<String> result = new ArrayList<>();
        Iterator iter = checkedStates.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            if((boolean)entry.getValue()){
                result.add((String) entry.getKey());
            }
        }
        return result;
    }

    /**
     * Android's Observable throws on a null observer, so a null observer is ignored here instead
     * of being passed to BaseAdapter.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
