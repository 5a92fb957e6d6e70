/*
 * Supplies an edition's pages to a ViewPager and builds one view per pager item. In portrait each
 * item shows one Page; in landscape each item pairs two Pages side by side. instantiateItem
 * reloads pages from the Repository when needed. It then renders Html pages in a WebView, Zip
 * pages from an extracted index file, and Image pages through TouchImageViewSubsampling, picking a
 * BIG or THUMB file by download state. Image taps become page-relative fractions that TapHandle
 * matches against link, video, gallery and sound rectangles; unmatched taps toggle the activity's
 * layers. Post-it notes are created, dragged, edited and deleted through createPostIt and
 * AddPostIt, with changes written to the Repository and mirrored into the shared pages list.
 */
package com.maven.mavenflip.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.AudioManager;
import android.net.Uri;
import android.net.http.SslError;
import android.opengl.GLES10;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.maven.mavenflip.GalleryActivity;
import com.maven.mavenflip.GenericWebActivity;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.VideoActivity;
import com.maven.mavenflip.ViewActivity;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Gallery;
import com.maven.mavenflip.model.Link;
import com.maven.mavenflip.model.Page;
import com.maven.mavenflip.model.PostIt;
import com.maven.mavenflip.model.Sound;
import com.maven.mavenflip.model.Video;
import com.maven.mavenflip.util.MavenFlipBaseActivity;
import com.maven.mavenflip.util.TouchImageViewSubsampling;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PagesAdapter extends PagerAdapter {
    private final MavenFlipApp App;
    /**
     * Kept by reference, not copied. Entries are replaced in place when a page is reloaded from
     * the Repository, gets or loses its view, or has its post-its changed.
     */
    private ArrayList<Page> pages;
    private Context ctx;
    private int maxtexturesize;
    private Repository datasource;
    /**
     * Index into pages used by the post-it delete and drag handlers. It starts at 0 and changes
     * only through setPosition, and it indexes pages directly with no landscape pairing applied.
     */
    private int positionAdapter = 0;
    /**
     * Offset between the raw touch point and the dragged note's margins, recorded on ACTION_DOWN
     * so ACTION_MOVE keeps the note under the finger. As fields, these are shared by every note
     * this adapter creates.
     */
    int _xDelta;
    int _yDelta;
    int startX;
    int startY;
    /**
     * Set once from the constructor. It switches getCount, instantiateItem, positionOfID and
     * PageOfPosition between one page per item and two.
     */
    private boolean landscape = false;
    /**
     * The item view the pager last reported as primary. ProgressWebViewClient reads its size to
     * resize popup web views, so it must be set before any such page finishes loading.
     */
    private View mCurrentView;

    /**
     * The is flag selects landscape (two pages per item); datasource is the application's
     * read-only Repository.
     */
    public PagesAdapter(Context c, ArrayList<Page> in, int downloadStatus, boolean is) {
        ctx = c;
        pages = in;
        datasource = ((MavenFlipApp) ctx.getApplicationContext()).getDatasourcereadonly();
        int[] maxTextureSize = new int[1];
        // The GL query writes into a one-element array. The application's stored size is replaced
        // only when the result is positive, so a query that leaves 0 keeps whatever value the
        // application already held.
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        if (maxTextureSize[0] > 0) {
            ((MavenFlipApp) ctx.getApplicationContext()).maxTextureSize = maxTextureSize[0];
            Log.i("MAX resolution:", " " + maxTextureSize[0]);
        }
        maxtexturesize = ((MavenFlipApp) ctx.getApplicationContext()).maxTextureSize;
        landscape = is;
        App = (MavenFlipApp)ctx.getApplicationContext();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Called by the pager with the key object returned by instantiateItem, which is the item's
        // root view itself.
        mCurrentView = (View)object;
    }

    @Override
    public int getCount() {
        // In landscape, item 0 holds only page 0 (on the right), and item k holds pages 2k-1 and
        // 2k, so n pages need n/2 + 1 items. For example, 5 pages give 3 items (0 | 1,2 | 3,4),
        // and 6 pages give 4, the last holding only page 5 on the left.
        if (landscape) {
            return pages.size() / 2 + 1;
        } else {
            return pages.size();
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated root as the key, so identity comparison is enough.
        // The cast expects every inflated layout's root to be a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public int getItemPosition(Object object) {
        int r = POSITION_UNCHANGED;
        // Any exception while reading the tag or the page is printed and leaves the result at
        // POSITION_UNCHANGED, which includes a view with no tag.
        try {
        if (object != null) {
                View temp = (View) object;
                String strTemp = (String) temp.getTag();
                // Views tagged "<dbId> thumb" were built from a thumbnail. Once the Repository
                // reports download state 2 for that page, POSITION_NONE makes the pager rebuild
                // the item with the BIG image. Views tagged "big" are left alone.
                if (strTemp.contains(" thumb")) {
                    strTemp = strTemp.replace(" thumb", "");
                    Page page = datasource.getPage(Integer.valueOf(strTemp));
                    if (page.getDownload() == 2) {
                        r = POSITION_NONE;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }



    @Override
    public Object instantiateItem(ViewGroup parent, int position) {
        // Builds, adds and returns the root view for pager item position.
        View convertView;
        if (landscape) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.view_viewdualpage, parent, false);
            // Default tag. It is overwritten with the thumb marker when either side shows a
            // thumbnail; if both do, the right page's id wins because it is written last.
            convertView.setTag("big");

            Page leftPage = null;
            Page rightPage = null;
            // The left page index is 2*position-1, so it exists only from item 1 on and while
            // inside the list. At item 0 the index is -1 and the left side stays empty.
            if (((position * 2) - 1) > -1 && pages.size() > (position * 2) - 1) {
                leftPage = pages.get(((position * 2) - 1));
                // A page below download state 2, or one not lazy-loaded, is replaced by a fresh
                // copy from the Repository. The cd value from the list entry is copied onto the
                // reloaded copy, and the list slot is updated.
                if (leftPage.getDownload() < 2 || !leftPage.isLazyload()) {
                    String cd = leftPage.getCd();
                    leftPage = datasource.getPage(leftPage.getDbId());
                    leftPage.setCd(cd);
                    pages.set((position * 2) - 1, leftPage);
                }
            }
            // The right page index is 2*position; it is skipped once past the last page, as in the
            // final item of an even-length list.
            if (((position * 2)) <= pages.size() - 1) {
                rightPage = pages.get(((position * 2)));
                if (rightPage.getDownload() < 2 || !rightPage.isLazyload()) {
                    String cd = rightPage.getCd();
                    rightPage = datasource.getPage(rightPage.getDbId());
                    rightPage.setCd(cd);
                    pages.set((position * 2), rightPage);
                }
            }
            // One image view shows both sides: either a combined bitmap or a single page file.
            final TouchImageViewSubsampling imageViewLand = (TouchImageViewSubsampling) convertView.findViewById(R.id.imageView);

           // Each path stays empty unless its side is an Image page. Which paths are empty later
           // decides between combining two files and showing one.
           String pathLand = "";
           String pathLand2= "";
           // When the image view reports a page ready, each of that page's stored post-its is
           // drawn over it, passing -1 so createPostIt uses the saved source coordinates.
           imageViewLand.setImagereadyListener(new TouchImageViewSubsampling.OnImageReadyListener() {
               @Override
               public void onImageReady(Page pg) {
                   if (pg != null && pg.getPostIt() != null) {
                       for (PostIt tPostIt : pg.getPostIt()) {
                           createPostIt(tPostIt, ((RelativeLayout) imageViewLand.getParent()), imageViewLand, -1, -1, pg);
                       }
                   }
               }
           });


            if (leftPage != null) {
                // Inline HTML is loaded with an empty base URL into the left web view. A click on
                // the view toggles the activity's layers.
                if (leftPage.getType().equals("Html")) {
                    String data = leftPage.getHtml();
                    final WebView webview = (WebView) convertView.findViewById(R.id.webViewPair);
                    applyChromeWebView(webview, false);
                    webview.setVisibility(View.VISIBLE);
                    webview.getSettings().setJavaScriptEnabled(true);
                    webview.getSettings().setSupportZoom(true);
                    webview.setClickable(true);
                    webview.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              ((ViewActivity)ctx).toogleLayers();
                          }
                      }

                    );
                    webview.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
                } else if (leftPage.getType().equals("Zip")) {
                    // Looks for index.htm in the page's extracted Zip folder under the app files
                    // directory and falls back to index.html when the .htm file is absent.
                    String path = ctx.getFilesDir() + "/" + leftPage.getCd() + "/" + leftPage.getEd() + "/" + "Zip/" + leftPage.getPageId() + "/index.htm";
                    File filehtm = new File(path);
                    if(!filehtm.exists()){
                        path = ctx.getFilesDir() + "/" + leftPage.getCd() + "/" + leftPage.getEd() + "/" + "Zip/" + leftPage.getPageId() + "/index.html";
                    }
                    final WebView webview = (WebView) convertView.findViewById(R.id.webViewPair);
                    applyChromeWebView(webview, false);
                    webview.setVisibility(View.VISIBLE);
                    webview.getSettings().setJavaScriptEnabled(true);
                    webview.getSettings().setSupportZoom(true);
                    webview.setClickable(true);
                    webview.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              ((ViewActivity)ctx).toogleLayers();
                          }
                      }

                    );
                    webview.loadUrl("file:///" + path);
                } else if (leftPage.getType().equals("Image")) {
                    // Download state 2 selects the BIG file and registers the page on the image
                    // view for tap lookup. Any other state selects the THUMB file and tags the
                    // view so getItemPosition can later trigger a rebuild.
                    pathLand = ctx.getFilesDir() + "/" + leftPage.getCd() + "/" + leftPage.getEd() + "/";
                    if (leftPage.getDownload() == 2) {
                        pathLand = pathLand + leftPage.getPageId() + "BIG";
                        imageViewLand.setPage(leftPage);
                    } else {
                        pathLand = pathLand + leftPage.getPageId() + "THUMB";
                        convertView.setTag(leftPage.getDbId() + " thumb");
                    }
                }
            }

            if (rightPage != null) {
                if (rightPage.getType().equals("Html")) {
                    String data = rightPage.getHtml();
                    // Right-side HTML goes to the second web view; the setup mirrors the left
                    // side.
                    final WebView webview = (WebView) convertView.findViewById(R.id.webViewOdd);
                    applyChromeWebView(webview, false);
                    webview.setVisibility(View.VISIBLE);
                    webview.getSettings().setJavaScriptEnabled(true);
                    webview.getSettings().setSupportZoom(true);
                    webview.setClickable(true);
                    webview.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       ((ViewActivity)ctx).toogleLayers();
                                                   }
                                               }

                    );
                    webview.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
                } else if (rightPage.getType().equals("Zip")) {
                    String path = ctx.getFilesDir() + "/" + rightPage.getCd() + "/" + rightPage.getEd() + "/" + "Zip/" + rightPage.getPageId() + "/index.htm";
                    File filehtm = new File(path);
                    if(!filehtm.exists()){
                        path = ctx.getFilesDir() + "/" + rightPage.getCd() + "/" + rightPage.getEd() + "/" + "Zip/" + rightPage.getPageId() + "/index.html";
                    }
                    final WebView webview = (WebView) convertView.findViewById(R.id.webViewOdd);
                    applyChromeWebView(webview, false);
                    webview.setVisibility(View.VISIBLE);
                    webview.getSettings().setJavaScriptEnabled(true);
                    webview.getSettings().setSupportZoom(true);
                    webview.setClickable(true);
                    webview.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       ((ViewActivity)ctx).toogleLayers();
                                                   }
                                               }

                    );
                    webview.loadUrl("file:///" + path);
                } else if (rightPage.getType().equals("Image")) {
                    pathLand2 = ctx.getFilesDir() + "/" + rightPage.getCd() + "/" + rightPage.getEd() + "/";
                    if (rightPage.getDownload() == 2) {
                        pathLand2 = pathLand2 + rightPage.getPageId() + "BIG";
                        // The right page is registered as the second page of the combined image,
                        // which the click handler consults for taps on the right half.
                        imageViewLand.setPage2(rightPage);
                    } else {
                        pathLand2 = pathLand2 + rightPage.getPageId() + "THUMB";
                        convertView.setTag(rightPage.getDbId() + " thumb");
                    }
                }
            }

            // Runs only when at least one side is an Image page; otherwise the image view is
            // hidden.
            if ((rightPage != null && rightPage.getType().equals("Image")) || (leftPage != null && leftPage.getType().equals("Image"))) {
                // With two image paths, CreatePage merges them on the activity's executorService
                // into a cached "landTemp<position>" file under the right page's cd/ed folder.
                // With one path, that file is shown directly. For example, an Image left page
                // beside an Html right page leaves pathLand2 empty, so only pathLand is shown.
                if (!pathLand.equals("") && !pathLand2.equals("")) {
                    String pathRed = ctx.getFilesDir() + "/" + rightPage.getCd() + "/" + rightPage.getEd() + "/" + "landTemp" +position;
                        new CreatePage(imageViewLand).executeOnExecutor(((ViewActivity) ctx).executorService, pathRed, pathLand, pathLand2);
                } else if (pathLand.equals("")) {
                    imageViewLand.setImageFile(pathLand2);
                } else {
                    imageViewLand.setImageFile(pathLand);
                }
                imageViewLand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (imageViewLand != null) {
                            // The last click is mapped from view to source-image coordinates
                            // before choosing which page was hit.
                            PointF last = imageViewLand.viewToSourceCoord(imageViewLand.getLastClick());
                            Page pageClicked = null;
                            // A click right of the source image's midpoint belongs to the right
                            // page, and x is shifted by half the width so it is measured from that
                            // page's left edge. A click on the left half uses the left page,
                            // falling back to the right page when no left page was registered.
                            if (last.x > (imageViewLand.getSWidth() /  2)) {
                                pageClicked = imageViewLand.getPage2();
                                last.x -= imageViewLand.getSWidth() /  2;
                            } else {
                                pageClicked = imageViewLand.getPage();
                                if (pageClicked == null) {
                                    pageClicked = imageViewLand.getPage2();
                                }
                            }
                            // With both pages set, each covers half the source width, so x is
                            // divided by half the width. For example, sWidth 2000, sHeight 1500
                            // and a click at (1500, 300) give page2 with x 500, so the fractions
                            // are 0.5 and 0.2. Otherwise both coordinates are divided by the full
                            // source size.
                            if (imageViewLand.getPage() != null && imageViewLand.getPage2() != null) {
                                last.set(last.x / (imageViewLand.getSWidth() /  2), last.y / imageViewLand.getSHeight());
                            } else {
                                last.set(last.x / imageViewLand.getSWidth(), last.y / imageViewLand.getSHeight());
                            }

                            // A tap with no hotspot toggles the activity's layers, and the image
                            // view's layer flag follows whether getLayers is now nonzero.
                            if (!TapHandle(pageClicked, last.x, last.y)) {
                                ((ViewActivity)ctx).toogleLayers();
                                imageViewLand.setLayer(((ViewActivity)ctx).getLayers() != 0);
                                if (imageViewLand != null) {
                                    imageViewLand.setLayer(((ViewActivity)ctx).getLayers() != 0);
                                }
                            }
                        }
                    }
                    }
                );
            } else {
                // With no Image page in the pair, the image view is hidden so only the web views
                // show.
                imageViewLand.setVisibility(View.GONE);
            }
        } else {
            // Portrait uses the HTML layout for Html and Zip pages and the image layout otherwise.
            // makePage then fills it on the calling thread before the view is added.
            Page page = pages.get(position);
            if (page.getType().equals("Html") || page.getType().equals("Zip")) {
                convertView = LayoutInflater.from(ctx).inflate(R.layout.view_viewpage_html, parent, false);
            } else {
                convertView = LayoutInflater.from(ctx).inflate(R.layout.view_viewpage, parent, false);
            }
            PageToPaint temp = new PageToPaint();
            temp.position = position;
            temp.view = convertView;

            // generate page view
            makePage(temp);
        }
        ((ViewPager) parent).addView(convertView);
        // The root view doubles as the pager's key object, matching isViewFromObject.
        return convertView;

    }

    /**
     * Tests a tap, given as fractions of the page size, against the page's links, videos,
     * galleries and sounds. Each matching hotspot fires, since no loop stops at the first hit.
     * Returns true if any rectangle contained the point, and false for a null page or null link
     * list. Hides the soft keyboard first.
     */
    private boolean TapHandle(Page page, float x, float y) {
        boolean haslink = false;
        MavenFlipApp.hideSoftKeyboard( ((MavenFlipBaseActivity)ctx));
        if (page != null && page.getLinks() != null) {
            Iterator itL = page.getLinks().iterator();
            while (itL.hasNext()) {
                Link l = (Link) itL.next();
                // Each link's rectangle comes from getRectPer with the page's width and height and
                // is compared with the fractional tap point.
                if (l.getRectPer(page.getWidth(), page.getHeight()).contains(x, y)) {
                    haslink = true;
                    // An href starting with "anch" is an in-edition jump: the rest is parsed as an
                    // integer, so "anch12" calls gotoPage(12).
                    if (l.getHref().substring(0, 4).equals("anch")) {
                        ((ViewActivity) ctx).gotoPage(Integer.valueOf(l.getHref().substring(4, l.getHref().length())));
                    } else if (l.getType() == null || l.getType().equals("V")) {
                        final WebView webView = new WebView(ctx);
                        final ProgressDialog progressBar = applyChromeWebView(webView, true);
                        final android.app.AlertDialog.Builder dialog=new android.app.AlertDialog.Builder(ctx);
                        final LinearLayout wrapper=new LinearLayout(ctx);
                        final EditText keyboardHack=new EditText(ctx);
                        keyboardHack.setVisibility(View.GONE);
                        wrapper.setOrientation(LinearLayout.VERTICAL);
                        wrapper.addView(webView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        wrapper.addView(keyboardHack, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        dialog.setView(wrapper);
                        // For hrefs containing either of two fixed substrings, the URL is wrapped
                        // in a generated HTML page with a full-size iframe instead of being loaded
                        // directly. hcal is 0, so the body height falls back to 450 px on a black
                        // background in landscape and 650 px on white in portrait.
                        if (l.getHref().contains("clicrbs") ||  l.getHref().contains("zhora")) {
                            int hcal= 0;
                            Log.d("maven url", "Abrindo " + l.getHref() + " com " + hcal);

                            StringBuilder sb = new StringBuilder();
                            sb.append("<!DOCTYPE html><html> <head> <meta charset=\"UTF-8\">");
                            sb.append("<meta name=\"viewport\" content=\"target-densitydpi=high-dpi\" />");
                            sb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">");
                            if (landscape) {
                                int h = hcal > 0 ? hcal : 450;
                                sb.append("</head> <body style=\"background:black;margin:0 0 0 0; padding:0 0 0 0; width:100%; height: "+ h +"px;\">");
                                sb.append("<iframe style=\"background:black;\" width='100%' height='100%' src=\"" + l.getHref() + "\" frameborder=\"0\"></iframe> </body> </html> ");
                            } else {
                                int h = hcal > 0 ? hcal : 650;
                                sb.append("</head> <body style=\"background:white;margin:0 0 0 0; padding:0 0 0 0; width:100%; height: "+ h +"px;\">");
                                sb.append("<iframe style=\"background:white;\" width='100%' height='100%' src=\"" + l.getHref() + "\" frameborder=\"0\"></iframe> </body> </html> ");
                            }
                            webView.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
                        } else {
                            webView.loadUrl(l.getHref());
                        }
                        // The dialog title is set only when the readMore string is non-empty.
                        String title = ctx.getResources().getString(R.string.readMore);
                        if (title != null && title.length() > 0) {
                            dialog.setTitle(title);
                        }

                        // Close dismisses the progress dialog, destroys the web view and the
                        // dialog, so each opened link builds a new WebView.
                        dialog.setPositiveButton(R.string.close, new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                progressBar.dismiss();
                                webView.destroy();
                                wrapper.destroyDrawingCache();
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        // Other link types open valid URLs in GenericWebActivity through the "url"
                        // extra.
                        if (URLUtil.isValidUrl(l.getHref())) {
                            String url = l.getHref();

                            Intent browserIntent = new Intent(ctx, GenericWebActivity.class);
                            browserIntent.putExtra("url", url);
                            ctx.startActivity(browserIntent);
                        } else {
                            // A mailto href containing "@" is opened with ACTION_VIEW, with a
                            // subject naming the page number appended as a query. Anything else is
                            // only logged.
                            if (l.getHref().startsWith("mailto:") && l.getHref().contains("@")) {
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                                Uri data = Uri.parse((l.getHref()  + "?subject=Sobre página "+ page.getPageNumber()));
                                intent.setData(data);
                                ctx.startActivity(intent);


                            } else {
                                Log.e("URL INVALID:", "Url inválida em TapHandle.");
                            }
                        }
                    }
                }

            }

            // Each video whose rectangle contains the tap starts VideoActivity with its id, cd,
            // ed, video id, online flag and href. It then sends an analytics event labelled with
            // the href on the client tracker.
            itL = page.getVideos().iterator();
            while (itL.hasNext()) {
                Video video = (Video) itL.next();
                if (video.getRectPer(page.getWidth(),  page.getHeight()).contains(x, y)) {
                    haslink = true;
                    Intent intent = new Intent(ctx, VideoActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("id_video", video.getDbId());
                    b.putString("cd", page.getCd());
                    b.putString("ed", page.getEd());
                    b.putString("video_id", video.getVideo_id());
                    b.putInt("online", video.getOnline());
                    b.putString("href", video.getHref());
                    intent.putExtras(b);

                    ctx.startActivity(intent);
                    Tracker t = App.getTracker(MavenFlipApp.TrackerName.CLIENT_TRACKER);

                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("Cliques Flip - " + ctx.getString(R.string.ga_costumer))
                            .setAction("Abriu Video")
                            .setLabel(video.getHref())
                            .build());
                }
            }

            // Each matching gallery starts GalleryActivity with the gallery id plus the page's cd
            // and ed.
            itL = page.getGalleries().iterator();
            while (itL.hasNext()) {
                Gallery g = (Gallery) itL.next();
                if (g.getRectPer( page.getWidth(), page.getHeight()).contains(x, y)) {
                    haslink = true;
                    Intent intent = new Intent(ctx, GalleryActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("id_gallery", g.getDbId());
                    b.putString("cd", page.getCd());
                    b.putString("ed", page.getEd());
                    intent.putExtras(b);
                    ctx.startActivity(intent);
                }
            }

            // A matching sound plays the file named by its dbId in the edition's "s" folder on the
            // activity's shared media player. The player is stopped if playing, reset, prepared
            // synchronously and started, and the play button switches to the pause image.
            itL = page.getSounds().iterator();
            while (itL.hasNext()) {
                Sound s = (Sound) itL.next();
                if (s.getRectPer( page.getWidth(), page.getHeight()).contains(x, y)) {
                    haslink = true;
                    String path = ctx.getFilesDir()+"/"+page.getCd()+"/"+page.getEd()+"/s/"+s.getDbId();
                        try {
                        if(((ViewActivity)ctx).mediaPlayer.isPlaying()){
                            ((ViewActivity)ctx).mediaPlayer.stop();
                        }
                            ((ViewActivity)ctx).mediaPlayer.reset();
                            ((ViewActivity)ctx).mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            ((ViewActivity)ctx).mediaPlayer.setDataSource(path);
                            ((ViewActivity)ctx).mediaPlayer.prepare();

                            ((ViewActivity)ctx).mediaPlayer.start();

                            ((ViewActivity)ctx).btPlaySound.setImageResource(R.drawable.bt_sound_pause);
                            ((ViewActivity)ctx).btPlaySound.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            // Playback failures are printed, and the tap still counts as handled
                            // because haslink was already set.
                            e.printStackTrace();
                        }
                    }
                }

        }
        return haslink;
    }




    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Clears the Page's cached view reference before the item's root view is removed from the
        // pager.
        Page temp = pages.get(position);
        temp.setView(null);
        pages.set(position,temp);
        ((ViewPager) container).removeView((LinearLayout) object);
    }


    /**
     * Inflates a note view for newPost, places it over tempImage and adds it to temp on the UI
     * thread, returning the same PostIt. An x of -1 means the note already holds source-image
     * coordinates, which are converted to view coordinates. Any other x and y are a view position,
     * used for the view and converted into the note's stored source coordinates.
     */
    public PostIt createPostIt(final PostIt newPost, final ViewGroup temp, final TouchImageViewSubsampling tempImage, float x, float y, Page page) {

        final View postView = ((ViewActivity) ctx).getLayoutInflater().inflate(R.layout.postit, null, false);
        newPost.setViewPostIt(postView);
        RectF mRect = new RectF(0, 0, page.getWidth(), page.getHeight());
        if (x != -1) {
            PointF localPoint = new PointF(x - mRect.left, y - mRect.top);
            Log.d("MATRIX", "ponto dentro do img: " + localPoint.toString());
            PointF Perc = new PointF(localPoint.x / mRect.width(), localPoint.y / mRect.height());
            Log.d("MATRIX", "ponto dentro da img em %: " + Perc.toString());
            postView.setX(x);
            postView.setY(y);
            newPost.setX(tempImage.viewToSourceCoord(x, y).x);
            newPost.setY(tempImage.viewToSourceCoord(x, y).y);
        } else {
            PointF point = tempImage.sourceToViewCoord(newPost.getX(), newPost.getY());
            postView.setX(point.x);
            postView.setY(point.y);
        }

        // The tag carries the note's database id, which the delete, drag and text handlers read
        // back. AddPostIt rewrites it after the insert assigns a real id.
        postView.setTag(newPost.getDbId());

        LinearLayout button = (LinearLayout) postView.findViewById(R.id.buttonPostit);
        // Delete hides the note's root (the button's grandparent), deletes the row by id, and
        // removes the first post-it with that id from the page at positionAdapter.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (( LinearLayout)(v.getParent().getParent())).setVisibility(View.INVISIBLE);
                PostIt temp = new PostIt();
                temp.setDbId((int) ((View)(v.getParent().getParent())).getTag());
                datasource.deletePostIt(temp);
                Page p = pages.get(positionAdapter);
                List<PostIt> posts = p.getPostIt();
                for (int r = 0; r < posts.size(); r++) {
                    PostIt p1 = posts.get(r);
                    if (p1.getDbId() == (int) ((View)(v.getParent().getParent())).getTag()) {
                        posts.remove(r);
                        break;
                    }
                }
                pages.set(positionAdapter,p);
            }
        });

        postView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                TouchImageViewSubsampling tempImage = (TouchImageViewSubsampling) ((RelativeLayout) view.getParent()).findViewById(R.id.imageView);
                final int X = (int) event.getRawX();
                final int Y = (int) event.getRawY();
                // The action is masked so pointer-indexed variants fall into the same cases;
                // secondary pointer events are ignored.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    // Records how far the raw touch point is from the note's current margins so
                    // the move step can keep that offset.
                    case MotionEvent.ACTION_DOWN:
                        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        _xDelta = X - lParams.leftMargin;
                        _yDelta = Y - lParams.topMargin;
                        break;
                    case MotionEvent.ACTION_UP:
                        startX = 0;
                        startY = 0;
                        // On release, the note's view position is converted to source coordinates.
                        // Both the stored row and the matching cached post-it on the page at
                        // positionAdapter get the new x and y.
                        PostIt post = datasource.getPostIt((int) view.getTag());
                        PointF point = tempImage.viewToSourceCoord(view.getX(), view.getY());
                        post.setX(point.x);
                        post.setY(point.y);


                        Page p = pages.get(positionAdapter);
                        List<PostIt> posts = p.getPostIt();
                        for (int r = 0; r < posts.size(); r++) {
                            PostIt p1 = posts.get(r);
                            if (p1.getDbId() == (int) view.getTag()) {
                                p1.setX(point.x);
                                p1.setY(point.y);
                                posts.set(r, p1);
                                p.setPostIt(posts);
                                break;
                            }
                        }
                        pages.set(positionAdapter,p);
                        datasource.updatePostIt(post);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    // The note moves by rewriting its RelativeLayout margins from the raw touch
                    // point minus the offset saved on ACTION_DOWN.
                    case MotionEvent.ACTION_MOVE:
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        layoutParams.leftMargin = X - _xDelta;
                        layoutParams.topMargin = Y - _yDelta;
                        layoutParams.rightMargin = -250;
                        layoutParams.bottomMargin = -250;
                        view.setLayoutParams(layoutParams);
                        startX = (int) event.getX();
                        startY = (int) event.getY();
                        break;
                }
                // Returning true consumes every event, so the rest of the gesture keeps coming to
                // this view.
                return true;
            }
        });

        final EditText edit = (EditText) postView.findViewById(R.id.edit);
        // An id of 0 marks a note that has no row yet, since AddPostIt calls this before inserting
        // it. For such notes, the id is read at edit time from the tag of the edit field's parent.
        final int postitid = newPost.getDbId();
        edit.setText(newPost.getText());
        edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                Integer nPostitid;
                if(postitid == 0){
                    nPostitid = (Integer) ((View) edit.getParent()).getTag();
                }else{
                    nPostitid = postitid;
                }
                String text = edit.getText().toString();
                // Every text change writes the full current text to the Repository straight away.
                datasource.updatePostItText(nPostitid, text);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });
        postView.setVisibility(View.VISIBLE);

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("UI thread", "I am the UI thread");
                temp.addView(postView);
            }
        });
        return newPost;
    }

    /**
     * Finds the list index of the page with this pageId by linear search; with no match it yields
     * pages.size(). In landscape the index is mapped to its item: 3 and 4 both give item 2, and
     * index 0 stays item 0.
     */
    public int positionOfID(int Id) {
        int r = 0;
        while (r < pages.size() && pages.get(r).getPageId() != Id) {
            r += 1;
        }
        if (landscape) {
            if (((r * 2) - 1) > -1){
                r = (r + 1) / 2;
            } else if (((r * 2)) <= pages.size() - 1) {
                r = r / 2;
            }
        }
        return r;

    }

    /**
     * In landscape, returns the right-hand page of the item, index 2*position, clamped to the last
     * page. For example, with 6 pages, item 3 asks for index 6 and gets page 5.
     */
    public Page PageOfPosition(int position) {
        Page temp;
        if (landscape) {
            temp = PageOfPositionReal((position) * 2);
        } else {
            temp = pages.get(position);
        }
        return temp;
    }

    /**
     * Positions past the end return the last page; an empty list makes get(-1) throw.
     */
    public Page PageOfPositionReal(int position) {
        Page temp;
        if (position < pages.size()) {
            temp = pages.get(position);
        } else {
            temp = pages.get(pages.size() -1);
        }
        return temp;
    }

    public void setPosition(int position) {
        positionAdapter = position;
    }

    /**
     * Adds a blank note at the centre of the screen, which createPostIt treats as a view position.
     * The page at pos must already have a view set by makePage, because its image view is looked
     * up there.
     */
    public void AddPostIt(int pos) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        Page page = pages.get(pos);
        TouchImageViewSubsampling tempImage = (TouchImageViewSubsampling)page.getView().findViewById(R.id.imageView);
        final ViewGroup viewgroup = ((RelativeLayout) tempImage.getParent());
        PostIt newPost = new PostIt();
        // The note is positioned before the insert, so its coordinates are saved with it. Its id
        // is still 0 at this point, which is why the text watcher falls back to the view tag.
        newPost = createPostIt(newPost, viewgroup ,tempImage, width / 2, height / 2, page);
        newPost.setText("");
        newPost.setIdPage(page.getDbId());
        // After the insert, the new row is sent to the application with the page's pageId. The
        // returned id is copied onto the note and its view tag, and the note is added to the
        // page's list.
        PostIt novo = datasource.createPostIt(newPost);


            App.sendPostit(novo, page.getPageId());

        newPost.setDbId(novo.getDbId());
        newPost.getViewPostIt().setTag(novo.getDbId());

        newPost.getViewPostIt().setVisibility(View.VISIBLE);
        page.addPostIt(newPost);
        pages.set(pos, page);
    }

    /**
     * Runs makePage for one PageToPaint in doInBackground and returns null, so no result reaches
     * onPostExecute.
     */
    private class ViewPageTask extends AsyncTask<PageToPaint, Integer, PageToPaint> {

        @Override
        protected PageToPaint doInBackground(PageToPaint... params) {
            // create page
            PageToPaint temp =  params[0];
            makePage(temp);
            return null;
        }
    }

    /**
     * Pairs a list index with the inflated view that makePage should fill.
     */
    private class PageToPaint {
        public Integer position;
        public View view;

    }
    /**
     * Fills the portrait view for one list index. It reloads the page when needed, renders HTML,
     * Zip or image content, loads the page's post-its, and finally stores the view on the Page.
     */
    private void makePage(PageToPaint temp) {
        View convertView = temp.view;
        Page page = pages.get(temp.position);
        File filehtm;
        String path;
        // Same reload rule as landscape: below download state 2, or not lazy-loaded, means a fresh
        // Repository copy that keeps the list entry's cd.
        if (page.getDownload() < 2 || !page.isLazyload()) {
            String cd = page.getCd();
            page = datasource.getPage(page.getDbId());
            page.setCd(cd);
            pages.set((temp.position), page);
        }


        // Web view setup for Html and Zip pages is posted through runOnUiThread, so it runs at
        // once when makePage is already on the UI thread.
        if (page.getType().equals("Html")) {
            final String data = page.getHtml();
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final WebView webview = (WebView) temp.view.findViewById(R.id.webView);
                    webview.setVisibility(View.VISIBLE);
                    webview.getSettings().setJavaScriptEnabled(true);
                    webview.getSettings().setSupportZoom(true);
                    webview.setClickable(true);
                    webview.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              ((ViewActivity)ctx).toogleLayers();
                          }
                      }

                    );
                    applyChromeWebView(webview, false);
                    webview.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
                }
            });


        } else if (page.getType().equals("Zip")) {
            path = ctx.getFilesDir() + "/" + page.getCd() + "/" + page.getEd() + "/" + "Zip/" + page.getPageId() + "/index.htm";
            filehtm = new File(path);
            if(!filehtm.exists()){
                path = ctx.getFilesDir() + "/" + page.getCd() + "/" + page.getEd() + "/" + "Zip/" + page.getPageId() + "/index.html";
            }
            final String path2 = path;
            final WebView webview = (WebView) convertView.findViewById(R.id.webView);

            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webview.setVisibility(View.VISIBLE);
                    webview.getSettings().setJavaScriptEnabled(true);
                    webview.getSettings().setSupportZoom(true);
                    webview.setClickable(true);
                    webview.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       ((ViewActivity)ctx).toogleLayers();
                                                   }
                                               }

                    );
                    applyChromeWebView(webview, false);
                    webview.loadUrl("file:///" + path2);
                }
            });

        } else {
            convertView.setTag("big");
            final TouchImageViewSubsampling imageView = (TouchImageViewSubsampling) convertView.findViewById(R.id.imageView);
            final LinearLayout loading = (LinearLayout) convertView.findViewById(R.id.loading);
            final LinearLayout mErroRetry = (LinearLayout) convertView.findViewById(R.id.errorRetry);

            path = ctx.getFilesDir() + "/" + page.getCd() + "/" + page.getEd() + "/";
            // State 2 shows the BIG file and registers the page on the image view. Otherwise the
            // loading panel is shown, the THUMB file is used, and the view is tagged for rebuild
            // by getItemPosition.
            if (page.getDownload() == 2) {
                path = path + page.getPageId() + "BIG";
                imageView.setPage(page);
            } else {
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.setVisibility(View.VISIBLE);
                    }
                });
                path = path + page.getPageId() + "THUMB";
                convertView.setTag(page.getDbId() + " thumb");

            }

            imageView.setImagereadyListener(new TouchImageViewSubsampling.OnImageReadyListener() {
                @Override
                public void onImageReady(Page pg) {
                    if (pg != null && pg.getPostIt() != null) {
                        for (PostIt tPostIt : pg.getPostIt()) {
                            createPostIt(tPostIt, ((RelativeLayout) imageView.getParent()), imageView, -1, -1, pg);
                        }
                    }
                }
            });

            // When the chosen file is missing, the error panel is shown and no image is set;
            // otherwise the error panel is hidden.
            File imagefile = new File(path);
            if (imagefile.exists()) {
                mErroRetry.setVisibility(View.GONE);
                imageView.setImageFile(path);
            } else {
                mErroRetry.setVisibility(View.VISIBLE);
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageView != null) {
                        PointF last = imageView.viewToSourceCoord(imageView.getLastClick());
                        Page pageClicked = imageView.getPage();
                        // Tap coordinates become fractions of the full source size. For example, a
                        // click at (800, 600) on a 1600 by 1200 image gives (0.5, 0.5).
                        last.set(last.x / imageView.getSWidth(), last.y / imageView.getSHeight());
                        if (!TapHandle(pageClicked, last.x, last.y)) {
                            ((ViewActivity)ctx).toogleLayers();
                            imageView.setLayer(((ViewActivity)ctx).getLayers() != 0);
                            if (imageView != null) {
                                imageView.setLayer(((ViewActivity) ctx).getLayers() != 0);
                            }
                        }
                    }
                }
                }
            );
            // Post-its are reloaded from the Repository each time the view is built, replacing the
            // page's list. The image-ready listener then draws them.
            ArrayList<PostIt> p = datasource.getAllPostIts(page.getDbId());
            page.setPostIt(p);
            pages.set((temp.position),page);
        }
        // The stored view lets AddPostIt find this page's image view later.
        page.setView(convertView);
    }
    /**
     * Merges two page images into one cached landscape file and shows it. Parameters are the
     * cached path, then the left and right source paths.
     */
    private class CreatePage extends AsyncTask<String, Void, Bitmap> {
        TouchImageViewSubsampling imageView;

        CreatePage(TouchImageViewSubsampling temp) {
            imageView = temp;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String pathRed = params[0];
            String path = params[1];
            String path2= params[2];
            File Redu = new File(pathRed);
            // The cached file is reused only if it is at least as new as both sources. If either
            // source file was rewritten after the merge, its later modification time forces a
            // rebuild.
            if (Redu.exists() && Redu.lastModified() >= new File(path).lastModified() && Redu.lastModified() >= new File(path2).lastModified()) {
                if (imageView != null) {
                    ((Activity) ctx).runOnUiThread(new Runnable() {
                        public void run() {
                            imageView.setImageFile(pathRed);
                        }
                    });
                }
            } else {
                // Both full-size files are decoded, joined side by side, written as JPEG at
                // quality 70 to the cached path, and the image view is pointed at that file on the
                // UI thread.
                Bitmap bm1 = BitmapFactory.decodeFile(path);
                Bitmap bm2 = BitmapFactory.decodeFile(path2);
                ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
                bitmaps.add(bm1);
                bitmaps.add(bm2);
                Bitmap temp;
                try {
                    temp = combineImageIntoOne(bitmaps);
                    FileOutputStream tempF = new FileOutputStream(Redu);
                    temp.compress(Bitmap.CompressFormat.JPEG, 70, tempF);
                    tempF.flush();
                    tempF.close();
                    if (imageView != null) {
                        ((Activity) ctx).runOnUiThread(new Runnable() {
                            public void run() {
                                imageView.setImageFile(pathRed);
                            }
                        });
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    // Any failure while merging or writing is printed, and the image view is left
                    // without an image.
                    e.printStackTrace();
                }
            }
            // The bitmap result is unused; the image is delivered by file path from inside
            // doInBackground.
            return null;
        }
    }




    /**
     * Lays bitmaps left to right on one canvas. The width is the sum of the non-null widths, and
     * the height is the taller of each adjacent non-null pair. For example, 1000x1500 and
     * 1000x1400 give 2000x1500, with the second drawn at left 1000.
     */
    private Bitmap combineImageIntoOne(ArrayList<Bitmap> bitmap) {
        int w = 0, h = 0;
        for (int i = 0; i < bitmap.size(); i++) {
            if (i < bitmap.size() - 1) {
                if (bitmap.get(i) != null && bitmap.get(i + 1) != null) {
                    if (bitmap.get(i).getHeight() > bitmap.get(i + 1).getHeight()) {
                        h = bitmap.get(i).getHeight();
                    } else {
                        h = bitmap.get(i + 1).getHeight();
                    }
                }
            }
            // A null bitmap adds no width, and with two inputs it also leaves h at 0.
            // Bitmap.createBitmap then throws, which CreatePage catches.
            if (bitmap.get(i) != null) {
                w += bitmap.get(i).getWidth();
            }
        }

        Bitmap temp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(temp);
        int left = 0;
        for (int i = 0; i < bitmap.size(); i++) {
            if (bitmap.get(i) != null) {
                Log.d("HTML", "Combine: " + i + "/" + bitmap.size() + "1");
                if (i == 0) {
                    left = 0;
                } else {
                    // Each bitmap starts where the previous one ended; a null predecessor adds no
                    // offset.
                    left += bitmap.get(i - 1) != null ? bitmap.get(i - 1).getWidth() : 0;
                }
                // Every bitmap is drawn at top 0, so a shorter page leaves unpainted space below
                // it.
                canvas.drawBitmap(bitmap.get(i), left, 0f, null);
            }

        }

        return temp;
    }

    /**
     * Scales uniformly by the smaller of the two ratios, so the result fits inside the requested
     * box. For example, 2000x1000 into height 500 and width 800 gives ratios 0.4 and 0.5, so 0.4
     * produces 800x400. Note that the height argument comes before the width.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        float scale = Math.min(scaleHeight, scaleWidth);
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scale, scale);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }


    /**
     * Configures a WebView to show web content, including
     * JavaScript alerts shown as dialogs.
     *
     * @param browser - WebView to be updated with abilities
     * @return the progress dialog shown until the page finishes
     */
    private ProgressDialog applyChromeWebView(WebView browser, final boolean popupMode) {
        // A progress dialog is shown on every call and is dismissed by the returned client's
        // onPageFinished. The landscape item calls this once per visible web view.
        final ProgressDialog progressBar = ProgressDialog.show(ctx, ctx.getResources().getString(R.string.loading), ctx.getResources().getString(R.string.loading));
        // setup for popup elements
        browser.getSettings().setDomStorageEnabled(true);
        browser.getSettings().setDatabaseEnabled(true);

        browser.getSettings().setSupportMultipleWindows(true);
        browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        browser.getSettings().setAllowFileAccess(true);
        browser.getSettings().setBuiltInZoomControls(true);
        browser.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        browser.getSettings().setUseWideViewPort(true);
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setAppCacheEnabled(true);


        // setup for embedded videos
        browser.getSettings().setPluginState(WebSettings.PluginState.ON);
        // The second plugin state call replaces the first, leaving ON_DEMAND in effect.
        browser.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        browser.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        browser.setInitialScale(1);

        // file access from file URLs, API Level 16+
        if (Build.VERSION.SDK_INT >= 16) {
            browser.getSettings().setAllowFileAccessFromFileURLs(false);
            browser.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        // bind client to progress bar and optional behaviours
        browser.setWebViewClient(new ProgressWebViewClient(progressBar, popupMode));

        // elements and behaviours
        browser.setWebChromeClient(new WebChromeClient() {
            // Script alerts appear as a non-cancelable dialog, and the script's JsResult is
            // confirmed only when OK is pressed. Returning true tells the WebView the alert was
            // handled here.
            public boolean onJsAlert(WebView view, String url, String message,final JsResult result) {

                    new AlertDialog.Builder(ctx)
                            .setTitle("Alert")
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            result.confirm();
                                        }
                                    })
                            .setCancelable(false)
                            .create()
                            .show();

                return true;
            }
        });
        return progressBar;
    }

    /**
     * Web client that dismisses a progress dialog when the content has loaded
     * and, in popup mode, resizes the view to the current page width.
     */
    private class ProgressWebViewClient extends WebViewClient {
        /**
         * The dialog shown by applyChromeWebView for this view; popupMode is true only for link
         * dialogs opened by TapHandle.
         */
        private ProgressDialog progressBar;
        private boolean popupMode = false;

        /**
         * @param progressBar - This progress bar to be dismissed when the page finishes
         * @param popupMode - true when the view is shown in a popup dialog
         */
        public ProgressWebViewClient( ProgressDialog progressBar, boolean popupMode) {
            this.progressBar = progressBar;
            this.popupMode = popupMode;
        }


        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
        }


        /**
         * Dismisses the progress dialog and, in popup mode, adjusts the view size.
         * @param view - the webview that finished loading
         * @param url - the loaded url, used to log
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // onPageFinished can fire more than once per view, so the dialog is dismissed only
            // while it is still showing.
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
            // This log reads mCurrentView, so setPrimaryItem must have run before any page
            // finishes.
            Log.d("Maven video", "On page finished " + url + " with " + view.getWidth() + " e " + view.getHeight() + "  e current " + mCurrentView.getWidth() + "x" + mCurrentView.getHeight() + " e " + mCurrentView.getLayoutParams().width + "X" +mCurrentView.getLayoutParams().height);
            // In popup mode, with a URL not containing "iframe", the view is sized from the
            // current pager item. A zero height becomes the view width scaled by the item's
            // aspect: width 900 with a 1080x1920 item gives 900*1920/1080 = 1600.
            if (popupMode && !url.contains("iframe")) {
                if (view.getHeight() <= 0) {
                    int height = view.getWidth() * mCurrentView.getHeight() / mCurrentView.getWidth();
                    view.getLayoutParams().height = height;
                } else  {
                    // Otherwise the layout width becomes the item width, and the height is scaled
                    // by the same integer ratio. For example, 600x400 params with a 1200-wide item
                    // become 1200x800.
                    int current_w = view.getLayoutParams().width;
                    int current_h = view.getLayoutParams().height;

                    int new_w = mCurrentView.getWidth();
                    if (current_w <= 0) {
                        current_w = new_w;
                    }
                    // Skips the resize when both the layout width and the item width are 0,
                    // avoiding division by zero.
                    if (current_w > 0) {
                        int new_h = (new_w * current_h) / current_w;
                        view.getLayoutParams().width = new_w;
                        view.getLayoutParams().height = new_h;
                    }

                }
            }


            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels that load.
            handler.cancel();
        }

        /**
         * Loads every url inside the same view.
         * @param view - the current webview clicked
         * @param url - to be clicked, returning to the webview to open it
         * @return false to open the url inside the view
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded back into the same view rather than handed to another
            // app.
            view.loadUrl(url);
            return false;
        }

    }
}
