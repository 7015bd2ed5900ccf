/*
 * Checks one round trip between parent1's app, run under Robolectric, and teacher account 1002 on
 * its own Smack connection to the local XMPP server. The teacher sends a JSON chat body, the test
 * waits until Main's conversations list shows it, opens that conversation, types and sends a
 * reply, and then waits for the teacher's listener to receive it. text() and collect() flatten the
 * visible rows into one '|'-joined string for the wait.
 */
package cn.com.belterix.clover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.service.xmpp.LoginObservable;
import cn.com.belterix.clover.view.FleafChatView;
import cn.com.belterix.clover.view.Main;

/** Chat between the app's parent and a teacher's own XMPP client, through prosody. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * Held in a field so tearDown can disconnect it after the test, pass or fail.
	 */
	private XMPPConnection teacher;

	@After
	public void tearDown() {
		if (teacher != null) {
			teacher.disconnect();
		}
	}

	@Test
	public void messagesTravelBothWaysAndShowInTheConversations() throws Exception {
		Main main = TestEnv.login("parent1", "pass1");
		TestEnv.startChat();

		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		teacher = new XMPPConnection(config);
		teacher.connect();
		teacher.login("1002", "pass2", "test");
		final List<Message> received = new CopyOnWriteArrayList<>();
		teacher.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				// Every chat packet is kept here, with or without a body.
				received.add((Message) packet);
			}
		}, new MessageTypeFilter(Message.Type.chat));

		Message hello = new Message("1001@localhost", Message.Type.chat);
		hello.setBody("{\"t\":0,\"msg\":\"明天开家长会\",\"name\":\"李老师\"}");
		teacher.sendPacket(hello);

		final ListView recent = (ListView) main.findViewById(R.id.recent_msg_list);
		TestEnv.waitFor(() -> recent.getAdapter() != null && recent.getAdapter().getCount() > 0
				&& text(recent).contains("明天开家长会"));
		// Row 0 is tapped; the wait only proved that some visible row holds the message.
		recent.performItemClick(recent.getChildAt(0), 0, 0);
		FleafChatView chat = TestEnv.next(main);
		((EditText) chat.findViewById(R.id.chat_input)).setText("收到，谢谢老师");
		chat.findViewById(R.id.chat_send).performClick();
		TestEnv.waitFor(() -> !received.isEmpty());
		assertTrue(received.get(0).getBody().contains("收到，谢谢老师"));
		// The sender must be the app's account; the resource after "/" is dropped from the full
		// JID.
		assertEquals("1001@localhost", received.get(0).getFrom().split("/")[0]);
	}

	private static String text(ListView list) {
		// A forced measure and 480×800 layout make the list create its child views under
		// Robolectric.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			collect(list.getChildAt(i), sb);
		}
		return sb.toString();
	}

	private static void collect(android.view.View v, StringBuilder sb) {
		// Depth-first: each TextView's text is appended with '|'; views that are neither text nor
		// groups add nothing.
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		} else if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
