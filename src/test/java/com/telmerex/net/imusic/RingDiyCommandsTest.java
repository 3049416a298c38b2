package com.telmerex.net.imusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmerex.net.imusic.crbt.CmdCrList;
import com.telmerex.net.imusic.crbt.CmdCrPurchaseLocal;
import com.telmerex.net.imusic.crbt.CmdCrSetDefault;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.test.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ring-back tone and DIY commands as the ring and DIY screens send them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RingDiyCommandsTest extends ServerTestBase {

	/** 我的彩铃 (MyColorRing) shows the ring marked isDefault in its default row. */
	@Test
	public void myColourRingsListedAfterSetDefaultShowTheNewDefault() {
		server.rings.account("0").colorRings.add(5001L);
		server.rings.account("0").colorRings.add(5003L);
		CmdCrSetDefault setDefault = new CmdCrSetDefault();
		setDefault.request.resId = 5003;
		send(setDefault);

		CmdCrList list = new CmdCrList();
		send(list);
		assertEquals(2, list.response.colorRingList.size());
		for (ColorRing ring : list.response.colorRingList) {
			assertEquals(ring.resId == 5003, ring.isDefault);
		}
	}

	@Test
	public void renamedDiyWorkIsListedUnderItsNewName() {
		CmdCrDiyEditSave save = new CmdCrDiyEditSave();
		save.request.resid = 1003;
		save.request.diyName = "夜航船片段";
		save.request.startTime = 10;
		save.request.endTime = 40;
		send(save);

		CmdCrDiyUpdateName rename = new CmdCrDiyUpdateName();
		rename.request.diyId = Long.parseLong(save.response.diyId);
		rename.request.diyName = "我的夜航船";
		send(rename);
		assertEquals(1, rename.response.status);

		CmdCrDiyGetMydiys mine = new CmdCrDiyGetMydiys();
		mine.request.pageNum = 1;
		mine.request.maxRows = 10;
		send(mine);
		assertEquals(1, mine.response.list.size());
		assertEquals("我的夜航船", mine.response.list.get(0).diyName);
	}

	/** ServiceManager.purchaseCRBTLocal shows the reply's dialog on the error path too. */
	@Test
	public void orderingAnswersAsUnpaidWithTheDialogToShow() {
		CmdCrPurchaseLocal order = new CmdCrPurchaseLocal();
		order.request.resId = 5002;
		order.request.source = "SongList";
		RecordingHandler handler = send(order);

		assertTrue(handler.calls.get(handler.calls.size() - 1).startsWith("error"));
		assertTrue(order.response.result.message.contains("尚未开通彩铃"));
		assertEquals("确定", order.response.result.buttons.get(0).text);
	}
}
