package com.meldalix.gip.commons.mq;

import java.io.Serializable;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

/**
 * Creates and sends object, text and byte messages. TopicInfo implements these using the session
 * and producer that MQFactory.connect assigns, so they need connect to have run first.
 */
public interface IMQPublisher {

    /**
     * 创建序列化对象消息
     * @param obj 可序列化对象
     * @return  消息对象
     */
    ObjectMessage createObjectMessage(final Serializable obj) throws JMSException;

    /**
     * 发送序列化对象消息
     * @param obj 可序列化对象
     */
    void sendObjectMessage(final Serializable obj) throws JMSException;

    /**
     * <p>Description : 发送序列化对象消息</p>
     *
     * @param obj 消息对象
     * @throws JMSException
     */
    void sendObjectMessage(final ObjectMessage obj) throws JMSException;

    /**
     * 创建文本消息
     * @param text 文本消息文本
     * @return 文本消息对象
     */
    TextMessage createTextMessage(final String text) throws JMSException;

    /**
     * <p>Description : 创建二进制消息</p>
     *
     * @throws JMSException
     */
    BytesMessage createEmptyBytesMessage() throws JMSException;

    /**
     * 发送文本消息
     * @param textMsg 文本消息对象
     */
    void sendTextMessage(final TextMessage textMsg)  throws JMSException;

    /**
     * 发送文本消息
     * @param text 文本消息文本
     */
    void sendTextMessage(final String text)  throws JMSException;

    /**
     * <p>Description : 发送字节消息</p>
     *
     * @param msg 消息
     */
    void sendByteMessage(final byte[] msg) throws JMSException;

    /**
     * <p>Description : 发送二进制消息</p>
     *
     * @param msg 消息对象
     * @throws JMSException
     */
    void sendByteMessage(final BytesMessage msg) throws JMSException;

}
