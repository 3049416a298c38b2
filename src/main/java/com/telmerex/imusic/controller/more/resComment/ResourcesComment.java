/*
 * Shows the comments for one resource, lets the user post a new comment or reply to an existing
 * one, and lets them "up" a comment. A paginator fills a shared list that a LoadMoreListView
 * renders through CommentAdapter. The adapter draws each comment's chain of parent comments
 * recursively. fromHtml turns expression tags in text into inline images from assets, using the
 * grid items that initScreenSize builds. A Handler runs numbered messages that switch between the
 * soft keyboard and the expression grid. After a send or reply is handed to the network, the
 * static weak-reference listeners are told.
 */
package com.telmerex.imusic.controller.more.resComment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.globalLibrary.gwidget.IconView;
import com.telmerex.imusic.controller.base.ProgressBaseActivity;
import com.telmerex.imusic.controller.search.resultadapters.SearchResultBaseAdapter;
import com.telmerex.imusic.notification.ResNotificationCenter;
import com.telmerex.imusic.share.ShareManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.DateUtils;
import com.telmerex.imusic.view.LoadMoreListView;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.iting.musiclib.model.CommonData;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetPresentCommendList;
import com.telmerex.net.imusic.CmdReplyResComment;
import com.telmerex.net.imusic.CmdSendResComment;
import com.telmerex.net.imusic.CmdUpResComment;
import com.telmerex.net.imusic.element.Comment;
import com.fenberen.xjiting.R;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 发表评论
 */
public class ResourcesComment extends ProgressBaseActivity {
	/**
	 * Kept as a field so the anonymous handlers and the inner adapter can reach the activity
	 * context.
	 */
	private Context context = this;

	/**
	 * Screen Y of the edit box from the last check that did not judge it moved; stays 0 until
	 * checkEditViewPosition first runs.
	 */
	private int editViewTop = 0;
	private long resId;
	private int resType;
	private String resName, singer;
	private EditText commentEdit;
	private GridView expressionGrid;
	/**
	 * Filled once by buildExpressionItems; fromHtml also reads it to match expression tags, so
	 * tags are only converted after it is filled.
	 */
	private List<ExpressionItemData> expressionItems = new ArrayList<ExpressionItemData>();

	private ResourcesCommentPaginator paginator;
	/**
	 * Handed to the paginator; it holds Object entries, which the adapter casts to Comment.
	 */
	private List<Object> comments;
	private LoadMoreListView commentListView;
	private CommentAdapter commentAdapter;
	
	private boolean replyMode = false;  //是否是回复模式
	
	/**
	 * Opens the screen only for resource types 5, 34, 32, 44 and 54; any other type only shows a
	 * toast, and no activity starts.
	 */
	public static void show(Context act, long resId, int resType, String resName,String singer) {
		if(resType == 5 || resType == 34 || resType == 32 || resType == 44 || resType==54){
			Intent commentIntent = new Intent(act, ResourcesComment.class);
			commentIntent.putExtra("resId", resId);
			commentIntent.putExtra("resType", resType);
			commentIntent.putExtra("resName", resName);
			commentIntent.putExtra("singer", singer);
			act.startActivity(commentIntent);
		}else{
			AppUtils.showToast(act, "此资源不支持评论");
		}
	}

	protected void showExpression(){
		handler.sendEmptyMessage(1);
	}
	
	protected void closeExpression(int delayMillis){
		switch(delayMillis){
		case 2:
			handler.sendEmptyMessage(2);
			break;
		case 6:
			handler.sendEmptyMessage(6);
			break;
		}
	}
	
