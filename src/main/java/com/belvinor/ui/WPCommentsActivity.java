/*
 * Shows the comments of one article in a pull-to-refresh list, fetching them a page at a time over
 * HTTP and appending each parsed page to one list that backs the adapter. setupViews reads the
 * article id from the launching intent, wires the toolbar, footer and list, then requests page 1.
 * ArticleCommentsHandler parses each response and passes it to updateArticleCommentsList, which
 * advances currentPage and switches the footer between "show more" and hidden. isCommentLoading
 * stops the footer and the add-comment button from starting a second request, and isPullToRefresh
 * tells the handler to clear the list before appending page 1.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Comment;
import com.belvinor.parse.CommentInfo;
import com.belvinor.parse.WPAPI;
import com.belvinor.parse.WPArticlesParser;
import com.belvinor.ui.adapter.CommentsAdapter;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshListView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Lint's handler-leak warning is suppressed because ArticleCommentsHandler is a non-static inner
 * class that keeps a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class WPCommentsActivity extends BaseHeaderActivity implements PullToRefreshBase.OnRefreshListener<ListView>{

	private static final String LOGID = WPCommentsActivity.class.getSimpleName();
	/**
	 * DATE, AUTHOR and COMMENT are the extra keys under which a tapped comment's fields are passed
	 * to WPCommentDetailActivity.
	 */
	public final static String DATE = "date";
	public final static String AUTHOR = "author";
	public final static String COMMENT = "comment";
	protected PullToRefreshListView mPullToRefreshListView;
	/**
	 * Holds the result of the latest parse and is replaced on every successful response.
	 */
	private CommentInfo mCommentsInfo;
	private WPAPI wpAPI;
	/**
	 * The adapter is given this list, so pages are added in place followed by
	 * notifyDataSetChanged. Assigning a new list only takes effect after setAdapterToCommentsList
	 * runs again, which is what onActivityResult does.
	 */
	private ArrayList<Comment> mCommentList;
	
	private View loadingView, footerView;
	private ProgressBar mCommentLoadingSpinner;	
	private TextView mCommentLoadingText, mNoCommentsText;
	
	private String mArticleID = "";
	/**
	 * currentPage is the page the footer will request next. Example: totalPages 3 and page 1
	 * loaded gives currentPage 2. After page 3 loads it stays 3 and the footer hides.
	 */
	private int currentPage = 1, totalPages = 0;
	/**
	 * isCommentLoading is set when a request starts and cleared by the handler. isPullToRefresh is
	 * set in onRefresh and cleared in onPullToRefreshComplete.
	 */
	private boolean isCommentLoading = false, isPullToRefresh = false;
	
	private CommentsAdapter mCommentAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActivityLayout("wp_comment_layout");
		wpAPI = GlobalVariables.getInstance().getWPAPIs();
		setupViews();
	}
	
	private void setupViews(){
		ALCUtils.debugLog(LOGID, "setupViews()");

		
		getToolbar().setHeaderTitle(getResources().getString(ALCUtils.getResourceId("string", "title_comment")));
		
		// The launching intent must carry extras that include the article id.
		mArticleID = getIntent().getExtras().getString("ARTICLE_ID_EXTRA");
		loadingView = (LinearLayout)findViewById(ALCUtils.getResourceId("id", "loading_view"));
		
		getToolbar().setToolbarRightButton1(ALCUtils.getResourceId("drawable", "btn_write_comment_new"), "Add comment", new Toolbar.OnMenuItemClickListener(){

			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				// Ignored while a page request is running. Request code 0 is the one
				// onActivityResult matches.
				if(!isCommentLoading){
					GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mArticleID, "Add Comment");
					Intent addCommentIntent = new Intent(getApplicationContext(), WPAddCommentActivity.class);
					addCommentIntent.putExtra("ARTICLE_ID_EXTRA", mArticleID);
					startActivityForResult(addCommentIntent, 0);
				}
				return true;
			}});	

		
		mNoCommentsText = (TextView)findViewById(ALCUtils.getResourceId("id", "no_articles"));
		mNoCommentsText.setText(getResources().getString(ALCUtils.getResourceId("string", "no_comments")));
		mNoCommentsText.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		mNoCommentsText.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);		
		mNoCommentsText.setVisibility(View.GONE);
		
		mPullToRefreshListView = (PullToRefreshListView)findViewById(ALCUtils.getResourceId("id", "pull_to_refresh_list"));
		mPullToRefreshListView.setOnRefreshListener(this);	
		
		mCommentList = new ArrayList<Comment>();
		
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = li.inflate(ALCUtils.getResourceId("layout", "list_show_more_footer"), null, true);
		// The footer is added before setAdapterToCommentsList sets the adapter, an order older
		// ListView versions require.
		getCommentsListView().addFooterView(footerView);
		
		mCommentLoadingSpinner = (ProgressBar)footerView.findViewById(ALCUtils.getResourceId("id", "loading_spinner"));
		mCommentLoadingSpinner.setVisibility(View.GONE);
		
		mCommentLoadingText = (TextView)footerView.findViewById(ALCUtils.getResourceId("id", "footer_text"));
		mCommentLoadingText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		footerView.setOnClickListener(new OnFooterClickListener());
		
		getCommentsListView().setOnItemClickListener(new ListItemClickListener());
		
		setAdapterToCommentsList();
		
		// Loads the first page; currentPage is still 1 here.
		requestToGetArticleComments(mArticleID, currentPage);
	}
	
	/**
	 * Builds a fresh adapter over the current mCommentList, hides the footer and shows the
	 * full-screen loading view until a response arrives.
	 */
	private void setAdapterToCommentsList(){
		mCommentAdapter = new CommentsAdapter(this);
		mCommentAdapter.setListData(mCommentList);
		getCommentsListView().setAdapter(mCommentAdapter);		
		setFooterStatus(2);
		showLoadingView(true);
	}
	
	private void requestToGetArticleComments(String ArticleID, int pageNumber){
		ALCUtils.debugLog(LOGID, "requestToGetArticleComments() "+pageNumber);		
		isCommentLoading = true;		
		// A new handler is set on the shared connection before each get, so this request's result
		// reaches ArticleCommentsHandler. The endpoint is a format string filled with the article
		// id, then the page number.
		getHttpConnection().setHandler(new ArticleCommentsHandler());
		getHttpConnection().get(String.format(wpAPI.getServer() + wpAPI.getComments(),ArticleID, pageNumber));
	}
	
	/**
	 * currentPage-1 counts the pages already shown. Example: totalPages 3 and currentPage 2 gives
	 * 3 > 1, so "show more" comes back for a retry. On the first load, totalPages 0 and
	 * currentPage 1 gives 0 == 0, so the footer hides.
	 */
	private void updateParseErrorView(){			
		if(totalPages > currentPage-1){
			setFooterStatus(0);					
			isCommentLoading = false;
		}else if(totalPages == currentPage-1){
			setFooterStatus(2);
			isCommentLoading = false;
		}
		onPullToRefreshComplete();
		showLoadingView(false);
		showToastMessage(AlertUtils.PARSE_ERROR);		
	}		
	
	private void updateArticleCommentsList(){
		
		totalPages = mCommentsInfo.getMaxNumCommentPages();
		
		// An empty page with comments already listed changes nothing. An empty page with an empty
		// adapter shows the "no comments" text instead.
		if((mCommentList != null) && mCommentsInfo.getCommentsList().size() > 0){			
			mNoCommentsText.setVisibility(View.GONE);			
			for(Comment c: mCommentsInfo.getCommentsList()){				
				mCommentList.add(c);
			}			
			mCommentAdapter.notifyDataSetChanged();
			
			isCommentLoading = false; 
			 
			// Example: totalPages 2 and currentPage 1 moves to page 2 and shows "show more". When
			// the two are equal, all pages are loaded and the footer hides.
			if(totalPages > currentPage){
				currentPage++;
				setFooterStatus(0);
			}else if(totalPages == currentPage){
				setFooterStatus(2);
			}			
		}else if(mCommentAdapter.getCount() == 0){
			setFooterStatus(2);
			mNoCommentsText.setVisibility(View.VISIBLE);
			isCommentLoading = false;
		}
		ALCUtils.debugLog(LOGID, "totalPages : "+totalPages +" , "+"currentPage : "+currentPage);
	}
	
	protected ListView getCommentsListView() {
		return mPullToRefreshListView.getRefreshableView();
	}	
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The label shows the time stored by setUpdatedCurrentTime. It is left unchanged when no
		// time has been stored.
		String lastUpdated = ALCUtils.getSharedPreference().getString("wp_comments_refresh", "");		
		if(lastUpdated.length() > 0){			
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("Last Updated: " + lastUpdated);
		}			
		isPullToRefresh = true;
		// A refresh always asks for page 1. The old comments stay on screen until the handler
		// clears them when the response arrives.
		requestToGetArticleComments(mArticleID, 1);		
	}
	
	/**
	 * The refresh animation is stopped only when a pull started it. The stored time is updated
	 * after every response, including errors and normal page loads.
	 */
	public void onPullToRefreshComplete(){		
		if(mPullToRefreshListView != null && isPullToRefresh){
			mPullToRefreshListView.onRefreshComplete();		
			isPullToRefresh = false;
		}		
		setUpdatedCurrentTime();
	}
	
	private void setUpdatedCurrentTime(){
		// Locale.ENGLISH keeps the stored timestamp in the same digits on every device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
		String currentTime = sdf.format(Calendar.getInstance().getTime()).toString();
		ALCUtils.setStringPreference("wp_comments_refresh", currentTime);		
	}
	
	/**
	 * This Method is responsible for set footer view status
	 * @param loadType 0 = show more, 1 = loading, 2 = hidden
	 */
	private void setFooterStatus(int loadType){
		ALCUtils.debugLog(LOGID, "setArticleLoadingView() : "+ loadType);
		switch(loadType){
		case 0: footerView.setVisibility(View.VISIBLE);
			mCommentLoadingText.setText(getResources().getString(ALCUtils.getResourceId("string", "show_more_text")));
			mCommentLoadingSpinner.setVisibility(View.GONE);break;
		case 1:footerView.setVisibility(View.VISIBLE);
			mCommentLoadingText.setText(getResources().getString(ALCUtils.getResourceId("string", "loading_text")));
			mCommentLoadingSpinner.setVisibility(View.VISIBLE);break;
		case 2:footerView.setVisibility(View.GONE);break;
		}
	}
	
	private void showLoadingView(boolean value){
		loadingView.setVisibility(value?View.VISIBLE:View.GONE);
	}	
	
	/**
	 * Created in requestToGetArticleComments on the UI thread, so handleMessage runs on that
	 * thread's looper and can touch views.
	 */
	private class ArticleCommentsHandler extends Handler{
		
		public void handleMessage(Message msg) {
			switch(msg.what){
			case HttpConnection.DID_SUCCEED:
				String serverResponse = (String)msg.obj;
				ALCUtils.debugLog(LOGID, "---Response Start---\n" + serverResponse + "\n---Response End---");
				mCommentsInfo = WPArticlesParser.parseArticleComments(serverResponse);
				if(mCommentsInfo != null && mCommentsInfo.isValidParse()){
					// Only an error field equal to "1" is treated as a comment page. Any other
					// value shows the "no comments" text.
					if(mCommentsInfo.getError().equalsIgnoreCase("1")){	
						if(isPullToRefresh){
							// On refresh, page 1 replaces the list: the counter is reset and the
							// list cleared before updateArticleCommentsList appends, and that call
							// then sets the final footer state.
							currentPage = 1;
							mCommentList.clear();
							mCommentAdapter.notifyDataSetChanged();
							setFooterStatus(1);
							onPullToRefreshComplete();
						}
						updateArticleCommentsList();					
					}else{		
						isCommentLoading = false;
						mNoCommentsText.setVisibility(View.VISIBLE);
						onPullToRefreshComplete();
					}			
					showLoadingView(false);					
				}else{
					updateParseErrorView();
				}				
				break;
			// Network and server failures leave the list, page counter and footer as they were and
			// show only a toast.
			case HttpConnection.DID_ERROR :
				onPullToRefreshComplete();
				isCommentLoading = false;				
				showToastMessage(AlertUtils.SERVER_ERROR);
				showLoadingView(false);
				break;
			case HttpConnection.NO_NETWORK_CONNECTIVITY :
				onPullToRefreshComplete();
				isCommentLoading = false;				
				showToastMessage(AlertUtils.NO_NETWORK);
				showLoadingView(false);
				break;
			}
		}
	}
	
	private class ListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
			// Because a footer was added, the ListView wraps the adapter, and adapter.getAdapter()
			// returns that wrapper, so pos indexes it directly.
			Comment comment = ((Comment) adapter.getAdapter().getItem(pos));
			Intent viewCommentIntent = new Intent(WPCommentsActivity.this, WPCommentDetailActivity.class);
			viewCommentIntent.putExtra(COMMENT, comment.getCommentContent());
			viewCommentIntent.putExtra(DATE, comment.getCommentDate());
			viewCommentIntent.putExtra(AUTHOR, comment.getCommentAuthor());
			startActivity(viewCommentIntent);			
		}
		
	}
	
	private class OnFooterClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			String footerText = mCommentLoadingText.getText().toString();
			// A footer tap is recognised by comparing its text with the "show more" string, so
			// taps during loading (status 1) do nothing.
			if(footerText.equalsIgnoreCase(getResources().getString(ALCUtils.getResourceId("string", "show_more_text"))) && !isCommentLoading){
				setFooterStatus(1);
				requestToGetArticleComments(mArticleID, currentPage);
			}			
		}
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a comment is added, the list, adapter and page counter start again from page 1.
		if(requestCode == 0 && resultCode == RESULT_OK){
			showToastMessage("Comment Added");			
			mCommentList = new ArrayList<Comment>();
			setAdapterToCommentsList();
			currentPage = 1;
			requestToGetArticleComments(mArticleID, currentPage);
		}
	}
	
	@Override
	protected void onPause() {
	super.onPause();
		// Both global flags are set on every pause, whether the screen is closing or opening
		// another one.
		GlobalVariables.isComingFromDetailView = true;
		GlobalVariables.isComingFromDetailViewFragment = true;
	}
}
