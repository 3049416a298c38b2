/*
 * Holds the current user's ring list (ColorRing) and ring box list (RingBox) in a process-wide
 * singleton, filled from a CmdCrList response. getCorRingFromService sends at most one request per
 * 2 seconds and passes the response to setMyCRing. setMyCRing resets the current ring, copies both
 * lists entry by entry, and stores the play mode and open flag. While the lists are copied, each
 * entry flagged isDefault becomes the current ring: a ring sets type 1, name and singer, and a box
 * sets type 2 and name.
 */
package com.telmerex.imusic.service;

import android.content.Context;

import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.crbt.CmdCrList;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.RingBox;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的铃声
 * 
 */
public class MyCRingManager {
	/** 我的铃声列表 */
	private List<ColorRing> colorRings;
	private List<RingBox> ringBoxes;
	/**
	 * The open flag is updated only when the response value is non-null, so a missing value keeps
	 * the previous one.
	 */
	private int cringOpen;
	//当前用户使用铃铃的库类型 1铃声 2铃铃
	private int currentCRingType;
	private String currentCRingName;
	private String currentCRingSinger;
	//用来降低访问次数 2秒内不重复请求
	private long lastRequestTime;
	//彩铃播放模式，默认为1
	private int playModel=1;
	private static MyCRingManager instance;
	/**
	 * Created lazily on first call and shared by every caller.
	 */
	public static MyCRingManager getInstance() {
		if (instance == null) {
			instance = new MyCRingManager();
		}
		return instance;
	}
	/**
	 * 设置我的铃声和盒子列表
	 * @param response
	 */
	public void setMyCRing(CmdCrList response) {
		// The reset comes first, so when no entry is default the type stays 0 and the name null.
		// The singer is not reset here.
		setCurrentCRingType(0);
		setCurrentCRingName(null);
		setMyCRingList(response.response.colorRingList);
		// Boxes are copied after rings, so a default box's type 2 and name override a default
		// ring's. The ring's singer is left in place.
		copyRingBoxes(response.response.ringBoxList);
		setPlayModel(response.response.playmode);
		setCringOpen(response.response.isOpen);
	}
	/**
	 * 简单的深拷贝
	 * @param boxList
	 */
	private void copyRingBoxes(List<RingBox> boxList){
		// A null input sets the list to null, not to an empty list.
		if(boxList==null){
			ringBoxes =null;
        	return;
        }
        if(ringBoxes ==null){
        	ringBoxes = new ArrayList<RingBox>();
        }
        // The same list object is cleared and reused, so a list returned earlier by
        // getMyRingBoxList shows the new contents.
        ringBoxes.clear();
		for(RingBox ringBox :boxList){
			RingBox ringBox1 =new RingBox();
			ringBox1.canUse =ringBox.canUse;
			ringBox1.colorRingId =ringBox.colorRingId;
			// The copy shares the source box's colorRingList object rather than copying its
			// entries.
			ringBox1.colorRingList =ringBox.colorRingList;
			ringBox1.isDefault =ringBox.isDefault;
			ringBox1.resId =ringBox.resId;
			ringBox1.resName =ringBox.resName;
			ringBox1.resType =ringBox.resType;
			ringBox1.resDesc =ringBox.resDesc;
			ringBox1.price =ringBox.price;
			ringBox1.validity =ringBox.validity;
			ringBox1.picture =ringBox.picture;
			ringBox1.visitCount =ringBox.visitCount;
			ringBoxes.add(ringBox1);
			// If several boxes are default, the last one wins.
			if(ringBox1.isDefault){
				setCurrentCRingType(2);
				setCurrentCRingName(ringBox1.resName);
			}
		}
	}
	
