/*
 * Manages one ActiveMQ connection and the producers and consumers declared on it as TopicInfo
 * objects. The setters collect the broker url, an optional client id, optional credentials and the
 * declarations. connect then opens and starts the connection. It gives each publisher declaration
 * a producer on one shared "pub" session and each subscriber declaration a consumer on one shared
 * "sub" session, and stores them back in the TopicInfo so it can send or receive. After connect,
 * addConsumer and delConsumer add and remove consumers on the same "sub" session, and close
 * releases the sessions and the connection.
 */
package com.meldalix.gip.commons.mq;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.Topic;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public final class MQFactory {
	/**
	 * 连接服务器的地址，服务器ip和端口号
	 */
	private String url;
	/**
	 * 唯一标识
	 */
	private String clientid = "";
	/**
	 * 连接服务器用户名
	 */
	private String username = "";
	/**
	 * 连接服务器密码
	 */
	private String password = "";
	/**
	 * Created by connect; close and createConsumer use it, so both need connect to have run first.
	 */
	private Connection serverCon;
	/**
	 * sessions Map,key为"pub"或者"sub"
	 */
	private Map<String, Session> sessions = new HashMap<String, Session>();
	/**
	 * Keyed by topic name for publishers and by subscription name for subscribers, so two
	 * declarations with the same key keep only the later one; for example, two subscribers left at
	 * the default subscription name "" collapse into one entry.
	 */
	private Map<String, TopicInfo> topicDeclaresMap = new HashMap<String, TopicInfo>();
	
	/**
	 * Sized to the number of publisher declarations and filled in map iteration order; it stays
	 * null when there are none.
	 */
	private MessageProducer[] publisherCollection; 
	/**
	 * Sized to the number of subscriber declarations in the same way; it stays null when there are
	 * none.
	 */
	private MessageConsumer[] consumerCollection;
	/**
	 * Set once the connection has started and reset only by a failed init inside connect; close
	 * leaves it true, so a later connect returns without reconnecting.
	 */
	private boolean connected = false;
	/**
	 * Holds only consumers made by addConsumer, keyed by the caller's id; consumers made during
	 * connect are not in it.
	 */
	private Map<String, MessageConsumer> dynamicConsumerMap = new HashMap<String, MessageConsumer>();

	/**
	 * <p>Description : 获取配置文件中的主题信息</p>
	 *
	 * @param topicInfoId 主题信息Id，有可能是topicName（生产者），有可能是subscriptionName（消费者）
	 * @return 若存在该TopicInfo，返回该InfoTopic实例，否则返回null
	 */
	public TopicInfo getTopicInfo(final String topicInfoId) {
		// A null or empty id returns whichever declaration the HashMap iterates first, which is
		// the only one when a single declaration exists.
		if (StringUtils.isEmpty(topicInfoId)) {
			if (topicDeclaresMap.size() > 0) {
				Set<Entry<String, TopicInfo>> entriesSet = topicDeclaresMap.entrySet();
				for (Entry<String, TopicInfo> entry : entriesSet) {
					return entry.getValue();
				}
			}
			return null;
		} else {
			return topicDeclaresMap.get(topicInfoId);
		}
	}

	/**
	 * 获取连接服务器的url
	 * @return
	 */
	public String getUrl()
	{
		return url;
	}

	/**
	 * 设置连接服务器的url,设置格式为 ： tcp：//ip:port,该方法必须要配置属性
	 * @param url
	 */
	public void setUrl(String url)
	{
		// url must be non-null; surrounding spaces are removed.
		this.url = url.trim();
	}

	/**
	 * 获取配置中配置的唯一标识
	 * @return
	 */
	public String getClientid()
	{
		return clientid;
	}

	/**
	 * 设置应用注册订阅连接服务器的唯一标识,该方法可选择配置属性
	 * @param clientid
	 */
	public void setClientid(final String clientid)
	{
		// A null value keeps the previous id; the default "" makes connect skip setting a client
		// id.
		if (clientid != null) {
			this.clientid = clientid.trim();
		}
	}

	/**
	 * A null name is ignored; an empty name makes connect build the factory without credentials,
	 * so the password is then unused.
	 */
	public void setUsername(final String username) {
		if (username != null) {
			this.username = username.trim();
		}
	}

	public void setPassword(final String password) {
		if (password != null) {
			this.password = password.trim();
		}
	}

	/**
	 * 设置应用发布或者订阅的主题
	 * @param topicDeclares 主题数组，TopicInfo
	 */
	public void setTopicDeclares(final TopicInfo[] topicDeclares) {
		// Every element must be non-null; a second call adds to the map and replaces entries with
		// the same key.
		if (topicDeclares != null) {
			for (TopicInfo topicInfo : topicDeclares) {
				if (topicInfo.isPublisher()) {
					topicDeclaresMap.put(topicInfo.getTopicName(), topicInfo);
				} else {
					topicDeclaresMap.put(topicInfo.getSubscriptionName(), topicInfo);
				}
			}
		}
	}
	
	/**
	 * Fails if any declaration, publisher or subscriber, has a null or empty topic name; an empty
	 * map passes.
	 */
	private boolean checkTopicInfo() {
		for (TopicInfo topicInfo : topicDeclaresMap.values()) {
			if (topicInfo.getTopicName() == null || "".equalsIgnoreCase(topicInfo.getTopicName())) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 初始化发布列表
	 * @throws JMSException
	 */
	private void initPublisherCollection() throws JMSException {
		// Counting first lets the producer array be sized exactly and creates the "pub" session
		// only when at least one publisher exists.
		int count = 0;
		for (TopicInfo topicInfo : topicDeclaresMap.values()) {
			if (topicInfo.isPublisher()) {
				count++;
			}
		}
		if (count > 0) {
			sessions.put("pub", serverCon.createSession(false, Session.AUTO_ACKNOWLEDGE));
			Session session = sessions.get("pub");
			int loc = 0;
			publisherCollection = new MessageProducer[count];
			Destination dest = null;
			for (TopicInfo topicInfo : topicDeclaresMap.values()) {
				if (topicInfo.isPublisher()) {
					if (topicInfo.isQueue()) {
						dest = session.createQueue(topicInfo.getTopicName());
					} else {
						dest = session.createTopic(topicInfo.getTopicName());
					}
					MessageProducer producer = session.createProducer(dest);
					// Tells the provider it need not generate message IDs or timestamps for these
					// producers.
					producer.setDisableMessageID(true);
					producer.setDisableMessageTimestamp(true);
					if (topicInfo.isPersistent()) {
						producer.setDeliveryMode(DeliveryMode.PERSISTENT);
					} else {
						producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
					}
					// messageLive is in minutes: 5 gives 1000 * 60 * 5 = 300000 ms, and the
					// default 0 means under JMS that messages never expire.
					producer.setTimeToLive(1000 * 60 * topicInfo.getMessageLive());
					publisherCollection[loc] = producer;
					topicInfo.setProducer(producer);
					// All publishers share this one session, which TopicInfo also uses to build
					// its messages.
					topicInfo.setSession(session);
					loc++;
				}
			}
		}
	}

	/**
	 * 初始化订阅列表
	 * @throws JMSException
	 */
	private void initConsumerCollection() throws JMSException {
		int count = 0;
		for (TopicInfo topicInfo : topicDeclaresMap.values()) {
			if (!topicInfo.isPublisher()) {
				count++;
			}
		}
		if (count > 0) {
			// Created before any consumer so that createConsumer finds and reuses it.
			sessions.put("sub", serverCon.createSession(false, Session.AUTO_ACKNOWLEDGE));
			Session session = sessions.get("sub");
			int loc = 0;
			consumerCollection = new MessageConsumer[count];
			for (TopicInfo topicInfo : topicDeclaresMap.values()) {
				if (!topicInfo.isPublisher()) {
					MessageConsumer consumer = createConsumer(topicInfo);
					consumerCollection[loc] = consumer;
					topicInfo.setConsumer(consumer);
					topicInfo.setSession(session);
					loc++;
				}
			}
		}
	}

	private MessageConsumer createConsumer(final TopicInfo topicInfo) throws JMSException {
		MessageConsumer consumer = null;
		// The "sub" session is made on demand, so addConsumer still works when connect declared no
		// subscribers; serverCon must already exist.
		Session session = sessions.get("sub");
		if (session == null) {
			sessions.put("sub", serverCon.createSession(false, Session.AUTO_ACKNOWLEDGE));
			session = sessions.get("sub");
		}
		// A durable declaration always subscribes to a topic, even when isQueue is set; JMS
		// identifies the durable subscription by the connection's client id together with the
		// subscription name.
		if (topicInfo.isDurable()) {
			Topic topic = session.createTopic(topicInfo.getTopicName());
			// An empty selector, the TopicInfo default, means no filtering.
			if ("".equalsIgnoreCase(topicInfo.getMessageSelector())) {
				consumer = session.createDurableSubscriber(topic, topicInfo.getSubscriptionName());
			} else {
				// The final true is noLocal, so messages published on this same connection are not
				// delivered to this subscriber.
				consumer = session.createDurableSubscriber(topic, topicInfo.getSubscriptionName(), 
						topicInfo.getMessageSelector(), true);
			}
		} else {
			Destination destination = null;
			if (topicInfo.isQueue()) {
				// ActiveMQ reads consumer options from the queue name: for a queue named orders
				// with prefetch 1000 in master-slave mode, the name becomes
				// orders?consumer.prefetchSize=1000&consumer.exclusive=true.
				StringBuilder tempTopicName = new StringBuilder(topicInfo.getTopicName());
				tempTopicName.append("?consumer.prefetchSize=").append(topicInfo.getPrefetchSize());
				if (topicInfo.isMasterSlaveMod()) {
					// With exclusive set, the broker sends the queue's messages to only one such
					// consumer at a time, and the others stand by.
					tempTopicName.append("&consumer.exclusive=true");
				}
				destination = session.createQueue(tempTopicName.toString());
			} else {
				// A non-durable topic subscriber receives only messages published while it is
				// open.
				destination = session.createTopic(topicInfo.getTopicName());
			}
			if ("".equalsIgnoreCase(topicInfo.getMessageSelector())) {
				consumer = session.createConsumer(destination);
			} else {
				consumer = session.createConsumer(destination,
						topicInfo.getMessageSelector());
			}
		}
		return consumer;
	}

	/**
	 * 总连接
	 * @throws JMSException
	 */
	public void connect() throws JMSException {
		// connected is set before the producers and consumers are created. If creating them fails,
		// the connection is closed, connected is reset and the exception is thrown, so a later call
		// to connect retries. If createConnection or start throws, connected stays false.
		if (!connected) {
			ActiveMQConnectionFactory factory = null;
			if ("".equalsIgnoreCase(username)) {
				factory = new ActiveMQConnectionFactory(getUrl());
			} else {
				factory = new ActiveMQConnectionFactory(username, password, getUrl());
			}
			serverCon = factory.createConnection();
			// JMS requires the client id to be set right after the connection is created, before
			// start or any session.
			if (!"".equalsIgnoreCase(clientid)) {
				serverCon.setClientID(clientid);
			}
			serverCon.start();
			connected = true;
			// A missing topic name is only logged: connect then returns normally with the
			// connection started and no producers or consumers made.
			if (checkTopicInfo()) {
				try {
					initPublisherCollection();
					initConsumerCollection();
				}
				catch (JMSException e) {
					Logger.getLogger(getClass()).error("初始化消息发布者或者订阅者列表失败，" + e.getMessage(), e);
					close();
					sessions.clear();
					connected = false;
					throw e;
				}
			} else {
				Logger.getLogger(getClass()).error("配置文件中主题信息没有定义主题名称");
			}
		}
	}

	/**
	 * 动态添加消费者
	 * @param consumerId 消费者Id,需确保唯一
	 * @param topicInfo 对应TopicInfo配置
	 * @return 添加成功返回true，否则返回false
	 */
	public boolean addConsumer(final String consumerId, final TopicInfo topicInfo) {
		// A duplicate consumerId replaces the earlier mapping without closing the earlier
		// consumer. topicInfo is given this consumer, which attaches the listener set on it.
		try {
			// Any failure returns false instead of throwing, including when connect has not run;
			// if setConsumer throws, the consumer has already been stored in dynamicConsumerMap.
			MessageConsumer consumer = createConsumer(topicInfo);
			dynamicConsumerMap.put(consumerId, consumer);
			topicInfo.setConsumer(consumer);
			return true;
		} catch (Exception ex) {
			Logger.getLogger(getClass()).error("添加动态订阅者失败", ex);
			return false;
		}
	}

	/**
	 * Matches on the consumer held by topicInfo. If nothing matches, key "" is removed.
	 */
	public boolean delConsumer(final TopicInfo topicInfo) {
		MessageConsumer consumer = topicInfo.getMessageConsumer();
		String delId = "";
		// The search covers only dynamicConsumerMap, so a consumer created during connect is never
		// found here.
		for (Entry<String, MessageConsumer> consumerEntry : dynamicConsumerMap.entrySet()) {
			if (consumerEntry.getValue().equals(consumer)) {
				delId = consumerEntry.getKey();
				break;
			}
		}
		return delConsumer(delId);
	}

	/**
	 * The removed consumer is closed and stops receiving. An id that is not there changes nothing.
	 * Returns false only when closing fails.
	 */
	public boolean delConsumer(final String consumerId) {
		MessageConsumer consumer = dynamicConsumerMap.remove(consumerId);
		try {
			if (consumer != null) {
				consumer.close();
			}
			return true;
		} catch (JMSException ex) {
			Logger.getLogger(getClass()).error("删除动态订阅者失败", ex);
			return false;
		}
	}

	public void close() {
		try {
			// Sessions close before the connection stops and closes; the first exception skips the
			// remaining steps and is only logged, which includes a factory that never connected,
			// because serverCon is then null.
			for (Session session : sessions.values()) {
				session.close();
			}
			serverCon.stop();
			serverCon.close();
		} catch (Exception e) {
			Logger.getLogger(getClass()).error("类释放时候和MQserver的通讯连接断开动作失败，" + e.getMessage(), e);
		}
	}
	@Override
	protected void finalize() throws Throwable {
		// Runs when the garbage collector reclaims the factory, and releases the connection if the
		// caller did not.
		this.close();
		super.finalize();
	}
}
