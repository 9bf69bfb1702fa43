/*
 * Describes one declared destination and, after MQFactory connects, serves as the handle for it. A
 * publisher declaration sends through the producer and session the factory hands it, and a
 * subscriber declaration passes incoming messages to the listener set on it. The configuration
 * setters must run before the declaration reaches MQFactory, because connect reads these flags to
 * choose queue or topic, durability, delivery mode, time to live, prefetch and selector. The
 * create methods build messages on the shared session, and the send methods pass them to the
 * producer.
 */
package com.meldalix.gip.commons.mq;

import java.io.Serializable;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.log4j.Logger;

public final class TopicInfo implements IMQPublisher, IMQConsumer {

	/**
	 * 该消息是否需要保存
	 */
	private boolean isPersistent = false;
	/**
	 * 消息存活的周期
	 */
	private int messageLive = 0;
	/**
	 * 消息主题的名称
	 */
	private String topicName;
	/**
	 * 消息发布者or订阅者
	 */
	private boolean isPublisher = false;
	/**
	 * 是否ActiveMQQueue类型
	 */
	private boolean isQueue = false;
	/**
	 * 是否持久订阅
	 */
	private boolean isDurable = true;
	/**
	 * 订阅名称
	 */
	private String subscriptionName = "";
	/**
	 * <b>消息过滤</b>
	 * <p>
	 *
	 */
	private String messageSelector = "";

	/**
	 * Set by MQFactory only for publishers; every send method uses it, so they need connect to
	 * have run first.
	 */
	private MessageProducer producer;
	/**
	 * Set for subscribers during connect or through addConsumer.
	 */
	private MessageConsumer consumer;
	/**
	 * The factory's shared "pub" or "sub" session, used to build messages.
	 */
	private Session session;
	/**
	 * Read only for non-durable queue consumers, where it is appended to the queue name as
	 * consumer.prefetchSize.
	 */
	private int prefetchSize = 1000;
	/**
	 * Stored so that setConsumer can attach it when the consumer arrives after the listener.
	 */
	private MessageListener listener;
	/**
	 * 是否为hot-standby模式
	 */
	private boolean masterSlaveMod = false;

	/**
	 * 通用文本消息对象
	 */
	private TextMessage normalTextMessage;

	public void setMasterSlaveMod(final boolean masterSlaveMod) {
		this.masterSlaveMod = masterSlaveMod;
	}

	public boolean isMasterSlaveMod() {
		return masterSlaveMod;
	}

	/**
	 * <p>Description : 	获取最大接收消息缓存数量</p>
	 *
	 * @return
	 */
	public int getPrefetchSize() {
		return prefetchSize;
	}

	/**
	 * <p>Description : 设置最大接收消息缓存数量</p>
	 *
	 * @param prefetchSize
	 */
	public void setPrefetchSize(final int prefetchSize) {
		this.prefetchSize = prefetchSize;
	}

	public boolean isPersistent() {
		return isPersistent;
	}

	public boolean isQueue() {
		return isQueue;
	}

	public void setQueue(final boolean isQueue) {
		this.isQueue = isQueue;
	}

	public void setPersistent(final boolean isPersistent) {
		this.isPersistent = isPersistent;
	}

	public int getMessageLive() {
		return messageLive;
	}