	/**
	 * 设置我的铃声
	 * @param crList
	 */
	public void setMyCRingList(List<ColorRing> crList) {
		// A null input sets the list to null. Otherwise the existing list object is cleared and
		// refilled, as with the boxes.
		if(crList==null){
			colorRings =null;
        	return;
        }
		if (colorRings == null) {
			colorRings = new ArrayList<ColorRing>();
		}
		colorRings.clear();
		for(ColorRing ring :crList){
			ColorRing ring1 = new ColorRing();
			ring1.canUse =ring.canUse;
			ring1.colorRingId =ring.colorRingId;
			ring1.isDefault =ring.isDefault;
			ring1.resId =ring.resId;
			ring1.resName =ring.resName;
			ring1.resType =ring.resType;
			ring1.resDesc =ring.resDesc;
			ring1.price =ring.price;
			ring1.singer =ring.singer;
			ring1.validity =ring.validity;
			ring1.canDefault =ring.canDefault;
			ring1.canOrder =ring.canOrder;
			ring1.canPlay =ring.canPlay;
			ring1.canPresent =ring.canPresent;
			
			colorRings.add(ring1);
			// If several rings are default, the last one sets the type, name and singer.
			if(ring1.isDefault){
				setCurrentCRingType(1);
				setCurrentCRingName(ring1.resName);
				setCurrentCRingSinger(ring1.singer);
			}
		}

	}

	/**
	 * 得到铃声的列表
	 * @return
	 */
	public List<ColorRing> getMyCRingList() {
		return colorRings;
	}
	/**
	 * 得到铃铃列表
	 * @return
	 */
	public List<RingBox> getMyRingBoxList() {
		return ringBoxes;
	}
	public void setCurrentCRingName(String currentCRingName) {
		this.currentCRingName = currentCRingName;
	}
	/**
	 * 得到当前铃声的名字
	 * @return
	 */
	public String getCurrentCRingName() {
		return currentCRingName;
	}
	public void setCurrentCRingSinger(String currentCRingSinger) {
		this.currentCRingSinger = currentCRingSinger;
	}
	/**
	 * 得到当前铃声的歌手
	 * @return
	 */
	public String getCurrentCRingSinger() {
		return currentCRingSinger;
	}
	public void setCurrentCRingType(int currentCRingType) {
		this.currentCRingType = currentCRingType;
	}
	/**
	 * 0无 1铃声 2铃铃
	 * @return
	 */
	public int getCurrentCRingType() {
		return currentCRingType;
	}
	public void setCringOpen(Integer cringOpen) {
		if(cringOpen!=null){
			this.cringOpen = cringOpen;
		}
	}
	public int getCringOpen() {
		return cringOpen;
	}
	/**
	 *  删除铃声 只更新内存
	 * @param ringSms
	 * @return
	 */
	public List<ColorRing> deleteNotifies(ColorRing ringSms){
		// The ring is removed by equals from memory only, and the same list object is returned.
		// Entries copied by setMyCRingList are new objects, so a match depends on how ColorRing
		// defines equals.
		if(ringSms!=null){
			colorRings.remove(ringSms);
		}

		return colorRings;
	}

	public void setPlayModel(int playModel) {
		this.playModel = playModel;
	}
	/**
	 * 彩铃模式
	 * @return
	 */
	public int getPlayModel() {
		return playModel;
	}

	//检查->向服务器获取数据
	public void getCorRingFromService(final Context context) {
		// For example, if a request starts at t=0, a call at 1500 ms returns at once and a call at
		// 2500 ms proceeds. The timestamp is set before the request, so a failed request also
		// blocks retries for 2 seconds.
		if((System.currentTimeMillis()-lastRequestTime)<2000){
			return;
		}
		//往Service请求数据 阻断其他重复请求
		lastRequestTime = System.currentTimeMillis();

		CmdCrList cr =new CmdCrList();
		NetworkManager.getInstance().connector(context, cr, new QuietHandler(context){

			@Override
			protected void networkEnd(Object reqObject){
				if(reqObject instanceof CmdCrList){
					CmdCrList cr =(CmdCrList)reqObject;
					// Writes through getInstance(), which is this same singleton.
					MyCRingManager.getInstance().setMyCRing(cr);

				}
			}
			@Override
			public void networkError(Object reqObject, String resultCode, String resultMsg){
				// The toast uses the server's resInfo when there is one, otherwise the default
				// text.
				String resultinfo = "彩铃请求错误!";
            	if(reqObject!=null && reqObject instanceof CmdCrList){
            		CmdCrList req = (CmdCrList)reqObject;
            		if(req.response.resInfo != null){
            			resultinfo = req.response.resInfo;
            		}
            	}
            	AppUtils.showToast(context, resultinfo);
			}
		});
		
	}
}