	/**
	 * Reads the launch extras written by show(); a missing resId becomes 0 and a missing resType
	 * becomes 5.
	 */
	private void initViews(){
		Intent intent = getIntent();
		resId = intent.getLongExtra("resId", 0);
		resType = intent.getIntExtra("resType", 5);
		resName = intent.getStringExtra("resName");
		singer = intent.getStringExtra("singer");
		// The singer is appended as "name-singer" only when it is not blank and the type is 5, 34
		// or 44; types 32 and 54 show the name alone.
		if(singer == null || singer.trim().length() <= 0){
			getTitleBar().setTitle(resName);
		}else{
			if(resType == 5 || resType == 34 || resType == 44){
				getTitleBar().setTitle(resName + "-" + singer);
			}else{
				getTitleBar().setTitle(resName);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_comments);
	
		// Must run before the paginator is created, because the paginator takes resId and resType
		// from these fields.
		initViews();
		
		comments = new ArrayList<Object>();
		paginator = new ResourcesCommentPaginator(getContext(), comments, resId, resType);

		View sendButton = findViewById(R.id.comment_button);
		if(sendButton != null){
			sendButton.setOnClickListener(clickListener);
		}

		commentListView = (LoadMoreListView) findViewById(R.id.commment_listView);
		commentListView.setLoadingTxt("让评论飞一会儿");
		commentListView.setReleaseTxt("松开加载更多评论");
		commentAdapter=new CommentAdapter(getContext());
		commentListView.setBaseAdapter(commentAdapter);
		commentListView.setEmptyText("暂无评论，点击刷新");
		commentListView.setPaginator(paginator);
		commentListView.setAdapter(commentAdapter);
		commentListView.setDividerHeight(0);
		commentListView.setSelector(android.R.color.transparent);
		commentListView.setPadding(0, 0, 0, 0);
		
		commentEdit = (EditText)findViewById(R.id.comment_editview);
		// On touch-down, hides the expression grid (message 2 then raises the keyboard) and
		// records the box's position for later checks.
		commentEdit.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent evt) {
				if(evt.getAction() == MotionEvent.ACTION_DOWN){
					closeExpression(2);
					checkEditViewPosition();
				}
				// Returning false lets the EditText still handle the touch itself, so it keeps
				// focus and cursor placement.
				return false;
			}
		});

		// Loads the first page of comments; after a send or reply, page 0 is requested again to
		// refresh the list.
		paginator.request(0);
		
		// Pre-fills the edit box with a suggested comment, fetched from the network on the first
		// call.
		loadPresentComment();
		
		initScreenSize();
	}
	
	@SuppressWarnings("deprecation")
	private void initScreenSize(){
		try {
			findViewById(R.id.comment_expression_btn).setOnClickListener(clickListener);
			expressionGrid = (GridView)findViewById(R.id.comment_expression);
			expressionGrid.setGravity(Gravity.TOP | Gravity.LEFT);
			expressionGrid.setVerticalSpacing(1);
			expressionGrid.setAdapter(new ExpressionGrideAdapter(buildExpressionItems()));
			expressionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> aview, View view, int position, long id) {
					try {
						Editable edit = commentEdit.getText();
						int postion = commentEdit.getSelectionStart();
						// Each expression tag counts as 7 characters, so an insert is only made
						// when the cursor plus 7 stays within the 140-character comment limit;
						// fromHtml also reads tags as 7 characters.
						if((postion + 7) <= 140){
							edit.insert(postion, expressionItems.get(position).exName);
							commentEdit.setText(edit);
							commentEdit.setSelection(postion+7);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each string-array entry has its first 11 characters as the image name and the rest as the
	 * tag typed into text. The bitmap is loaded and scaled at build time, and the same list object
	 * is returned to the grid adapter.
	 */
	private List<ExpressionItemData> buildExpressionItems(){
		String[] ens = getResources().getStringArray(R.array.expressions);
		for(String en : ens){
			ExpressionItemData pd = new ExpressionItemData();
			pd.imgName = en.substring(0, 11);
			pd.exName = en.substring(11);
			pd.exImg = loadExpressionBitmap(pd.imgName);
			expressionItems.add(pd);
		}
		return expressionItems;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Obtained lazily by whichever path first needs it, then reused.
	 */
	private InputMethodManager inputMethodManager;
	
	/**
	 * Bound to the looper of the thread that builds the activity. Message codes: 1 shows the grid,
	 * 2 hides it and then shows the keyboard, 3 and 4 are their delayed second steps, 5 hides the
	 * keyboard, and 6 only hides the grid.
	 */
	private Handler handler = new Handler(Looper.myLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Hides the keyboard only if the edit box looks pushed up by it, then shows the grid
			// 100 ms later so the two do not fight over the space.
			case 1: {
				if(checkEditViewPosition()){
					if(inputMethodManager == null){
						inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					}
					inputMethodManager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
				}
				handler.sendEmptyMessageDelayed(3, 100);
			}
			break;
			// The keyboard is requested 100 ms after the grid is gone, the reverse order of
			// message 1.
			case 2: {
				expressionGrid.setVisibility(View.GONE);
				handler.sendEmptyMessageDelayed(4, 100);
			}
			break;
			case 3: {
				expressionGrid.setVisibility(View.VISIBLE);
			}
			break;
			case 4: {
				if(inputMethodManager == null){
					inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				}
				inputMethodManager.showSoftInput(commentEdit, 0);
			}
			break;
			case 5: {
				hideKeyboard(commentEdit);
			}
			break;
			case 6: {
				expressionGrid.setVisibility(View.GONE);
			}
			break;
			}
		}
	};
	
	private List<String> presentComments = new ArrayList<String>();
	/**
	 * Starts at -1 so the first random pick never counts as a repeat.
	 */
	private int lastPresentIndex = -1;
	
	/**
	 * Requires a non-empty presentComments list. If the random index equals the previous one, it
	 * steps to a neighbour: with 3 items and a previous index of 2, a repeat of 2 gives 1; with a
	 * previous index of 0, a repeat of 0 gives 1.
	 */
	private void showRandomPresentComment(){
		Random ran = new Random();
		int count = presentComments.size();
		// Math.abs of the remainder keeps the index in 0..count-1 even when nextInt is negative.
		int index = Math.abs(ran.nextInt() % (count));
		if(index != lastPresentIndex){
			lastPresentIndex = index;
		}else if(count > 1){
			if(count > (lastPresentIndex + 1)){
				lastPresentIndex++;
			}else{
				lastPresentIndex--;
			}
			index = lastPresentIndex;
		}
		String present = presentComments.get(index);
		commentEdit.setText(fromHtml(present));
		commentEdit.setSelection(commentEdit.getText().length());
	}
	
	/**
	 * Uses the cached suggestions when present. Otherwise it requests type 3 from the network, and
	 * on a non-empty result it stores the list and shows one pick; an empty result leaves the box
	 * unchanged.
	 */
	private void loadPresentComment(){
		if(presentComments != null && presentComments.size() > 0){
			showRandomPresentComment();
		}else{
			CmdGetPresentCommendList cmd = new CmdGetPresentCommendList();
			cmd.request.type = 3;
			NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
				@Override
				protected void networkEnd(Object o) {
					if( o instanceof CmdGetPresentCommendList ){
						CmdGetPresentCommendList obj = (CmdGetPresentCommendList) o;
						try {
							if(obj.response != null && obj.response.result != null && obj.response.result.size() > 0){
								presentComments = obj.response.result;
								if(presentComments != null && presentComments.size() > 0){
									showRandomPresentComment();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void networkError(Object o, String errorCode, String errorMsg) {
					AppUtils.showToast(getApplicationContext(), errorMsg);
				}
			});
		}
	}
	
	/**
	 * 判断输入框是否已上移（如软键盘弹出），否则记录其当前位置
	 */
	private boolean checkEditViewPosition(){
		boolean moved = false;
		int[] on = new int[2];
		commentEdit.getLocationOnScreen(on);
		// Compares against the stored top with a 10 px tolerance. With a stored top of 1800, a Y
		// of 1000 gives 1010 < 1800, so the box counts as moved and the stored value stays. A Y of
		// 1795 gives 1805, which is not less, so 1795 is stored.
		if((on[1] + 10) < editViewTop){
			moved = true;
		}else{
			editViewTop = on[1];
		}
		return moved;
	}
	
	/**
	 * 隐藏输入法键盘并退出回复模式
	 */
	private void hideKeyboard(View view){
		if(inputMethodManager == null){
			inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		// Resetting the hint here means any path that hides the keyboard also leaves reply mode.
		commentEdit.setHint("我来说两句");
		replyMode = false;
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.comment_expression_btn:
				showExpression();
				break;
			case R.id.comment_button:
				sendOrReplyComment();
				break;
			case R.id.comment_popu_share:
				// Album resources (type 34) use the album share dialog with type 3; all others
				// pass their own type.
				if(resType == 34) {
					ShareManager.showShareAlbumDialog(context, resId, 3, resName, singer);
				} else {
					ShareManager.showShareDialog(context, resId, resType, resName, singer);
				}
				
				break;
			}
		}
	};

	/**
	 * 发表或回复评论
	 */
	private void sendOrReplyComment(){
		// Success means the request passed local checks and was handed to the network, not that
		// the server accepted it. On success, the keyboard and grid close and a new suggestion
		// fills the box.
		boolean success = false;
		if(replyMode){
			if(replyComment()){
				replyMode = false;
				success = true;
			}
		}else{
			success = sendComment();
		}
		if(success){
			hideKeyboard(commentEdit);
			closeExpression(6);
			loadPresentComment();
		}
	}
	
	/**
	 * 回复歌曲评论
	 */
	private boolean replyComment(){
		// Validates the trimmed text: it must be non-empty and at most 140 characters. It then
		// sends a reply to the comment whose id was stored by the last row click.
		String content = commentEdit.getText() == null ? null : commentEdit.getText().toString().trim();
		if(TextUtils.isEmpty(content)){
			AppUtils.showToast(getApplicationContext(), "请输入歌曲评论");
			return false;
		}else if(content != null && content.length() > 140){
			AppUtils.showToast(getApplicationContext(), "输入评论不能超过140字！");
			return false;
		}else{
			CmdReplyResComment cmd = new CmdReplyResComment();
			cmd.request.resId = this.resId;
			// Set in CommentAdapter.getView's row click listener just before replyToComment, so it
			// always names the row last tapped.
			cmd.request.commentId = this.replyCommentId;
			cmd.request.content = content;
			cmd.request.resType = this.resType;
			if(this.context == null){
				AppUtils.showToast(getApplicationContext(), "未成功！");
				return false;
			}
			// The box is cleared before the request returns, so a failed reply loses the typed
			// text.
			commentEdit.setText(null);
			NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
				@Override
				protected void networkEnd(Object o) {
					if( o instanceof CmdReplyResComment ){
						CmdReplyResComment result = (CmdReplyResComment) o;
						String msg = result.response.resInfo;
						// The server's resInfo text wins. Only when it is empty does resCode "0"
						// choose the success message and any other code the failure message.
						if(TextUtils.isEmpty(msg)){
							if("0".equals(result.response.resCode)){
								msg = "回复评论发送成功";
							}else{
								msg = "回复评论发送失败";
							}
						}
						AppUtils.showToast(getApplicationContext(), msg);
						// The page reload, listener notification and observer call run for every
						// response, including ones whose resCode is not "0".
						paginator.request(0);
						notifyCommentSendListeners();
						ResNotificationCenter.getInstance().notifyObservers(result.response.resObject, 0, 2);
					}
				}
				
				@Override
				protected void networkError(Object o, String errorCode, String errorMsg) {
					AppUtils.showToast(getApplicationContext(), errorMsg);
				}
			});
		}
		return true;
	}
	
	/**
	 * 发布歌曲评论
	 */
	private boolean sendComment(){
		// Same validation and response handling as replyComment, but posts a new top-level comment
		// and does not notify ResNotificationCenter.
		String content = commentEdit.getText() == null ? null : commentEdit.getText().toString().trim();
		if(TextUtils.isEmpty(content)){
			AppUtils.showToast(getApplicationContext(), "请输入评论内容");
			return false;
		}else if(content != null && content.length() > 140){
			AppUtils.showToast(getApplicationContext(), "输入评论不能超过140字！");
			return false;
		}else{
			commentEdit.setText(null);
			CmdSendResComment cmd = new CmdSendResComment();
			cmd.request.resId = this.resId;
			cmd.request.content = content;
			cmd.request.resType = this.resType;
			if(this.context == null){
				AppUtils.showToast(getApplicationContext(), "未成功！");
				return false;
			}
			NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
				@Override
				protected void networkEnd(Object o) {
					if( o instanceof CmdSendResComment ){
						CmdSendResComment result = (CmdSendResComment) o;
						String msg = result.response.resInfo;
						if(TextUtils.isEmpty(msg)){
							if("0".equals(result.response.resCode)){
								msg = "评论发送成功";
							}else{
								msg = "评论发送失败";
							}
						}
						AppUtils.showToast(getApplicationContext(), msg);
						paginator.request(0);
						notifyCommentSendListeners();
					}
				}

				@Override
				protected void networkError(Object o, String errorCode, String errorMsg) {
					AppUtils.showToast(getApplicationContext(), errorMsg);
				}
			});
		}
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titlebar) {}
	
	/**
	 * Loads expression/<name>.png from assets and scales it uniformly to one sixteenth of the
	 * screen width. On a 1080 px screen with a 90 px image, the scale is 67.5/90 = 0.75. Any
	 * failure, such as a missing asset, is caught and returns null.
	 */
	private Bitmap loadExpressionBitmap(String picName){
		Bitmap resizeBmp = null;
		try {
			InputStream is = getAssets().open("expression/"+picName+".png");
			Bitmap bmp=BitmapFactory.decodeStream(is);
			Matrix matrix = new Matrix();
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			float scaleWeight = (float)(getResources().getDisplayMetrics().widthPixels/16f)/(float)width;
			matrix.postScale(scaleWeight, scaleWeight);
			resizeBmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
			bmp.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resizeBmp;
	}
	
	class ExpressionItemData {
		public String imgName;
		public String exName;
		public Bitmap exImg;
	}
	
	/**
	 * Backs the expression grid; its positions match expressionItems, which the grid click handler
	 * indexes directly.
	 */
	class ExpressionGrideAdapter extends BaseAdapter{
		private List<ExpressionItemData> expressions;
		
		public ExpressionGrideAdapter(List<ExpressionItemData> list){
			setData(list);
		}
		
		public void setData(List<ExpressionItemData> list){
			this.expressions = list;
		}
		
		@Override
		public int getCount() {
			return expressions == null ? 0 : expressions.size();
		}

		@Override
		public ExpressionItemData getItem(int position) {
			return expressions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh ImageView is built on every call, and a null or recycled bitmap leaves the
			// cell empty.
			ImageView imageView = new ImageView(getContext());
			imageView.setPadding(0, diptopx(10), 0, diptopx(10));
			ExpressionItemData pi = getItem(position);
			if(pi.exImg != null && (!pi.exImg.isRecycled())){
				imageView.setImageBitmap(pi.exImg);
			}
			return imageView;
		}
	}
	
	/**
	 * Supplies images for img tags produced by fromHtml. Sources starting with "zemoji_" load from
	 * the assets folder at a fixed 18 dp square; anything else is treated as a URL and drawn at
	 * its own size. Any failure returns null.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {   
		@Override   
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			if(source != null){
				try {
					if(source.startsWith("zemoji_")){
						InputStream is = getAssets().open("expression/"+source+".png");
						drawable = Drawable.createFromStream(is, "");
						drawable.setBounds(0, 0, diptopx(18), diptopx(18));
					}else{
						URL url = new URL(source);
						drawable = Drawable.createFromStream(url.openStream(), "");
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return drawable;
		}
	}; 
	
	/**
	 * Finds each "[em:" tag, takes it as 7 characters, and if it equals a known expression name,
	 * replaces every occurrence with an img tag whose src is that image name. Unknown tags stay as
	 * typed.
	 */
	public Spanned fromHtml(String source){
		int start = source.indexOf("[em:", 0);
		while(start >= 0){
			try {
				int end = start + 7;
				// A tag cut off by the end of the string throws here; the catch below stops the
				// scan and leaves the rest unconverted.
				String exStr = source.substring(start, end);
				for(ExpressionItemData pi : expressionItems){
					if(pi.exName.equals(exStr)){
						source = source.replace(exStr, "<img src=\""+pi.imgName+"\" />");
						break;
					}
				}
				// Searching from start + 4 skips the tag just handled, whether it was replaced or
				// left as it was.
				start = source.indexOf("[em:", start + 4);
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
		return Html.fromHtml(source, imageGetter, null);
	}
	
	@Override
	public void onBackPressed() {
		// Hiding the keyboard first also leaves reply mode.
		hideKeyboard(commentEdit);
		super.onBackPressed();
	}

	/**
	 * 评论适配器
	 */
	class CommentAdapter extends SearchResultBaseAdapter {
		
		class ViewHolder{
			TextView autherName;
			SimpleDraweeView autherImage;
			TextView dingCount;
			TextView contentText;
			TextView sourceText;
			FrameLayout oldCommentLayout;
			View dingLayout;
			IconView handIcon;
		}
		
		/**
		 * Holds the holder of the row being bound; it is only meaningful inside a getView call.
		 */
		private ViewHolder currentHolder;
		
		public CommentAdapter(Context context) {
			super(context);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {}
		
		private ViewHolder createViewHolder(View view){
			ViewHolder holder = new ViewHolder();
			holder.autherName = (TextView)view.findViewById(R.id.comment_item_auther);
			holder.autherImage = (SimpleDraweeView)view.findViewById(R.id.comment_item_auther_img);
			holder.dingCount = (TextView)view.findViewById(R.id.comment_item_ding);
			holder.contentText = (TextView)view.findViewById(R.id.comment_item_cotent);
			holder.sourceText = (TextView)view.findViewById(R.id.comment_item_comefrom);
			holder.oldCommentLayout = (FrameLayout)view.findViewById(R.id.comment_item_oldcomment);
			holder.dingLayout = view.findViewById(R.id.comment_item_ding_layout);
			holder.handIcon = (IconView)view.findViewById(R.id.icon_hand);
			return holder;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object o = getItem(position);
			Comment comment = (Comment) o;
			if(convertView == null){
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.more_comments_item, parent, false);
				currentHolder = createViewHolder(convertView);
				convertView.setTag(currentHolder);
			}else{
				currentHolder = (ViewHolder)convertView.getTag();
				// A recycled view without a holder tag is discarded and inflated fresh.
				if(currentHolder == null){
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.more_comments_item, parent, false);
					currentHolder = createViewHolder(convertView);
					convertView.setTag(currentHolder);
				}
			}
			// Starts the parent-comment chain at layer 1, or hides the frame when the comment has
			// no parent.
			fillOldComment(currentHolder.oldCommentLayout, comment.parent,1);
			currentHolder.autherImage.setTag(position);
			currentHolder.autherImage.setOnClickListener(this);
			currentHolder.autherName.setText((comment.user == null || comment.user.trim().length()<=0)?"匿名":comment.user);
			// The default avatar is set first, so a recycled row does not briefly show the
			// previous user's picture.
			currentHolder.autherImage.setImageResource(R.drawable.default_photo_icon);
			if(comment.headImage != null){
				currentHolder.autherImage.setImageURI(Uri.parse(comment.headImage));
			}else{
				currentHolder.autherImage.setImageResource(R.drawable.default_photo_icon);
			}
			currentHolder.dingCount.setText(String.valueOf(comment.commentUpCount));
			if(comment.content != null){
				currentHolder.contentText.setText(fromHtml(comment.content));
			}
			currentHolder.sourceText.setText(DateUtils.getOnTime(comment.createdDate)+" "+(comment.province==null?"":comment.province));
			currentHolder.dingLayout.setTag(position);
			currentHolder.dingLayout.setOnClickListener(this);
			// Tapping a row stores its comment id for replyComment, then enters reply mode if that
			// comment allows replies.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					replyCommentId = comment.id;
					replyToComment(position);
				}
			});
			// A canTodayUp of 0 colours the hand icon, marking it as already upped today;
			// upComment sets this after an up.
			if(comment.canTodayUp == 0){
                currentHolder.handIcon.setIconColor("#ff9c5a");
            }else{
                currentHolder.handIcon.setIconColor(R.color.gray_bf);
            }
			return convertView;
		}
		
		private void openUserHome(long userId,long loginAccountID) {
			CommonData.RunToUserHome(ResourcesComment.this.context, userId, loginAccountID);
		}

		@SuppressLint("InflateParams")
		private void fillOldComment(FrameLayout oldCommentLayout,Comment comment,int layer){
			if(comment != null && ResourcesComment.this.context != null){
				oldCommentLayout.setVisibility(View.VISIBLE);
				oldCommentLayout.setBackgroundResource(R.drawable.comment_old_bg);
				View oldLayout = LayoutInflater.from(ResourcesComment.this.context).inflate(R.layout.more_comments_item_old, null);
				
				TextView oautherText = (TextView)oldLayout.findViewById(R.id.comment_item_old_auther);
				oautherText.setText((comment.user == null || comment.user.trim().length()<=0)?"匿名":comment.user);
				oautherText.setBackgroundColor(0xfff9f8e8);
				
				TextView ocontentText = (TextView)oldLayout.findViewById(R.id.comment_item_old_cotent);
				ocontentText.setText(fromHtml(comment.content));
				ocontentText.setBackgroundColor(0xfff9f8e8);
				
				FrameLayout oo = (FrameLayout)oldLayout.findViewById(R.id.comment_item_oldcomment);
				// Before Ice Cream Sandwich, nesting stops at layer 4 by hiding that frame instead
				// of recursing.
				if(Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH && layer==4){
					oo.setVisibility(View.GONE);
				}else{
					fillOldComment(oo, comment.parent,layer+1);
				}
				// Clearing first keeps a recycled row from stacking the old chain under the new
				// one.
				oldCommentLayout.removeAllViews();
				oldCommentLayout.addView(oldLayout);
			}else{
				oldCommentLayout.setVisibility(View.GONE);
			}
		}

		/**
		 * Both clickable views carry their row position as a tag, which is used to look up the
		 * Comment.
		 */
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.comment_item_ding_layout){
				upComment(v);
			}else if(v.getId() == R.id.comment_item_auther_img){
				int position = (Integer)v.getTag();
				Comment comment = (Comment)getItem(position);
				openUserHome(comment.userId,comment.loginAccountId);
			}
		}
		
		/**
		 * 回复评论
		 */
		private void replyToComment(int position){
			Comment comment = (Comment)commentAdapter.getItem(position);
			if(comment.canReply == 0){
				AppUtils.showToast(getApplicationContext(), "该评论不能回复！");
			}else{
				commentEdit.requestFocus();
				commentEdit.setText(null);
				commentEdit.setHint("回复："+comment.user);
				// Setting replyMode makes the send button route to replyComment until hideKeyboard
				// or a successful reply clears it.
				replyMode = true;
				if(inputMethodManager == null){
					inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				}
				inputMethodManager.showSoftInput(commentEdit, 0);
			}
		}

		/**
		 * 顶评论
		 */
		private void upComment(View v){
			// Reads the row position from the tag set in getView. A comment with canUp 0 is
			// refused locally, without a network call.
			int position = (Integer)v.getTag();			
			final Comment comment = (Comment) commentAdapter.getItem(position);
			if(comment.canUp == 0){
				AppUtils.showToast(ResourcesComment.this.context, "该评论不支持顶操作！");
			}else{
				CmdUpResComment cmd = new CmdUpResComment();
				cmd.request.commentId = comment.id;
				cmd.request.resId = resId;
				cmd.request.resType = resType;
				if(ResourcesComment.this.context == null){
					AppUtils.showToast(getContext(), "未成功！");
					return;
				}
				NetworkManager.getInstance().connector(ResourcesComment.this.context, cmd, new QuietHandler(ResourcesComment.this.context) {
					@Override
					protected void networkEnd(Object o) {
						if( o instanceof CmdUpResComment ){
							CmdUpResComment result = (CmdUpResComment) o;
							if(result.response!=null){
								// Updates the shared Comment in place and redraws, so the new
								// count and icon colour show without reloading the page.
								comment.commentUpCount = result.response.commentUpCount;
								comment.canTodayUp = 0;
								notifyDataSetChanged();
								AppUtils.showToast(CommentAdapter.this.getContext(), "顶+1");
							}else{
								AppUtils.showToast(CommentAdapter.this.getContext(), "未成功！");
							}
						}
					}
					
					@Override
					public void networkError(Object o, String errorCode, String errorMsg) {
						AppUtils.showToast(getApplicationContext(), errorMsg);
						// Error code "52" also marks the comment as upped today and recolours its
						// icon.
						if("52".equals(errorCode)){
							comment.canTodayUp = 0;
							notifyDataSetChanged();
						}
					}
				});
			}
		}
	}
	
	private long replyCommentId;
	
	/**
	 * Static and shared by every instance of this screen. Weak references keep listeners from
	 * being held alive here; cleared references are skipped but stay in the list.
	 */
	private static final List<WeakReference<OnCommentSendListener>> sendListeners = 
			new ArrayList<WeakReference<OnCommentSendListener>>();
	
	public interface OnCommentSendListener {
		void onSend();
	}
	
	/**
	 * Called after each send or reply response, under the same lock that add and remove use.
	 */
	private void notifyCommentSendListeners(){
		synchronized (sendListeners) {
			for(WeakReference<OnCommentSendListener> ref : sendListeners){
				OnCommentSendListener listener = ref.get();
				if(listener != null){
					listener.onSend();
				}
			}
		}
	}
	
	/**
	 * Adds the listener only if the same object is not already registered, compared by identity.
	 */
	public static void addOnCommentSendListener(OnCommentSendListener listener){
		synchronized (sendListeners) {
			boolean exists = false;
			for(WeakReference<OnCommentSendListener> ref : sendListeners){
				if(ref.get() != null && ref.get() == listener){
					exists = true;
					break;
				}
			}
			if(!exists){
				sendListeners.add(new WeakReference<OnCommentSendListener>(listener));
			}
		}
	}
	
	/**
	 * Removes only the first reference to this exact object, then stops iterating.
	 */
	public static void removeOnCommentSendListener(OnCommentSendListener listener){
		synchronized (sendListeners) {
			for(WeakReference<OnCommentSendListener> ref : sendListeners){
				if(ref.get() != null && ref.get() == listener){
					sendListeners.remove(ref);
					break;
				}
			}
		}
	}

}