	/**
	 * In minutes; MQFactory multiplies it by 60000 to get the producer's time to live, and 0 means
	 * no expiry.
	 */
	public void setMessageLive(final int messageLive) {
		this.messageLive = messageLive;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(final String topicName) {
		// topicName must be non-null.
		this.topicName = topicName.trim();
	}

	/**
	 * Protected access reaches the package, which lets MQFactory.delConsumer match the consumer
	 * against its dynamic map.
	 */
	protected MessageConsumer getMessageConsumer() {
		return consumer;
	}

	public boolean isPublisher() {
		return isPublisher;
	}

	public void setPublisher(final boolean isPublisher) {
		this.isPublisher = isPublisher;
	}

	public boolean isDurable() {
		return isDurable;
	}

	/**
	 * Defaults to true, and in MQFactory durability takes precedence over isQueue, so a subscriber
	 * must call setDurable(false) to read from a queue.
	 */
	public void setDurable(final boolean isDurable) {
		this.isDurable = isDurable;
	}

	public String getSubscriptionName() {
		return subscriptionName;
	}

	public void setSubscriptionName(final String subscriptionName) {
		// Null keeps the previous value; the subscription name also keys subscribers in
		// MQFactory's declaration map.
		if (subscriptionName != null) {
			this.subscriptionName = subscriptionName.trim();
		}
	}

	public String getMessageSelector() {
		return messageSelector;
	}

	public void setMessageSelector(final String messageSelector) {
		// Null keeps the current selector, and "" means no selector.
		if (messageSelector != null) {
			this.messageSelector = messageSelector.trim();
		}
	}

	void setProducer(final MessageProducer producer) {
		this.producer = producer;
	}

	/**
	 * The listener may be set before or after the consumer arrives, and whichever comes second
	 * attaches it. A publisher never attaches a listener. Failing to attach it is thrown.
	 */
	void setConsumer(final MessageConsumer consumer) throws JMSException {
		this.consumer = consumer;
		try {
			if (!isPublisher && listener != null) {
				this.consumer.setMessageListener(listener);
			}
		} catch (JMSException ex) {
			Logger.getLogger(getClass()).error(ex.getMessage());
			throw ex;
		}
	}

	/**
	 * <p>Description : 设置Session对象</p>
	 *
	 * @param session
	 */
	void setSession(final Session session) {
		this.session = session;
		try {
			// The single text message built here is reused by sendTextMessage(String); if creating
			// it fails, the error is only logged and normalTextMessage keeps its previous value.
			this.normalTextMessage = session.createTextMessage();
		} catch (JMSException e) {
			Logger.getLogger(getClass()).error("创建通用文本对象失败", e);
		}
	}

	/**
	 * 设置消息监听
	 * @param listener 消息监听
	 */
	public void setListener(final MessageListener listener) throws JMSException {
		this.listener = listener;
		try {
			if (!isPublisher && consumer != null) {
				this.consumer.setMessageListener(this.listener);
			}
		} catch (JMSException ex) {
			Logger.getLogger(getClass()).error(new StringBuilder("设置消息Listener错误\n").append(ex.getMessage()).toString());
			throw ex;
		}
	}

	/**
	 * 创建序列化对象消息
	 * @param obj 可序列化对象
	 * @return  消息对象
	 */
	public ObjectMessage createObjectMessage(final Serializable obj)
			throws JMSException {
		try {
			// Needs the session that MQFactory assigns during connect; a consumer added only
			// through addConsumer never gets one.
			return session.createObjectMessage(obj);
		} catch (JMSException e) {
			Logger.getLogger(getClass()).error("根据可序列化的java对象创建MQ对象消息失败。", e);
			throw e;
		}
	}

	/**
	 * 发送序列化对象消息
	 * @param obj 消息对象
	 */
	public synchronized void sendObjectMessage(final ObjectMessage obj)
			throws JMSException {
		try {
			// Synchronized on this object, so threads sharing this declaration take turns on the
			// producer, since JMS sessions and producers are meant for one thread at a time.
			producer.send(obj);
		} catch (JMSException e) {
			Logger.getLogger(getClass()).error("发送MQ对象消息失败。", e);
			throw e;
		}
	}

	/**
	 * <p>Description : 发送序列化对象消息</p>
	 *
	 * @param obj
	 * @throws JMSException
	 */
	public void sendObjectMessage(final Serializable obj) throws JMSException {
		ObjectMessage msgObj = createObjectMessage(obj);
		if (msgObj != null) {
			this.sendObjectMessage(msgObj);
		}
	}

	/**
	 * 创建文本消息
	 * @param text 文本消息文本
	 * @return 文本消息对象
	 */
	public TextMessage createTextMessage(final String text)
			throws JMSException {
		TextMessage textObj = null;
		try {
			textObj = session.createTextMessage(text);
		} catch (JMSException e) {
			Logger.getLogger(getClass()).error(new StringBuilder("根据java字符串创建MQ文本消息失败。消息内容为：\n").append(text).toString());
			throw e;
		}
		return textObj;
	}

	/**
	 * <p>Description : 创建二进制消息</p>
	 *
	 * @param bytes 字节数组
	 * @return
	 * @throws Exception
	 */
	public BytesMessage createBytesMessage(final byte[] bytes) throws Exception {
		BytesMessage bMessage = null;
		try {
			bMessage = session.createBytesMessage();
			bMessage.writeBytes(bytes);
		} catch (Exception ex) {
			Logger.getLogger(getClass()).error("创建字节消息失败");
			throw ex;
		}
		return bMessage;
	}

	/**
	 * <p>Description : 发送字节消息</p>
	 *
	 * @param msg 消息
	 */
	public synchronized void sendByteMessage(final byte[] msg) throws JMSException {
		try {
			// Any failure, including one from building the message, is rethrown as a new
			// JMSException carrying only the original message text, without its cause or type.
			this.producer.send(this.createBytesMessage(msg));
		} catch (Exception e) {
			throw new JMSException(e.getMessage());
		}
	}

	/**
	 * <p>Description : 创建空的二进制消息</p>
	 *
	 * @throws JMSException
	 */
	public BytesMessage createEmptyBytesMessage() throws JMSException {
		try {
			return session.createBytesMessage();
		} catch (Exception e) {
			throw new JMSException(e.getMessage());
		}
	}

	/**
	 * <p>Description : 发送二进制消息</p>
	 *
	 * @param msg 消息对象
	 */
	public synchronized void sendByteMessage(final BytesMessage msg) throws JMSException {
		try {
			this.producer.send(msg);
		} catch (Exception e) {
			throw new JMSException(e.getMessage());
		}
	}

	/**
	 * 发送文本消息
	 * @param textMsg 文本消息对象
	 */
	public synchronized void sendTextMessage(final TextMessage textMsg)
			throws JMSException {
		try {
			producer.send(textMsg);
		} catch (JMSException e) {
			Logger.getLogger(getClass()).error("发送MQ文本消息失败。", e);
			throw e;
		}
	}
	/**
	 * <p>Description : 发送消息</p>
	 *
	 * @param msg 消息对象
	 */
	public synchronized void sendMessage(final Message msg)
			throws JMSException {
		try {
			// Accepts any message type, such as one from createEmptyBytesMessage after its body
			// has been written.
			producer.send(msg);
		} catch (JMSException e) {
			Logger.getLogger(getClass()).error("发送消息失败。", e);
			throw e;
		}
	}

	/**
	 * 发送文本消息
	 * @param text 文本消息文本
	 */
	public synchronized void sendTextMessage(final String text)
			throws JMSException {
		try {
			// The shared message is overwritten and sent under this object's lock, so concurrent
			// calls on one declaration cannot mix texts; its text changes on every call.
			normalTextMessage.setText(text);
			this.producer.send(normalTextMessage);
		} catch (JMSException e) {
			Logger.getLogger(getClass()).error("发送MQ文本消息失败。", e);
			throw e;
		}
	}
}
