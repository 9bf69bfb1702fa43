/*
 * Runs MQFactory, TopicInfo and MultMqFactory against an embedded, non-persistent ActiveMQ broker
 * on a random TCP port, created before and stopped after each test. Each factory gets a URL, a
 * client id and TopicInfo declarations. connect() opens their publishers and consumers, after
 * which the TopicInfo objects send messages or hand received ones to listeners that push them into
 * blocking queues. The tests cover topic and queue delivery, durable and selective subscribers,
 * consumers added and removed after connect, a failed connect that leaves no client behind and can
 * be retried, and several factories connected together.
 */
package com.meldalix.gip.commons.mq;

import static org.junit.Assert.*;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

import org.apache.activemq.broker.BrokerService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.meldalix.gip.commons.data.GipNewsMsg;

public class MQTest {
	static {
		// ActiveMQ only deserializes ObjectMessage bodies from listed packages. This static block
		// sets the list before any test creates a broker or connection, so GipNewsMsg can be read
		// back.
		System.setProperty("org.apache.activemq.SERIALIZABLE_PACKAGES", "java.lang,java.util,com.meldalix.gip.commons.data");
	}

	private BrokerService broker;
	private String url;

	@Before
	public void start() throws Exception {
		broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		// Port 0 picks a free port; the real URI is read back from the connector once the broker
		// has started.
		broker.addConnector("tcp://127.0.0.1:0");
		broker.start();
		url = broker.getTransportConnectors().get(0).getConnectUri().toString();
	}

	@After
	public void stop() throws Exception {
		broker.stop();
	}

	/**
	 * The publisher flag chooses sending over receiving, queue chooses a queue over a topic, and
	 * durable asks for a durable subscription.
	 */
	private static TopicInfo topic(String topicName, String subscriptionName, boolean publisher, boolean queue, boolean durable) {
		TopicInfo info = new TopicInfo();
		info.setTopicName(topicName);
		info.setSubscriptionName(subscriptionName);
		info.setPublisher(publisher);
		info.setQueue(queue);
		info.setDurable(durable);
		return info;
	}

	private MQFactory factory(String clientId, TopicInfo... topics) {
		MQFactory factory = new MQFactory();
		factory.setUrl(url);
		factory.setClientid(clientId);
		factory.setTopicDeclares(topics);
		return factory;
	}

	private static BlockingQueue<Message> listen(TopicInfo info) throws JMSException {
		BlockingQueue<Message> received = new LinkedBlockingQueue<>();
		// Each delivered message is only queued, so the test thread can pick it up from the
		// delivery thread through the blocking queue.
		info.setListener(received::add);
		return received;
	}

	private static Message next(BlockingQueue<Message> received) throws InterruptedException {
		// Waits up to five seconds, so missing delivery fails with "no message" instead of
		// hanging.
		Message msg = received.poll(5, TimeUnit.SECONDS);
		assertNotNull("no message", msg);
		return msg;
	}

	@Test
	public void publishedMessagesReachSubscribers() throws Exception {
		TopicInfo news = topic("news", "", true, false, true);
		TopicInfo jobs = topic("jobs", "", true, true, false);
		MQFactory publisher = factory("pub", news, jobs);
		TopicInfo all = topic("news", "all", false, false, true);
		TopicInfo hot = topic("news", "hot", false, false, true);
		// A JMS selector on message properties: only messages whose kind property is hot reach
		// this subscriber.
		hot.setMessageSelector("kind = 'hot'");
		TopicInfo plain = topic("news", "plain", false, false, false);
		TopicInfo worker = topic("jobs", "worker", false, true, false);
		MQFactory subscriber = factory("sub", all, hot, plain, worker);
		BlockingQueue<Message> toAll = listen(all);
		BlockingQueue<Message> toPlain = listen(plain);
		publisher.connect();
		subscriber.connect();
		// Listeners on all and plain were set before connect, and these two after it; both orders
		// are expected to work.
		BlockingQueue<Message> toHot = listen(hot);
		BlockingQueue<Message> toWorker = listen(worker);
		// Publishers are looked up by topic name and subscribers by subscription name, so the
		// subscriber factory has nothing under news.
		assertSame(news, publisher.getTopicInfo("news"));
		assertSame(hot, subscriber.getTopicInfo("hot"));
		assertNull(subscriber.getTopicInfo("news"));

		news.sendTextMessage("t1");
		TextMessage hotText = news.createTextMessage("t2");
		hotText.setStringProperty("kind", "hot");
		news.sendTextMessage(hotText);
		GipNewsMsg newsMsg = new GipNewsMsg();
		newsMsg.setNewsTitle("标题");
		news.sendObjectMessage(newsMsg);
		news.sendByteMessage(new byte[] { 1, 2 });
		BytesMessage bytes = news.createEmptyBytesMessage();
		bytes.writeBytes(new byte[] { 3 });
		news.sendByteMessage(bytes);
		jobs.sendTextMessage("job");

		// all is durable and unfiltered, so it gets the five news messages in send order: t1, t2,
		// the object, the two-byte message, then the one-byte message.
		assertEquals("t1", ((TextMessage) next(toAll)).getText());
		assertEquals("t2", ((TextMessage) next(toAll)).getText());
		assertEquals("标题", ((GipNewsMsg) ((ObjectMessage) next(toAll)).getObject()).getNewsTitle());
		BytesMessage first = (BytesMessage) next(toAll);
		assertEquals(2, first.getBodyLength());
		assertEquals(3, ((BytesMessage) next(toAll)).readByte());
		assertEquals("t2", ((TextMessage) next(toHot)).getText());
		assertEquals("t1", ((TextMessage) next(toPlain)).getText());
		assertEquals("job", ((TextMessage) next(toWorker)).getText());
		// plain is non-durable but was connected before sending, so it also gets all five; four
		// remain after t1.
		for (int i = 0; i < 4; i++)
			next(toPlain);
		// Only t2 set kind to hot, so hot must have nothing more.
		assertNull(toHot.poll(200, TimeUnit.MILLISECONDS));

		subscriber.close();
		publisher.close();
	}

