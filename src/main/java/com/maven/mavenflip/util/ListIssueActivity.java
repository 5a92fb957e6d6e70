/*
 * Shows a grid of magazine issues, either every issue or those of the publish whose code arrives
 * as the "cd" intent extra, read from the read-only repository held by App. onCreate builds the
 * grid, asks Google Play for the prices of paid issues, saves them and rebuilds the grid, then
 * sets the publish background and picks banners for the current orientation. Two java.util.Timer
 * fields drive the refreshes: autoupdate refreshes the adapter every 3 s while any issue has
 * download status 10 or 20, and timer polls once a second until App.loadingIssues is false, then
 * reloads the list. onStop cancels both timers, and onResume, updateLogin and onRefresh read the
 * issues again.
 */
package com.maven.mavenflip.util;

import android.app.SearchManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SearchView;

import com.maven.mavenflip.R;
import com.maven.mavenflip.adapter.IssueAdapter;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Banner;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Publish;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ListIssueActivity extends MavenFlipBaseActivity implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Runs UpdateTimeTask at a fixed rate; created by startUpdate, and cancelled and set to null
	 * by stopUpdate.
	 */
	private Timer autoupdate;
	public GridView mGridview1;
	/**
	 * Set true by startUpdate; onResume reads it to choose between restarting the polling and
	 * reloading the list once.
	 */
	private boolean indownload=false;
	/**
	 * Carries the one-shot UpdateTimePublishsTask chain; stopUpdate sets it to null, and that ends
	 * the chain.
	 */
	private Timer timer;
	private boolean landscape;
	private Publish actualPublish;
	private ImageView mImgFundo;
	private WebView mWebViewTopoI;
	private WebView mWebViewLateralI;
	private WebView mWebViewRodapeI;
	/**
	 * Publish code used for every query here; an empty value means all issues and leaves
	 * actualPublish null.
	 */
	private String cd;
	private Repository datasource;	
	private SwipeRefreshLayout mSwipeRefresh;
	
	/**
	 * Called only after setContentView, so the lookups run against whichever layout was inflated.
	 */
	private void findViews() {
		mImgFundo = ((ImageView) findViewById(R.id.imgFundo));
		mWebViewTopoI = ((WebView) findViewById(R.id.webViewTopoI));
		mSwipeRefresh = ((SwipeRefreshLayout) findViewById(R.id.swipeRefresh));
		mGridview1 = ((GridView) findViewById(R.id.gridview1));
		mWebViewLateralI = ((WebView) findViewById(R.id.webViewLateralI));
		mWebViewRodapeI = ((WebView) findViewById(R.id.webViewRodapeI));
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		Log.i("SPEED UP LOADING ISSUES","Iniciando a IssueActivity");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
				
		// The bigPreview string resource chooses the layout; any value other than "true" (case
		// ignored) gives the normal one.
		if(getResources().getString(R.string.bigPreview).equalsIgnoreCase("true")) {
			setContentView(R.layout.activity_issue_big);
		} else {
			setContentView(R.layout.activity_issue);
		}
		setProgressBarIndeterminateVisibility(true);
		// The intent must carry extras with a "cd" string; an empty code falls back to R.string.cd
		// when that resource is non-empty.
		Bundle b = getIntent().getExtras();
		cd = b.getString("cd");
		App.lastcd = cd;
		if(cd.equals("") && !getResources().getString(R.string.cd).equals("")) {
			cd = getResources().getString(R.string.cd);
			App.lastcd = cd;
		}
		findViews();
		
		mSwipeRefresh.setOnRefreshListener(this);
		
		Log.i("SPEED UP LOADING ISSUES", "mavenflip - Get database");
		datasource = App.getDatasourcereadonly();
		

		ArrayList<Issue> issues;
		// With an empty cd, actualPublish is not loaded, so the background and banner steps at the
		// end are skipped.
		if(cd.equals("")) {
			issues = this.datasource.getAllIssue();
		} else {
			actualPublish = this.datasource.getPublishByCd(cd);
			issues = this.datasource.getAllIssue(cd);
		}
		Log.i("SPEED UP LOADING ISSUES", "Get all issues");
		// One matching issue is enough, and the break stops the loop so startUpdate runs only once
		// here.
		for(Issue t: issues) {
			if(t.getDownloadStatus()==20 || t.getDownloadStatus()==10) {
				startUpdate();
				break;
			}
		}
		Log.i("SPEED UP LOADING ISSUES", "Verificou se tem alguma realizando download");
		mGridview1.setAdapter(new IssueAdapter(this, issues));
		
		mGridview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					View v, int position, long id) {
				openIssue(parent,v,position,id);
			}
		});
		
		// The up button shows when either jump flag is "false".
		if((getResources().getString(R.string.jumpNewsStand).equalsIgnoreCase("false"))||(getResources().getString(R.string.jumpPublish).equalsIgnoreCase("false"))) 
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
		// While App still loads issues, the grid is reloaded one second later by
		// UpdateTimePublishsTask and the spinner stays on.
		if(App.loadingIssues) {
			this.timer = new Timer();
			this.timer.schedule(new UpdateTimePublishsTask(), 1000);
		} else {
			this.setProgressBarIndeterminateVisibility(false);
		}
		
		//pega os pagos
		Log.i("SPEED UP LOADING ISSUES","Analisando pagos");
		// Only issues whose access type equals R.string.type_access_buy add a SKU, and the list
		// stops growing at 50 entries.
		final ArrayList<String> skuList = new ArrayList<String> ();
		for(Issue issue: issues) {
			if((issue.getAcesso().equalsIgnoreCase(this.getString(R.string.type_access_buy)))&&(skuList.size()<50)) {
				skuList.add(issue.getSku());
			}
		}
		Log.i("SPEED UP LOADING ISSUES","Chamando google play");
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		
		try {
			// Billing API version 3 query for "inapp" products, made on the main thread. Any
			// exception, including one from a null App.mService or a bad JSON entry, goes to the
			// catch blocks below and leaves the first adapter in place.
			Bundle skuDetails = App.mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
			Log.i("SPEED UP LOADING ISSUES", "mavenflip - Resposta da google play");
			int response = skuDetails.getInt("RESPONSE_CODE");
    	    
    	    // 0 is the billing success code; any other code keeps the grid built above.
    	    if (response == 0) {
    	    	ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
    	        
    	        if(responseList!=null) { 
	    	        for (String thisResponse : responseList) {
	    	            // Each entry is a JSON string whose productId finds the issue by SKU and
	    	            // whose price is stored as that issue's pricePlay.
	    	            JSONObject object = new JSONObject(thisResponse);
	    	            String sku = object.getString("productId");
	    	            String price = object.getString("price");
	    	            Issue issue = datasource.getIssueBySku(sku);
	    	            issue.setPricePlay(price);
	    	            datasource.updateIssuePricePlayBySku(issue);
	    	        }
	    	        
	    	        
	    	        // Reads the issues again after the price updates so the new adapter shows the
	    	        // stored prices; the download check is repeated on the new list.
	    	        datasource = App.getDatasourcereadonly();
	    			ArrayList<Issue> issues2;
	    			if(cd.equals("")) {
	    				issues2 = datasource.getAllIssue();
	    			} else {
	    				issues2 = datasource.getAllIssue(cd);
	    			}
	    			
	    			for(Issue t: issues2) {
	    				if(t.getDownloadStatus()==10 || t.getDownloadStatus()==20) {
	    					startUpdate();
	    					break;
	    				}
	    			}
	    			mGridview1.setAdapter(new IssueAdapter(this, issues2));
    	        }
    	    }
			
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("SPEED UP LOADING ISSUES", "mavenflip - Seleciona fundo");
		
		if(!App.loadingIssues) {
			this.setProgressBarIndeterminateVisibility(false);
		}
		
		// Background and banners need a resolved publish; the orientation at creation time picks
		// the portrait or landscape image, and an empty URL loads none.
		if(actualPublish!=null) {
			final int orientation = getResources().getConfiguration().orientation;
			landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
			if(landscape) {
				if(actualPublish.getBackgroundlandscape()!=null && !actualPublish.getBackgroundlandscape().isEmpty()) Picasso.with(this).load(actualPublish.getBackgroundlandscape()).into(mImgFundo);
			} else {
				if(actualPublish.getBackgroundportrait()!=null && !actualPublish.getBackgroundportrait().isEmpty()) Picasso.with(this).load(actualPublish.getBackgroundportrait()).into(mImgFundo);
			}
	    	//adicionando as propagandas
			this.Banner();
    	}
	}
	
	
	
	/**
	 * Sorts the publish's banners by type into three lists, ignoring other types, and shows one
	 * random banner per slot: landscape uses only LATERALAPP, portrait uses TOPOAPP and RODAPEAPP.
	 * For example, with three TOPOAPP banners r.nextInt(3) picks index 0, 1 or 2.
	 */
	private void Banner() {
		Log.i("SPEED UP LOADING ISSUES","mavenflip - Chamando Banner");
		final int orientation = getResources().getConfiguration().orientation;
		landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
		ArrayList<Banner> bTopo = new ArrayList<Banner>();
		ArrayList<Banner> bRodape = new ArrayList<Banner>();
		ArrayList<Banner> bLateral = new ArrayList<Banner>();
		for(Banner banner : this.actualPublish.getBanners())
		{
			if(banner.getType().equals("LATERALAPP"))
				bLateral.add(banner);
			else if(banner.getType().equals("TOPOAPP"))
				bTopo.add(banner);
			else if(banner.getType().equals("RODAPEAPP"))
				bRodape.add(banner);			
		}
		Random r = new Random();
		Banner actual;
		
		
		// All slots are hidden first, so a slot with no banner stays hidden, e.g. landscape with
		// no LATERALAPP banner shows nothing.
		mWebViewLateralI.setVisibility(View.GONE);
		mWebViewTopoI.setVisibility(View.GONE);
		mWebViewRodapeI.setVisibility(View.GONE);
		
		
		if((landscape)&&(bLateral.size()>0))
		{
			actual = bLateral.get(r.nextInt(bLateral.size()));
			RenderBanner(actual,"lateral");
		}
		else if(!landscape)
		{
			if(bTopo.size()>0)
			{
				actual = bTopo.get(r.nextInt(bTopo.size()));
				RenderBanner(actual,"topo");
			}
			if(bRodape.size()>0)
			{
				actual = bRodape.get(r.nextInt(bRodape.size()));
				RenderBanner(actual,"rodape");
			}
		}
		Log.i("SPEED UP LOADING ISSUES","Fim Banner");
	}
	
	/**
	 * Shows the banner in the WebView named by where, with JavaScript enabled, and sizes that view
	 * to the banner's aspect ratio after layout. Media "Imagem" becomes HTML from HtmlBanner,
	 * "Html" loads the banner's own markup, and "Zip" loads an extracted index file; other media
	 * leave the view visible and empty.
	 */
	private void RenderBanner(Banner banner, String where)
	{
		if(where.equals("lateral"))
		{
			mWebViewLateralI = ((WebView) findViewById(R.id.webViewLateralI));
			mWebViewLateralI.setVisibility(View.VISIBLE);
			mWebViewLateralI.getSettings().setJavaScriptEnabled(true);

			final Banner temp = banner;
			ViewTreeObserver observer = mWebViewLateralI.getViewTreeObserver();
			// After layout, width = view height / banner height * banner width, in float, then
			// truncated. Example: height 500 with a 120x600 banner gives 500/600*120 = 100. A
			// banner height of 0 makes the float infinite, and the cast turns it into
			// Integer.MAX_VALUE.
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					WebView webview = ((WebView) findViewById(R.id.webViewLateralI));
					ViewGroup.LayoutParams layP = webview.getLayoutParams();
					layP.width = (int)((float)webview.getHeight()/temp.getHeight()*temp.getWidth());
					webview.setLayoutParams(layP);

					// Removing the listener makes the resize run once; without it setLayoutParams
					// would set off another layout pass and the listener would run again.
					webview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
			
			if(banner.getMedia().equals("Imagem"))
			{
				// The third HtmlBanner argument is true only for this slot and false for the other
				// two.
				String data = HtmlBanner(banner.getSrc(),banner.getLink(),true);
				mWebViewLateralI.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
				mWebViewLateralI.setMinimumWidth(100);
			}
			else if(banner.getMedia().equals("Html"))
			{
				String data = banner.getHtml();
				mWebViewLateralI.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
				mWebViewLateralI.setMinimumHeight(100);
			}
			else if(banner.getMedia().equals("Zip"))
			{
				// Looks for index.htm in files/Zip/<dbId> and falls back to index.html; if neither
				// exists, nothing is loaded.
				String path = getFilesDir()+"/Zip/"+banner.getDbId()+"/index.htm";
				File file = new File(path);
				if(!file.exists())
					path = getFilesDir()+"/Zip/"+banner.getDbId()+"/index.html";
				File zip = new File(path);
				if (zip.exists())
				{
					mWebViewLateralI.setVisibility(View.VISIBLE);
					mWebViewLateralI.getSettings().setJavaScriptEnabled(true);
					mWebViewLateralI.loadUrl("file:///"+path);
				}
			}
		}
		else if(where.equals("topo"))
		{	
			// This slot has no "Zip" branch, so a Zip banner here leaves the view visible and
			// empty.
			mWebViewTopoI.setVisibility(View.VISIBLE);
			mWebViewTopoI.getSettings().setJavaScriptEnabled(true);

			final Banner temp = banner;
			ViewTreeObserver observer = mWebViewTopoI.getViewTreeObserver();
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					WebView webview = ((WebView) findViewById(R.id.webViewTopoI));
					ViewGroup.LayoutParams layP = webview.getLayoutParams();
					// Height = view width / banner width * banner height; e.g. width 1080 with a
					// 728x90 banner gives 1080/728*90 = 133.5, truncated to 133.
					layP.height = (int)((float)webview.getWidth()/temp.getWidth()*temp.getHeight());
					webview.setLayoutParams(layP);

					webview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});			
			
			if(banner.getMedia().equals("Imagem"))
			{
				String data = HtmlBanner(banner.getSrc(),banner.getLink(),false);
				mWebViewTopoI.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
				mWebViewTopoI.setMinimumHeight(100);
			}
			else if(banner.getMedia().equals("Html"))
			{
				String data = banner.getHtml();
				mWebViewTopoI.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
				mWebViewTopoI.setMinimumHeight(100);
			}
		}
		else if(where.equals("rodape"))
		{
			// Same sizing rule as the topo slot; the "Zip" branch below loads nothing.
			mWebViewRodapeI = ((WebView) findViewById(R.id.webViewRodapeI));
			mWebViewRodapeI.setVisibility(View.VISIBLE);
			mWebViewRodapeI.getSettings().setJavaScriptEnabled(true);

			final Banner temp = banner;
			ViewTreeObserver observer = mWebViewRodapeI.getViewTreeObserver();
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					WebView webview = ((WebView) findViewById(R.id.webViewRodapeI));
					ViewGroup.LayoutParams layP = webview.getLayoutParams();
					layP.height = (int)((float)webview.getWidth()/temp.getWidth()*temp.getHeight());
					webview.setLayoutParams(layP);

					webview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});			
			
			if(banner.getMedia().equals("Imagem"))
			{
				String data = HtmlBanner(banner.getSrc(),banner.getLink(),false);
				mWebViewRodapeI.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
				mWebViewRodapeI.setMinimumHeight(100);
			}
			else if(banner.getMedia().equals("Html"))
			{
				String data = banner.getHtml();
				mWebViewRodapeI.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
				mWebViewRodapeI.setMinimumHeight(100);
			}
			else if(banner.getMedia().equals("Zip"))
			{
				
			}
						
		}
		
	}
	
	public void onThumbFinishDownload() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d("maven debug","menu create");
		// Inflate the menu; this adds items to the action bar if it is present.
				getMenuInflater().inflate(R.menu.publish, menu);
				// Associate searchable configuration with the SearchView
				 SearchManager searchManager =
				           (SearchManager) getSystemService(Context.SEARCH_SERVICE);
				 SearchView searchView =(SearchView) menu.findItem(R.id.search).getActionView();
		        
		       searchView.setSearchableInfo(
		               searchManager.getSearchableInfo(getComponentName()));
		        // With login off, both items stay hidden; otherwise onPrepareOptionsMenu chooses
		        // which one to show.
		        if(!App.loginOn) {
		        	menu.findItem(R.id.menuLogin).setVisible(false);
		        	menu.findItem(R.id.menuLogout).setVisible(false);
		        }
		        if(!App.languageOn) {
		        	menu.findItem(R.id.menu_language).setVisible(false);
		        }
		        if(!App.newsOn) {
		        	menu.findItem(R.id.menu_news).setVisible(false);
		        }
		        if(!App.aboutOn) {
		        	menu.findItem(R.id.menu_sobre).setVisible(false);
		        }
		        if(App.contactUrl.isEmpty()) {
		        	menu.findItem(R.id.action_contact).setVisible(false);
		        } else {
		        	menu.findItem(R.id.action_contact).setVisible(true);
		        }
		        
		        if(App.appRelatedOn) {
				    	menu.findItem(R.id.menuAppRelated).setVisible(true);
				    } else {
				    	menu.findItem(R.id.menuAppRelated).setVisible(false);
				    }
		        
				return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu (Menu menu){
		Log.d("maven debug","menu prepare "+App.loginOn);
		if(App.loginOn) {
			MenuItem login = menu.findItem(R.id.menuLogin);
			MenuItem logout = menu.findItem(R.id.menuLogout);
			if(App.isLogin) {
				logout.setVisible(true);
				login.setVisible(false);
			} else {
				logout.setVisible(false);
				login.setVisible(true);
			}
		}
		return true;
	}

	/**
	 * Runs on the timer thread and moves to the UI thread. While App is still loading, it
	 * schedules a new copy of itself on timer one second later; once loading ends it rebuilds the
	 * grid, restarts polling if needed and hides the spinner. With timer null, the chain stops.
	 */
	class UpdateTimePublishsTask extends TimerTask {
		public void run() {
			runOnUiThread(new Runnable(){
				public void run() {
					Log.i("SPEED UP LOADING ISSUES","onTask2 - inicio updateissues:"+App.loadingIssues);
					if(!App.loadingIssues) {
						datasource = App.getDatasourcereadonly();
						final ArrayList<Issue> issues;
						if(cd.equals("")) {
							issues = datasource.getAllIssue();
						} else {
							issues = datasource.getAllIssue(cd);
						}
						if(issues!=null) {
							for(Issue t: issues) {
								if(t.getDownloadStatus()==10 || t.getDownloadStatus()==20) {
									startUpdate();
									break;
								}
							}
						}
						mGridview1.setAdapter(new IssueAdapter(ListIssueActivity.this, issues));				
						setProgressBarIndeterminateVisibility(false);
					} else if(timer!=null) {
						timer.schedule(new UpdateTimePublishsTask(), 1000);
					}
					Log.i("SPEED UP LOADING ISSUES","onTask2 - fim updateissues");
				}
			});
		};
	}
	
	/**
	 * Calls after the first add another UpdateTimeTask to the existing autoupdate timer, starting
	 * after 2 s and repeating every 3 s.
	 */
	private void startUpdate() {
		if(this.autoupdate==null) {
			this.autoupdate = new Timer();
			this.autoupdate.scheduleAtFixedRate(new UpdateTimeTask(),2000,3000);
			this.indownload = true;
		} else {
			this.autoupdate.scheduleAtFixedRate(new UpdateTimeTask(),2000,3000);
			this.indownload = true;
		}
		// Makes sure timer exists, so onResume does not start a new UpdateTimePublishsTask chain
		// while it is set.
		if(timer==null) {
			timer = new Timer();
		}
	}
	
	/**
	 * Every period asks the current adapter, on the UI thread, to refresh its issues.
	 */
	class UpdateTimeTask extends TimerTask {
		public void run() {
			runOnUiThread(new Runnable(){
				public void run() {
					((IssueAdapter)mGridview1.getAdapter()).updateIssues();
				}
			});
		};
	}
	
	/**
	 * A cancelled java.util.Timer cannot take new tasks, so both fields are set to null and later
	 * calls build new timers; purge drops the cancelled tasks.
	 */
	private void stopUpdate() {
		if(this.autoupdate!=null) {
			this.autoupdate.cancel();
			this.autoupdate.purge();
			this.autoupdate = null;
		}
		if(timer!=null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	
	@Override
	protected void onStop() {
	    super.onStop();  // Always call the superclass method first
	    this.stopUpdate();

	}
	
	@Override
	protected void onResume() {
		Log.i("SPEED UP LOADING ISSUES","onResume - inicio updateallissues:"+indownload);
		super.onResume();
		invalidateOptionsMenu();
		// onStop cancelled the reload that waits for loading to end, so it starts again.
		if(timer==null && App.loadingIssues) {
			timer = new Timer();
			timer.schedule(new UpdateTimePublishsTask(), 1000);
		}
		// After a download was seen, polling starts again; otherwise the list is read once and
		// given to the existing adapter, and a null or empty result leaves the grid as it is.
		if(indownload) {
			startUpdate();
		} else {
			final ArrayList<Issue> issues;
			if(cd.equals("")) {
				issues = datasource.getAllIssue();
			} else {
				actualPublish = datasource.getPublishByCd(cd);
				issues = datasource.getAllIssue(cd);
			}
			if(issues!=null && !issues.isEmpty()) {
				((IssueAdapter)mGridview1.getAdapter()).setIssues(issues);
				runOnUiThread(new Runnable(){
					public void run() {
						((IssueAdapter)mGridview1.getAdapter()).updateAllIssues();
					}
				});
			}
		}
		//resume the timer
		if(timer==null) {
			timer = new Timer();
		}
		App.onResume();
		Log.i("SPEED UP LOADING ISSUES","onResume - fim updateallissues");
	}
	
	@Override
	public void updateLogin() {
		final ArrayList<Issue> issues;
		if(cd.equals("")) {
			issues = datasource.getAllIssue();
		} else {
			actualPublish = datasource.getPublishByCd(cd);
			issues = datasource.getAllIssue(cd);
		}
		Log.i("SPEED UP LOADING ISSUES", "Get all issues");
		for(Issue t: issues) {
			if(t.getDownloadStatus()==10 || t.getDownloadStatus()==20) {
				this.stopUpdate();
				startUpdate();
				break;
			}
		}
		Log.i("SPEED UP LOADING ISSUES", "Verficiou se tem alguma realizando download");
		runOnUiThread(new Runnable(){
			public void run() {
				mGridview1.setAdapter(new IssueAdapter(ListIssueActivity.this, issues));
			}
		});
	}
	@Override
	public void onRefresh() {
		Log.d("maven", "Refresh issues ");
		//atualiza a lista de publicacoes
		App.refreshIssues();
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeRefresh.setRefreshing(false);
                updateAllIssues();
            }
        }, 4000);
	}
	
	/**
	 * Keeps the current adapter and swaps its list; a null or empty result leaves the grid
	 * unchanged. The redraw runs through runOnUiThread.
	 */
	public void updateAllIssues() {
		Log.d("maven debug", "ATUALIZANDO TODAS AS EDICOES");
		final ArrayList<Issue> issues;
		if(cd.equals("")) {
			issues = datasource.getAllIssue();
		} else {
			actualPublish = datasource.getPublishByCd(cd);
			issues = datasource.getAllIssue(cd);
		}
		if(issues !=null && !issues.isEmpty()) {
			Log.d("maven", "First issue = "+issues.get(0).getTitulo());
			((IssueAdapter)mGridview1.getAdapter()).setIssues(issues);
			runOnUiThread(new Runnable(){
				public void run() {
					((IssueAdapter)mGridview1.getAdapter()).updateAllIssues();
				}
			});
		}
	}
	
	
	
}
