/*
 * Shows a river-strategy PDF as a vertical column of page images. onCreate works out the document
 * address from the pdfurl extra and downloads the file into the cache directory with the shared
 * httpUtils. On success it passes the file to showPages, which opens a PdfRenderer kept in
 * mRenderer and adds one sized but empty ImageView per page. showPages also registers listeners
 * that call updatePages, and updatePages fills or clears each view through renderPage. PdfRenderer
 * allows only one open page at a time, so every page is closed before the next is opened, and
 * onDestroy releases the renderer.
 */
package com.zenritro.hezz2.business.riverstrategy;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * 一河一策文档：pdfurl 中 "?url=" 之后是 PDF 的地址，下载后用系统的 PdfRenderer 逐页显示
 */
public class PdfActivity extends BaseActivity {

    /**
     * Child index i always matches PDF page index i, and updatePages relies on this to render the
     * right page into each view.
     */
    private LinearLayout mLlPages;
    /**
     * Set only after a successful download and open, so it stays null if either step fails; this
     * is why onDestroy checks it.
     */
    private PdfRenderer mRenderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        ImageButton back = findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        mLlPages = findViewById(R.id.ll_pages);
        String pdfUrl = getIntent().getStringExtra("pdfurl");
        try {
            // The address may be relative to the viewer's page, e.g. ".../pdf?url=/fm/a.pdf".
            String address = new URL(new URL(pdfUrl), URLDecoder.decode(pdfUrl.substring(pdfUrl.indexOf("?url=") + 5), "UTF-8")).toString();
            // The name is the text after the last slash, for example "a.pdf". It serves both as
            // the title and as the cache file name, so two documents with the same name share one
            // cache path.
            String name = address.substring(address.lastIndexOf('/') + 1);
            ((TextView) findViewById(R.id.tv_title)).setText(name);
            // Both download callbacks hide this dialog, so it does not outlive the request.
            showWaitingDialog(R.string.dialog_load_data);
            httpUtils.download(address, new File(getCacheDir(), name).getPath(), new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    hideWaitingDialog();
                    showPages(responseInfo.result);
                }

                @Override
                public void onFailure(HttpException e, String msg) {
                    hideWaitingDialog();
                    ToastUtils.show(PdfActivity.this, "文档下载失败");
                }
            });
        } catch (IOException e) {
            ToastUtils.show(this, "文档地址有误");
        }
    }

    /** Each page drawn at the screen's width, one under the other. */
    private void showPages(File file) {
        try {
            mRenderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            // Each page gets the full screen width and a height that keeps its aspect ratio, using
            // integer division: a 612x792 page on a 1080-pixel-wide screen gets 1080*792/612 =
            // 1397 pixels.
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < mRenderer.getPageCount(); i++) {
                PdfRenderer.Page page = mRenderer.openPage(i);
                int height = width * page.getHeight() / page.getWidth();
                // The page is closed as soon as its size is read, because the renderer allows only
                // one open page and renderPage opens pages again later.
                page.close();
                ImageView view = new ImageView(this);
                view.setAdjustViewBounds(true);
                // The fixed height lets the column reach its full scroll length before any bitmap
                // exists.
                mLlPages.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            }
            // Only pages on screen hold a bitmap; the others are drawn again when scrolled back into view.
            ViewTreeObserver observer = mLlPages.getViewTreeObserver();
            observer.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    updatePages();
                }
            });
            // Layout passes also trigger updatePages, so the pages visible when the list first
            // appears get drawn before any scrolling.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    updatePages();
                }
            });
        } catch (IOException e) {
            ToastUtils.show(this, "文档无法打开");
        }
    }

    /**
     * Goes through every page view. A view with no visible area on screen drops its drawable. A
     * visible view with no drawable gets page i rendered. A visible view that already shows a page
     * is left alone, so repeated scroll events do not render it again.
     */
    private void updatePages() {
        Rect visible = new Rect();
        for (int i = 0; i < mLlPages.getChildCount(); i++) {
            ImageView view = (ImageView) mLlPages.getChildAt(i);
            if (!view.getGlobalVisibleRect(visible)) {
                view.setImageDrawable(null);
            } else if (view.getDrawable() == null) {
                view.setImageBitmap(renderPage(i));
            }
        }
    }

    /**
     * Opens the page, draws it into a new ARGB_8888 bitmap sized by the same width and height
     * formula as showPages, then closes it, so the result fits the view reserved for it. It must
     * not be called while another page is open.
     */
    private Bitmap renderPage(int index) {
        PdfRenderer.Page page = mRenderer.openPage(index);
        int width = getResources().getDisplayMetrics().widthPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
        // The page is drawn onto whatever the bitmap already holds, so the bitmap is filled white
        // first to give the page an opaque background.
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();
        return bitmap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRenderer != null) {
            mRenderer.close();
        }
    }
}