	@Test
	public void dynamicConsumersReceiveUntilDeleted() throws Exception {
		TopicInfo news = topic("news", "", true, false, true);
		MQFactory publisher = factory("pub2", news);
		TopicInfo watch = topic("news", "watch", false, false, false);
		MQFactory subscriber = factory("sub2", watch);
		BlockingQueue<Message> toWatch = listen(watch);
		publisher.connect();
		subscriber.connect();

		// The consumer is removed by subscription name in the first round and by its TopicInfo in
		// the second. Adding dyn again in the second round is expected to succeed once the first
		// was deleted.
		for (boolean byId : new boolean[] { true, false }) {
			TopicInfo dynamic = topic("news", "dyn", false, false, false);
			BlockingQueue<Message> toDynamic = listen(dynamic);
			assertTrue(subscriber.addConsumer("dyn", dynamic));
			news.sendTextMessage("before");
			assertEquals("before", ((TextMessage) next(toDynamic)).getText());
			next(toWatch);

			assertTrue(byId ? subscriber.delConsumer("dyn") : subscriber.delConsumer(dynamic));
			news.sendTextMessage("after");
			// Waiting until watch has the after message gives the broker time to deliver it to dyn
			// as well, so the empty poll that follows shows dyn was really removed.
			next(toWatch);
			assertNull(toDynamic.poll(200, TimeUnit.MILLISECONDS));
		}
		subscriber.close();
		publisher.close();
	}

	@Test
	public void connectThrowsWhenASubscriberFailsAndCanBeRetried() throws Exception {
		// a durable subscriber needs a client id
		TopicInfo durable = topic("news", "durable", false, false, true);
		MQFactory subscriber = factory("", durable);
		try {
			// With an empty client id, connect must throw JMSException.
			subscriber.connect();
			fail();
		} catch (JMSException expected) {
		}
		// No clients may remain on the broker, so the failed connect has to release the connection
		// it opened.
		assertEquals(0, broker.getBroker().getClients().length);

		// The same factory, given a client id, must connect on a second try and create the
		// consumer.
		subscriber.setClientid("retry");
		subscriber.connect();
		assertNotNull(durable.getMessageConsumer());
		subscriber.close();
	}

	@Test
	public void multFactoryConnectsAndClosesEachByClientId() throws Exception {
		// Sender and receiver sit in different factories but share the queue mult, so the message
		// passes from m1 to m2.
		TopicInfo sender = topic("mult", "", true, true, false);
		TopicInfo receiver = topic("mult", "r", false, true, false);
		BlockingQueue<Message> received = listen(receiver);
		MultMqFactory mult = new MultMqFactory();
		MQFactory first = factory("m1", sender);
		MQFactory second = factory("m2", receiver);
		mult.addMqFactory(first);
		mult.addMqFactory(second);
		assertSame(first, mult.getMqFactory("m1"));
		assertSame(second, mult.getMqFactory("m2"));
		assertEquals(2, mult.getMqFactories().size());

		mult.connect();
		sender.sendTextMessage("hello");
		assertEquals("hello", ((TextMessage) next(received)).getText());
		// Closing the MultMqFactory is expected to close every factory added to it, leaving the
		// broker with no clients.
		mult.close();
		assertEquals(0, broker.getBroker().getClients().length);
	}
}
