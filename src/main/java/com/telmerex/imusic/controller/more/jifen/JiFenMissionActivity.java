/*
 * Shows the signed-in user's points balance and their point-earning tasks, reloading both from the
 * server on every resume. The task-rules response sets the total score and the exchange URL, and
 * fills four layouts: daily, newcomer, invitation and purchase tasks. Each task with state 0 gets
 * an action button that opens the matching screen, starts an invite share, or, for the daily
 * sign-in task, sends a sign-in request that updates that row and the total in place. Until the
 * first response arrives the exchange URL is unset, so the exchange button only shows a toast.
 */
package com.telmerex.imusic.controller.more.jifen;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerex.imusic.controller.base.FullActivity;
import com.telmerex.imusic.controller.base.ProgressBaseActivity;
import com.telmerex.imusic.controller.diy.tools.CrDIYCutManager;
import com.telmerex.imusic.controller.login.LoginUserInfoFragment;
import com.telmerex.imusic.controller.login.LoginUtils;
import com.telmerex.imusic.controller.login.RegisterUser;
import com.telmerex.imusic.controller.login.Verification;
import com.telmerex.imusic.controller.vip.VipMainActivity;
import com.telmerex.imusic.controller.webview.WebViewActivity;
import com.telmerex.imusic.cr.CRPlayer;
import com.telmerex.imusic.cr.MyColorRing;
import com.telmerex.imusic.cr.RingBoxListActivity;
import com.telmerex.imusic.service.ActivityFunctionManager;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.share.ShareManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetScoreShareAppClientUrl;
import com.telmerex.net.imusic.CmdUserScoreSignIn;
import com.telmerex.net.imusic.CmdUserScoreTaskRules;
import com.telmerex.net.imusic.element.Mission;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.xjiting.R;

import java.util.List;

/**
 * 积分
 */
public class JiFenMissionActivity extends ProgressBaseActivity {
	private TextView totalScoreText;
	private LinearLayout dailyMissionLayout;
	private LinearLayout newMissionLayout;
	private LinearLayout invitationMissionLayout;
	private LinearLayout singleMissionLayout;
	/**
	 * Set from each task-rules response and read by the exchange button's click handler; it is
	 * null before the first successful load.
	 */
	private String exchangeUrl;
	private Button exchangeButton;
	/**
	 * Created once in onCreate and used by addMissionItems; addSingleMissionItems gets its own
	 * inflater instead.
	 */
	private LayoutInflater inflater;
	
