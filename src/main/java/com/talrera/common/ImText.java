/*
 * Drives an XMPP session from view click handlers: logging in by uid, logging out, sending a
 * group-creation IQ and posting a group chat text message. Each handler hands its work to static
 * XMPPUtils methods, and results come back only through listener callbacks. sendMessage takes the
 * sender JID from XMPPConnection.getUser(), so it reads the current user's state when it is
 * called.
 */
package com.talrera.common;

import android.view.View;

import com.talrera.common.utils.log.LogUtils;
import com.talrera.common.xmpp.core.User;
import com.talrera.common.xmpp.core.UserAuthentication;
import com.talrera.common.xmpp.core.XMPPConnection;
import com.talrera.common.xmpp.core.XMPPException;
import com.talrera.common.xmpp.exception.NoNetworkException;
import com.talrera.common.xmpp.packet.IQ;
import com.talrera.common.xmpp.packet.Message;
import com.talrera.common.xmpp.packet.XMPPError;
import com.talrera.common.xmpp.utils.XMPPUtils;
import com.dralevo.robot.util.BTEManager;

import java.util.ArrayList;
import java.util.List;

public class ImText {

	public void login(View view) {
		LogUtils.jLog().e("开始登录");
		// The login result arrives through the listener, and both callbacks only write a log line.
		XMPPUtils.login("600029", "YOUR_PASSWORD", UserAuthentication.LoginType.uid,
				new XMPPUtils.OnXMPPLoginListener() {

					@Override
					public void onSuccess(User user) {
						LogUtils.jLog().e("登录成功");
					}

					@Override
					public void onError(XMPPException e) {
						LogUtils.jLog().e("登录失败 = " + e.getMessage());
					}
				});
	}

	public void logout(View view) {
		XMPPUtils.logout();
	}

	public void sendIq(View view) {
		// The request carries the namespace "jabber:iq:group:create" and a list of three user ids,
		// and it is sent as a SET IQ to "group.mk".
		RequestTestParams params = new RequestTestParams();
		params.setXmlns("jabber:iq:group:create");
		List<UserId> list = new ArrayList<UserId>();
		UserId id = new UserId();
		id.setUserid("330088");
		UserId id1 = new UserId();
		id1.setUserid("330089");
		UserId id2 = new UserId();
		id2.setUserid("330082");
		list.add(id);
		list.add(id1);
		list.add(id2);
		params.setUserlist(list);
		try {
			// The response is read as TestIQResults. A NoNetworkException from sendIQ is printed
			// and passed to BTEManager, so the handler returns without rethrowing.
			XMPPUtils.sendIQ(params,
					new XMPPUtils.OnIQRespondListener<TestIQResults>() {

						@Override
						public void onRespond(String id, TestIQResults t) {

						}

						@Override
						public void OnError(String id, XMPPError e) {

						}
					}, "group.mk", IQ.Type.SET);
		} catch (NoNetworkException e) {
			e.printStackTrace();
			BTEManager.sendException(e);
		}
	}

	public void sendMessage(View view) {
		Message message = new Message();

		// The groupchat message goes to room "2" at "club.mk" with a plain text body "hello" and
		// nick "1234".
		message.setType(Message.Type.groupchat);
		message.setRoomid("2");
		message.setFrom(XMPPConnection.getUser().getJid());
		message.setTo("club.mk");
		message.setBody("hello");
		message.setNewstype(Message.NewsType.text);
		message.setAvatar("");
		message.setNick("1234");
		XMPPUtils.sendMessage(message);
	}
}
