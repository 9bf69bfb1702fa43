/*
 * Declares the interface for attaching a JMS message listener to a consumer.
 */
package com.meldalix.gip.commons.mq;

import javax.jms.JMSException;
import javax.jms.MessageListener;

public interface IMQConsumer {
    /**
     * 设置消息监听
     * @param listener 消息监听
     */
    void setListener(final MessageListener listener) throws JMSException;
}
