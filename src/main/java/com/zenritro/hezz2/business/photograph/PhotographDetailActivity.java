/*
 * Shows one photograph record from the launching Intent: its description, tag, upload date, region
 * and a grid of its images. onCreate closes the screen if the "data" Parcelable is missing, and
 * otherwise initView fills the text fields and attaches ImageAdapter to the grid. The adapter and
 * photoUrlList both follow the order of photograph.getImages(), so a tapped grid position also
 * indexes photoUrlList, which goes with that position to ShowPhotoActivity.
 */
package com.zenritro.hezz2.business.photograph;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.business.common.ShowPhotoActivity;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.entity.Photograph;
import com.zenritro.hezz2.view.ImageGridView;

import java.util.ArrayList;
import java.util.List;

public class PhotographDetailActivity extends BaseActivity {
    private Button btnBack;
    private ImageGridView gvImage;
    private TextView tvDate;
    private TextView tvAddress;
    private TextView tvTag;
    private TextView tvContent;
    private DisplayImageOptions options;
    private Photograph photograph = null;
    /**
     * Accessory names of the images in list order, sent whole to ShowPhotoActivity; it is created
     * as an ArrayList so the cast in the click listener holds.
     */
    private List<String> photoUrlList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView adds content, because the
        // window rejects feature requests made after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        photograph = getIntent().getParcelableExtra("data");
        // With no record there is nothing to show, so a data error toast appears and the activity
        // finishes before any layout is set; the return keeps initView from reading the null
        // field.
        if (photograph == null) {
            Toast.makeText(app.getApplicationContext(), R.string.data_error, Toast.LENGTH_LONG).show();
            finishActivity();
            return;
        }
        setContentView(R.layout.activity_photograph_detail);
        initView();
    }

    private void initView() {
        photoUrlList = new ArrayList();
        // Names are stored as returned, without a host prefix; an empty image list leaves
        // photoUrlList empty and the grid with no cells.
        if(photograph.getImages().size()>0){
            for (PhotoInfo info : photograph.getImages()) {
                photoUrlList.add(info.getAccessoryname());
            }
        }
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        tvContent = (TextView) findViewById(R.id.showcontent);
        tvTag = (TextView) findViewById(R.id.tv_showtag);
        tvDate = (TextView) findViewById(R.id.showdate);
        tvAddress = (TextView) findViewById(R.id.showplace);
        gvImage = (ImageGridView) findViewById(R.id.grid);
        // Description and tag are hidden when null or empty so no blank row takes space; the date
        // is set as is, and the address keeps its layout text unless a region name exists.
        if (photograph.getDescription()!=null&&!"".equals(photograph.getDescription())) {
            tvContent.setText(photograph.getDescription());
        } else {
            tvContent.setVisibility(View.GONE);
        }
        if (photograph.getTagName()!=null&&!"".equals(photograph.getTagName())) {
            tvTag.setText(photograph.getTagName());
        } else {
            tvTag.setVisibility(View.GONE);
        }
        tvDate.setText(photograph.getUploadDate());
        if (!TextUtils.isEmpty(photograph.getRegionName())) {
            tvAddress.setText(getResources().getString(R.string.photograph_upload_address, photograph.getRegionName()));
        }
        gvImage.setAdapter(new ImageAdapter());
        // A ColorDrawable of color 0 is fully transparent, so a tapped cell draws no selection
        // highlight.
        gvImage.setSelector(new ColorDrawable(0));
        gvImage.setOnItemClickListener(onItemClick);
    }

    /**
     * "__flag__" carries the tapped index and "data" the whole name list, so the viewer can open
     * at that photo and page through the rest.
     */
    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(PhotographDetailActivity.this, ShowPhotoActivity.class);
            intent.putExtra("__flag__", position);
            intent.putStringArrayListExtra("data",(ArrayList<String>) photoUrlList);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        }
    };

    /**
     * Caches a cell's child views so they are looked up once per inflated cell and reused when the
     * cell is recycled.
     */
    static class ViewHolder {
        ImageView imageView;
        ProgressBar progressBar;
    }

    public class ImageAdapter extends BaseAdapter {
        private List<PhotoInfo> photoInfoList;
        private LayoutInflater inflater;

        ImageAdapter() {
            // Reads the enclosing activity's photograph, so the adapter may only be built after
            // onCreate has confirmed the record is non-null.
            photoInfoList = photograph.getImages();
            inflater = LayoutInflater.from(PhotographDetailActivity.this);
        }

        @Override
        public int getCount() {
            return photoInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return photoInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A null convertView means no recycled cell is available, so one is inflated and its
            // holder stored as the tag; otherwise the holder comes back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_grid_image, parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PhotoInfo photoInfo = photoInfoList.get(position);
            // The image address is the configured host followed by the stored accessory name.
            String imageUrl = Config.HOST_URL_IMAGE3 + photoInfo.getAccessoryname();
            // The holder is final because these callbacks capture it; the bar is reset and shown
            // when loading starts and hidden on both success and failure.
            ImageLoader.getInstance().displayImage(imageUrl, holder.imageView, options,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            holder.progressBar.setProgress(0);
                            holder.progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {
                            // Turns the bytes received into a percentage, for example 512 of 2048
                            // gives Math.round(25.0) = 25.
                            holder.progressBar.setProgress(Math.round(100.0f * current / total));
                        }
                    });
            return convertView;
        }
    }
}