	@Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("积分");
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jifen_mession_activity);
		inflater = LayoutInflater.from(this);
		initViews();
	}
	private void initViews(){
		totalScoreText = (TextView)findViewById(R.id.total_score_text);
		exchangeButton = (Button)findViewById(R.id.jifen_exchange);
		dailyMissionLayout = (LinearLayout)findViewById(R.id.everyday_mission_layout);
		newMissionLayout = (LinearLayout)findViewById(R.id.new_mission_layout);
		invitationMissionLayout = (LinearLayout)findViewById(R.id.invitation_mission_layout);
		singleMissionLayout = (LinearLayout)findViewById(R.id.single_mission_layout);
		
		exchangeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null or empty URL shows a toast and returns without starting the web view.
				if(TextUtils.isEmpty(exchangeUrl)){
					AppUtils.showToast(JiFenMissionActivity.this, "无法跳转兑换");
					return;
				}
				Intent intent = new Intent(JiFenMissionActivity.this,WebViewActivity.class);
				intent.putExtra("web_view_url_extra", exchangeUrl);
				intent.putExtra("web_view_title_extra", "积分兑换");
				startActivity(intent);
			}
		});
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from the register, bind or purchase screens reloads
		// the scores and task states from the server.
		initScreenSize();
	}
	
	private void initScreenSize() {
		final UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
		// With no user nothing is requested and no progress dialog appears, so the layouts stay as
		// the XML defines them.
		if (userInfo != null) {
			CmdUserScoreTaskRules cmd = new CmdUserScoreTaskRules();
			cmd.request.memberId = userInfo.memberId;
			// The dialog is closed in both networkEnd and networkError, so a request that ends
			// either way never leaves it showing.
			showPregress("正在加载...", true);
			NetworkManager.getInstance().connector(JiFenMissionActivity.this, cmd, new QuietHandler(JiFenMissionActivity.this) {
				@Override
				protected void networkEnd(Object returnOjb) {
					closePregress();
					if (returnOjb instanceof CmdUserScoreTaskRules) {
						CmdUserScoreTaskRules cmd = (CmdUserScoreTaskRules) returnOjb;
						int score = cmd.response.myScore;
						// Uses the same prefix as the sign-in update in signIn, so both paths show
						// the total in one format.
						totalScoreText.setText("我的积分："+score);
						exchangeUrl = cmd.response.scoreUrl;
						List<Mission> dailyMissionList = cmd.response.datadaily;
						List<Mission> invitationMissionList = cmd.response.datainvite;
						List<Mission> xinshouMissionList = cmd.response.datafreshman;
						List<Mission> singleMissionList = cmd.response.datapurchase;
						
						// All four fills share one try block, so an exception while filling one
						// list skips the lists after it.
						try {
							// A null or empty list leaves its layout exactly as it was, including
							// any rows from an earlier load.
							if(dailyMissionList != null && dailyMissionList.size() > 0){
								addMissionItems(dailyMissionList,dailyMissionLayout);
							}
							
							if(xinshouMissionList != null && xinshouMissionList.size() > 0){
								addMissionItems(xinshouMissionList,newMissionLayout);
							}
							
							if(invitationMissionList != null && invitationMissionList.size() > 0){
								addMissionItems(invitationMissionList,invitationMissionLayout);
							}
							
							
							if(singleMissionList != null && singleMissionList.size() > 0){
								addSingleMissionItems(singleMissionList, singleMissionLayout);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				protected void networkError(Object returnOjb, String handleType, String resultInfo) {
					closePregress();
					AppUtils.showToast(JiFenMissionActivity.this, resultInfo);
				}
			});
		}
	}
	
	/**
	 * Builds one row per mission and picks its behaviour from substrings of taskTypeId: "daily01"
	 * is the sign-in task, any other "daily" task is display-only, and everything else is an
	 * action task with its own button label.
	 */
	private void addMissionItems(List<Mission> missionList, LinearLayout parent){
		parent.setVisibility(View.VISIBLE);
		// Clears rows from the previous load, since onResume calls this again each time and would
		// otherwise stack duplicate rows.
		parent.removeAllViews();
		for(Mission singleMission:missionList){
			View itemView = inflater.inflate(R.layout.jifen_mission_item, null);
			parent.addView(itemView);
			TextView missionName = (TextView)itemView.findViewById(R.id.mission_name);
			TextView missionRemark = (TextView)itemView.findViewById(R.id.mission_desc);
			TextView missionScore = (TextView)itemView.findViewById(R.id.mission_fen);
			Button missionAction = (Button)itemView.findViewById(R.id.mission_action);
			ImageView signInImage = (ImageView)itemView.findViewById(R.id.mission_gou);
			View missionRightView = itemView.findViewById(R.id.mission_right);
			missionName.setText(singleMission.taskName);
			// Concatenating with "" passes text, so a numeric score is never taken by setText as a
			// resource id.
			missionScore.setText(singleMission.score + "");
			
			// This must stay before the plain "daily" test, because "daily01" also contains
			// "daily" and would otherwise land in the display-only branch.
			if(singleMission.taskTypeId.contains("daily01")){
				missionRemark.setVisibility(View.GONE);
				if(singleMission.taskState == 0){
					missionRightView.setVisibility(View.VISIBLE);
					// The tag carries this row's check-mark image, so the shared click handler can
					// hand signIn both the button and the icon it swaps in.
					missionAction.setTag(signInImage);
					missionAction.setText("签到");
					missionAction.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Button tempBtn = (Button)v;
							ImageView signImage = (ImageView)tempBtn.getTag();
							signIn(tempBtn, signImage);
						}
					});
				}else{
					missionAction.setVisibility(View.INVISIBLE);
					signInImage.setVisibility(View.VISIBLE);
				}
			}else if(singleMission.taskTypeId.contains("daily")){
				// Display-only daily tasks have no working button; the right-hand area appears
				// only with the check mark once taskState is 1.
				missionRightView.setVisibility(View.INVISIBLE);
				missionRemark.setText(singleMission.taskRemark);
				if(singleMission.taskState==1){
					missionRightView.setVisibility(View.VISIBLE);
					missionAction.setVisibility(View.INVISIBLE);
					signInImage.setVisibility(View.VISIBLE);
				}
			}else{
				missionRemark.setText(singleMission.taskRemark);
				if(singleMission.taskState == 0){
					missionRightView.setVisibility(View.VISIBLE);
					// The tag carries the mission, so the handler reads its type from the clicked
					// view rather than from the loop variable.
					missionAction.setTag(singleMission);
					missionAction.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Mission mission = (Mission) v.getTag();
							// Types not matched by any branch here, such as other freshman or
							// invite codes, make the click do nothing.
							if (mission.taskTypeId.contains("freshman01")) { // 新用户:注册
								startActivity(new Intent(JiFenMissionActivity.this, RegisterUser.class));
								
							} else if (mission.taskTypeId.contains("freshman03")) { // 新用户:完善个人资料
								LoginUserInfoFragment fragment = new LoginUserInfoFragment();
								FullActivity.startFullActivity(JiFenMissionActivity.this, fragment);
								
							} else if (mission.taskTypeId.contains("freshman02")) { // 新用户:绑定
								startActivity(new Intent(JiFenMissionActivity.this, Verification.class));
								
							} else if (mission.taskTypeId.contains("invite01")) { // 邀请好友
								UserInfo user = UserInfoManager.getInstance().getUserInfo();
								// The invite share needs a user with a positive loginAccountId;
								// otherwise the click silently does nothing.
								if (user != null && user.loginAccountId > 0) {
									CmdGetScoreShareAppClientUrl cmd = new CmdGetScoreShareAppClientUrl();
									cmd.request.memberId = user.memberId;
									showPregress("正在加载...", true);
									NetworkManager.getInstance().connector(JiFenMissionActivity.this, cmd, new QuietHandler(JiFenMissionActivity.this) {
										@Override
										protected void networkEnd(Object returnOjb) {
											closePregress();
											if (returnOjb instanceof CmdGetScoreShareAppClientUrl) {
												CmdGetScoreShareAppClientUrl cmdShare = (CmdGetScoreShareAppClientUrl) returnOjb;
												String shareUrl = cmdShare.response.shareUrl;
												String title = cmdShare.response.title;
												String desc = cmdShare.response.contnet;
												// The response content is passed as the share
												// description, and the fixed "shareClientPic" string
												// is passed as the last argument.
												ShareManager.showShareWeb(context, desc, title, shareUrl, "shareClientPic");
											}
										}

										@Override
										protected void networkError(Object returnOjb, String handleType, String resultInfo) {
											closePregress();
											// Unlike the task-rules error handler, a null
											// resultInfo falls back to a generic retry message
											// here.
											AppUtils.showToast(JiFenMissionActivity.this, resultInfo == null ? "网络请求异常，请稍后再试" : resultInfo);
										}
									});
								}
							}
						}
					});
				
					// The label is picked with the same substring order as the click handler; a
					// type matching none keeps the button text from the item layout.
					if (singleMission.taskTypeId.contains("freshman01")) { // 新用户:注册
						missionAction.setText("去注册");
					} else if (singleMission.taskTypeId.contains("freshman03")) { // 新用户:完善个人资料
						missionAction.setText("去完善");
					} else if (singleMission.taskTypeId.contains("freshman02")) { // 新用户:绑定
						missionAction.setText("去绑定");
					} else if (singleMission.taskTypeId.contains("invite01")) { // 邀请好友
						missionAction.setText("立即邀请");
					} 
				} else {
					missionAction.setVisibility(View.INVISIBLE);
					signInImage.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Fills the purchase-task list, where the points column shows taskRemark instead of score and
	 * every row uses the jifen_single_item layout.
	 */
	private void addSingleMissionItems(List<Mission> missionList, LinearLayout parent){
		parent.setVisibility(View.VISIBLE);
		// Cleared for the same reason as in addMissionItems: repeated resumes would otherwise
		// duplicate the rows.
		parent.removeAllViews();
		for(Mission singleMission:missionList){
			View itemView = LayoutInflater.from(this).inflate(R.layout.jifen_single_item, null);
			parent.addView(itemView);
			TextView missionName = (TextView)itemView.findViewById(R.id.mission_name);
			TextView missionScore = (TextView)itemView.findViewById(R.id.mission_fen);
			Button missionAction = (Button)itemView.findViewById(R.id.mission_action);
			ImageView signInImage = (ImageView)itemView.findViewById(R.id.mission_gou);
			View missionRightView = itemView.findViewById(R.id.mission_right);
			missionName.setText(singleMission.taskName);
			missionScore.setText(singleMission.taskRemark+"");
			if(singleMission.taskState == 0){
				missionRightView.setVisibility(View.VISIBLE);
				missionAction.setTag(singleMission);
				missionAction.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Mission mission = (Mission)v.getTag();
						// Routes purchase05 to the VIP screen, purchase03 to the DIY description
						// dialog, purchase04 to the user's ringtones, purchase02 to the ring list
						// and purchase01 to the ring box; other codes do nothing.
						if(mission.taskTypeId.contains("purchase05")){
							VipMainActivity.startVipActivity(JiFenMissionActivity.this,
									null);
						} else if (mission.taskTypeId.contains("purchase03")) {
							CrDIYCutManager.showDIYDescDialog(JiFenMissionActivity.this, "", "", false, "取消");
						} else if (mission.taskTypeId.contains("purchase04")) {
							startActivity(new Intent(JiFenMissionActivity.this,
									MyColorRing.class));
						} else if(mission.taskTypeId.contains("purchase02")){
							// Releases the shared CRPlayer instance before opening the ring list.
							CRPlayer.getInstance().release();
							ActivityFunctionManager.showRingList(JiFenMissionActivity.this);
						}else if (mission.taskTypeId.contains("purchase01")) {
							startActivity(new Intent(JiFenMissionActivity.this,
									RingBoxListActivity.class));
						}
					}
				});
			 
			}else{
				missionAction.setVisibility(View.INVISIBLE);
				signInImage.setVisibility(View.VISIBLE);
			}
			// Labels are set whatever the state, so a completed row also gets a label even though
			// its button is invisible.
			if(singleMission.taskTypeId.contains("purchase05")){  //购买会员
				missionAction.setText("去开通");
			}else if(singleMission.taskTypeId.contains("purchase03")){  //DIY
				missionAction.setText("去开通");
			}else if(singleMission.taskTypeId.contains("purchase04")){//订购彩铃
				missionAction.setText("去开通");
			}else if(singleMission.taskTypeId.contains("purchase02")){//热门彩铃
				missionAction.setText("热门彩铃");
			}else if(singleMission.taskTypeId.contains("purchase01")){//音乐盒
				missionAction.setText("音乐盒");
			}
		 
		}
	}
	
	/**
	 * Sends the daily sign-in request for the current member and, on success, swaps the button for
	 * the check icon and sets the total from the response. It shows no progress dialog, and it
	 * does nothing when there is no user or the memberId is empty.
	 */
	private void signIn(final Button signButton, final ImageView signedIcon){
		UserInfo user = UserInfoManager.getInstance().getUserInfo();
		if(user != null){
			String memberId = user.memberId;
			if(!TextUtils.isEmpty(memberId)){
				CmdUserScoreSignIn signInCmd = new CmdUserScoreSignIn();
				signInCmd.request.memberId = memberId;
				NetworkManager.getInstance().connector(this, signInCmd, new QuietHandler(this){
					@Override 
					protected void networkEnd(Object returnOjb) {
						try {
							if(returnOjb instanceof CmdUserScoreSignIn){
								CmdUserScoreSignIn cmd = (CmdUserScoreSignIn)returnOjb;
								// A response with null data changes nothing on screen, so the
								// button stays visible and can be tapped again.
								if(cmd.response.data != null){ 
									signButton.setVisibility(View.INVISIBLE);
									signedIcon.setVisibility(View.VISIBLE);
									totalScoreText.setText("我的积分："+cmd.response.data.score);
									AppUtils.showToast(JiFenMissionActivity.this, "签到成功,积分+5", Toast.LENGTH_SHORT);
									// Called with null right after a successful sign-in.
									LoginUtils.userAuthorize(null);
								}
								
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					protected void networkError(Object returnOjb, String handleType, String resultInfo) {
						AppUtils.showToast(context, resultInfo==null?"签到失败":resultInfo, Toast.LENGTH_SHORT);
						// The toast is shown first, then the base handler's own error handling
						// still runs.
						super.networkError(returnOjb, handleType, resultInfo);
					}
				});
			}
		}
	} 
}
