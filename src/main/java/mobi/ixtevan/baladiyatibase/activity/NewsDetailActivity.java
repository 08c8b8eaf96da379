/*
 * Shows one news item: its title, its HTML description in a WebView, a pager of media banners, a
 * share action and PDF attachment downloads. The item comes from the "newsItem" extra or, when
 * that is absent, is fetched by the news_id and municipality_id extras; both paths end in
 * bindNews. On API 23 and later, sharing and downloading first ask for external storage write
 * permission, and onRequestPermissionsResult resumes each by its request code. Downloads go
 * through DownloadManager, and downloadId links the enqueued request to the completion broadcast,
 * whose receiver is registered in initData and unregistered in onDestroy.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.adapter.MediaPagerAdapter;
import mobi.ixtevan.baladiyatibase.adapter.PdfListAdapter;
import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyatibase.model.Media;
import mobi.ixtevan.baladiyatibase.model.NewsFile;
import mobi.ixtevan.baladiyatibase.model.NewsItem;
import mobi.ixtevan.baladiyatibase.model.response.NewsDetailResponse;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;
import mobi.ixtevan.baladiyatibase.base.ErrorHandler;
import mobi.ixtevan.baladiyatibase.utils.ActivityRegistry;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.baladiyatibase.utils.PdfPickerListener;
import mobi.ixtevan.baladiyatibase.utils.PdfPickerView;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class NewsDetailActivity extends BaseActivity {
    View backButton;
    RelativeLayout downloadLayout;
    FFTextView newsTitle;
    FFTextView pageTitle;
    FFImageView headerIcon;
    WebView newsDescription;
    NewsItem newsItem;
    String municipalityId;
    ViewPager bannersPager;
    MediaPagerAdapter bannerAdapter;
    CirclePageIndicator bannerIndicator;
    PdfPickerView pdfPicker;
    PdfListAdapter pdfAdapter;

    /**
     * Two distinct codes let onRequestPermissionsResult tell a share request from a download
     * request.
     */
    final int shareRequestCode = 843;
    final int downloadRequestCode = 844;


    /**
     * Replaced by the news_id extra, which reads as 0 when missing.
     */
    int newsId = -1;
    /**
     * Set by downloadSelectedPdf and read again after a download permission grant.
     */
    NewsFile selectedFile = null;

    /**
     * Stays -1 until a download is enqueued; the receiver ignores completions with any other id.
     */
    long downloadId = -1;



    @Override
    public void initDebugTools(Bundle savedInstanceState) {
        super.initDebugTools(savedInstanceState);
        // A non-null item skips the network fetch in initData; the other extras are used only by
        // loadNewsDetails.
        newsItem = (NewsItem) getIntent().getSerializableExtra("newsItem");
        if(getIntent() != null){
            municipalityId = getIntent().getStringExtra("municipality_id");
            newsId = getIntent().getIntExtra("news_id", 0);
        }else {
            // With no intent the municipality falls back to the stored selection.
            municipalityId =  LanguageHelper.PreferenceStore.getSelectedMunicipality(this);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        trackScreen("News Details");
        backButton = findViewById(R.id.back);
        downloadLayout = (RelativeLayout) findViewById(R.id.relativeLayout_download_as_pdf);
        newsTitle = (FFTextView) findViewById(R.id.news_title);
        newsDescription = (WebView) findViewById(R.id.news_description);
        pageTitle = (FFTextView) findViewById(R.id.page_title);
        headerIcon = (FFImageView) findViewById(R.id.icon_header);
        bannersPager = (ViewPager) findViewById(R.id.banners_viewpager);
        headerIcon.setVisibility(View.VISIBLE);
        headerIcon.setImageResource(R.drawable.share);
        bannerIndicator = (CirclePageIndicator) findViewById(R.id.banner_pager_indicator);
        // In right-to-left layouts the page title is aligned to the right.
        if(LanguageHelper.isRtl()) {
            pageTitle.setGravity(Gravity.RIGHT);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Without a passed item the screen stays empty until loadNewsDetails binds the fetched
        // one.
        if(newsItem == null) {
            loadNewsDetails();
        }else {
            bindNews();
        }

        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPdfPicker();
            }
        });


        // Registered on hostContext, and onDestroy unregisters from the same context.
        hostContext.registerReceiver(downloadReceiver, downloadFilter);

    }

    /**
     * The picker is created once and reused, while its adapter is rebuilt from the item's files on
     * each open. Both listener actions detach it from its parent so the next addContentView can
     * attach it again.
     */
    private void showPdfPicker() {
        if(pdfPicker == null){
            pdfPicker = new PdfPickerView(hostContext);
            pdfPicker.setListener(new PdfPickerListener() {
                @Override
                public void onClose() {
                    ((ViewGroup)pdfPicker.getParent()).removeView(pdfPicker);
                }

                @Override
                public void onDownload() {
                    // The download starts before the picker is removed, so the selection is read
                    // while the adapter is still showing.
                    downloadSelectedPdf();
                    ((ViewGroup)pdfPicker.getParent()).removeView(pdfPicker);
                }
            });
        }
        pdfAdapter = new PdfListAdapter(hostContext, getLayoutInflater(), newsItem.getFiles());
        pdfPicker.setListAdapter(pdfAdapter);
        addContentView(pdfPicker, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }


    private void downloadSelectedPdf() {
        // Takes the first file marked as selected.
        for(int i = 0; i < newsItem.getFiles().size(); i++){
            if(newsItem.getFiles().get(i).isSelected()){
                selectedFile = newsItem.getFiles().get(i);
                break;
            }
        }
        if(selectedFile != null){
            // On API 23 and later without the permission, the download continues in
            // onRequestPermissionsResult under downloadRequestCode.
            if(Build.VERSION.SDK_INT >= 23) {
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, downloadRequestCode);
                }else {
                    downloadPdf(selectedFile.getFileUrl(), selectedFile.getFileName());
                }
            } else {
                downloadPdf(selectedFile.getFileUrl(), selectedFile.getFileName());
            }
        }else {
            Toast.makeText(hostContext, R.string.error_no_pdf_selected, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves to the app's external files Downloads directory with ".pdf" appended; for example,
     * "budget" becomes budget.pdf there. A notification appears when it completes.
     */
    private void downloadPdf(String url, String fileName) {
        DownloadManager dm = (DownloadManager) hostContext.getSystemService(Context.DOWNLOAD_SERVICE);

        Uri downloadUri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        request.setTitle(getResources().getString(R.string.app_name));
        request.setDescription(fileName);

        request.setDestinationInExternalFilesDir(hostContext, Environment.DIRECTORY_DOWNLOADS, fileName+".pdf");

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // A new download overwrites the id, so only the latest download's completion shows a
        // toast.
        downloadId = dm.enqueue(request);
    }

    /**
     * This is the same action string as DownloadManager.ACTION_DOWNLOAD_COMPLETE.
     */
    private String downloadAction = "android.intent.action.DOWNLOAD_COMPLETE";
    private IntentFilter downloadFilter = new IntentFilter(downloadAction);
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without an id reads as 0 and does not match a real enqueued id.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            if(id == downloadId){
                DownloadManager dm = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);

                Cursor cursor = dm.query(query);
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    // Any status other than successful, such as failed, shows the error toast.
                    if (DownloadManager.STATUS_SUCCESSFUL != cursor.getInt(columnIndex)) {
                        Toast.makeText(hostContext, getString(R.string.error_downloading_pdf), Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(hostContext, getString(R.string.downloaded_successfully), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };

    private void setBanners(ArrayList<Media> banners) {
        // The banner slot at index 0 is null for news without a banner image.
        if(banners != null)
            banners.removeAll(Collections.singleton((Media) null));
        // The adapter is made once; later calls only swap its items. A null or empty list hides
        // the pager and its indicator.
        if(banners != null && !banners.isEmpty()){
            if(bannerAdapter == null){
                bannerAdapter = new MediaPagerAdapter(this, banners);
                bannersPager.setAdapter(bannerAdapter);
                bannerIndicator.setViewPager(bannersPager);
            }else {
                bannerAdapter.setItems(banners);
            }
        }else {
            bannersPager.setVisibility(View.GONE);
            bannerIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * A failed request or a response with no news item closes the screen through onBackPressed.
     */
    private void loadNewsDetails() {
        ApiRequest request = ApiRequests.getNewsDetails(this, newsId, municipalityId);
        request.setListener(new ErrorHandler(this) {
            @Override
            public void onSuccess(Object response, boolean fromCache) {
                NewsDetailResponse newsDetailResponse = (NewsDetailResponse) response;
                newsItem = newsDetailResponse.getNews();
                if(newsItem == null)
                    onBackPressed();
                else
                    bindNews();
            }

            @Override
            public void onError() {
                onBackPressed();
            }
        });
        request.send();
    }

    private void bindNews() {
        // The header shows no page title on this screen; the item's title goes in newsTitle.
        pageTitle.setText("");
        newsTitle.setText(newsItem.getTitle());
        // The description goes in as it is, so % and # stay text (loadData would read them as URL
        // escapes). The charset is given in the MIME type so non-ASCII text is decoded as UTF-8.
        newsDescription.loadDataWithBaseURL(null, newsItem.getDescription(), "text/html; charset=utf-8", "UTF-8", null);
        // The share permission is asked on click, and the share itself follows in
        // onRequestPermissionsResult when it was asked.
        headerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(NewsDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(NewsDetailActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shareRequestCode);
                } else {
                    // Below API 23, or once the permission is granted, the image is shared when
                    // there is an image URL and a title; otherwise plain text is shared when there
                    // is a title.
                    if(!newsItem.getMainImageUrl().isEmpty() && newsItem.getTitle() != null ){
                        shareImage(hostContext, newsItem.getTitle(), newsItem.getDescription(), newsItem.getMainImageUrl());
                    }else if(newsItem.getTitle() != null){
                        shareText(newsItem.getTitle(), newsItem.getDescription());
                    }
                }

            }
        });

        // Banners are cleaned of null slots and shown, or hidden when none remain.
        setBanners(newsItem.getMediaList());

        // The download row shows only when the item has attachments.
        if(newsItem.getFiles() == null || newsItem.getFiles().isEmpty()){
            downloadLayout.setVisibility(View.GONE);
        }else{
            downloadLayout.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Nothing is shared without a subject; the body text is optional.
     */
    public void shareText(String subject, String text){
        if(subject != null){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            if(text != null)
                intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
        }
    }





    /**
     * Loads the image asynchronously through the ImageLoader singleton; a failed or cancelled load
     * shares nothing.
     */
    public void shareImage(final Context context, final String subject, final String text, final String imageUrl){
        if(imageUrl != null && subject != null) {
            ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View v) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View v, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
                    // Each share writes to the same file, Baladiyati/Baladiyati_Share.jpg on
                    // external storage, replacing the previous image.
                    File file = new File(Environment.getExternalStorageDirectory(), "Baladiyati");
                    file.mkdirs();
                    File shareFile = new File(file.getPath() + File.separator + "Baladiyati_Share.jpg");
                    try {
                        FileOutputStream out = new FileOutputStream(shareFile);
                        // JPEG at quality 100, the highest setting.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();
                    } catch (Exception e) {
                    }

                    // The authority is the package name plus ".provider", so it must match a
                    // FileProvider declared by the app for this file to get a content URI.
                    Uri shareImage = FileProvider.getUriForFile(hostContext, hostContext.getPackageName()+".provider", shareFile);

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    if(text != null)
                        intent.putExtra(Intent.EXTRA_TEXT, text);
                    intent.putExtra(Intent.EXTRA_STREAM, shareImage);
                    intent.setType("image/JPEG");
                    context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share)));
                }

                @Override
                public void onLoadingCancelled(String imageUri, View v) {

                }
            });
        }
    }


    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return R.layout.activity_news_detail;
    }

    /**
     * For a share, a denied or empty result, or an item without an image, falls back to a text
     * share, and a grant shares the image. A download starts only on an explicit grant and uses
     * the selectedFile set by downloadSelectedPdf.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case shareRequestCode:
                // A missing image URL falls back to text even when the permission was granted.
                if(grantResults == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED || newsItem.getMainImageUrl().isEmpty())
                {
                    shareText(newsItem.getTitle(), newsItem.getDescription());
                }else {
                    shareImage(hostContext, newsItem.getTitle(), newsItem.getDescription(), newsItem.getMainImageUrl());
                }
                break;
            case downloadRequestCode:
                if(grantResults != null && grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ){
                    // The file comes from the earlier downloadSelectedPdf call that requested the
                    // permission.
                    downloadPdf(selectedFile.getFileUrl(), selectedFile.getFileName());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initData.
        hostContext.unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    /**
     * When this screen was the task's only activity, the main activity is started in a fresh,
     * cleared task so going back lands there; otherwise the activity just finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isTaskRoot()) {

            Intent i = new Intent(this, ActivityRegistry.mainActivity);
            // The flags are distinct bits, so adding them gives the same value as OR-ing them.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK +
                    Intent.FLAG_ACTIVITY_CLEAR_TOP +
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }else {
            finish();
        }
    }
}
