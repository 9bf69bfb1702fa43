/*
 * Keeps several MQFactory instances, one per client id, and connects or closes them together.
 */
package com.meldalix.gip.commons.mq;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class MultMqFactory {
	private Map<String, MQFactory> mqFactories = new HashMap<String, MQFactory>();

    public MQFactory getMqFactory(final String clientId) {
        // An empty id returns whichever factory the HashMap iterates first, or null when none has
        // been added.
        if (StringUtils.isEmpty(clientId)) {
            if (mqFactories.size() > 0) {
                Set<Entry<String, MQFactory>> entriesSet = mqFactories.entrySet();
                for (Entry<String, MQFactory> entry : entriesSet) {
                    return entry.getValue();
                }
            }
            return null;
        } else {
            return mqFactories.get(clientId);
        }

    }

    public Collection<MQFactory> getMqFactories() {
		return mqFactories.values();
	}

    /**
     * <p>Description : 添加工厂对象</p>
     *
     * @param factory
     */
    public void addMqFactory(final MQFactory factory) {
        if (factory != null) {
            // Keyed by the client id at the time of adding, so a later factory with the same id
            // replaces the earlier one, and factories without an id share the key "".
            mqFactories.put(factory.getClientid(), factory);
        }
    }

    public void connect() throws Exception {
		// Stops at the first factory whose connect throws, leaving the factories after it
		// unconnected.
		for (MQFactory mqFactory : mqFactories.values()) 
			mqFactory.connect();
	}
	
	public void close() throws Exception {
		// MQFactory.close logs its own failures instead of throwing, so the loop reaches every
		// factory.
		for (MQFactory mqFactory : mqFactories.values()) 
			mqFactory.close();
	}
}
