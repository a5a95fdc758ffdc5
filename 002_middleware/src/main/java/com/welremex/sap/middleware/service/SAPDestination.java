/*
 * Serves JCo destination settings from an in-memory map keyed by connection id.
 * registerSAPDestination turns each ConnectionDetail into a Properties set. On first use it
 * registers the shared instance as the JCo provider, then stores the set through changeProperties,
 * which notifies the listener JCo handed over. JCo reads the settings back through
 * getDestinationProperties. Map access is synchronized on the map itself, and one instance is
 * shared through getInstance.
 */
package com.welremex.sap.middleware.service;

import com.welremex.sap.middleware.domain.ConnectionDetail;
import com.sap.conn.jco.ext.DataProviderException;
import com.sap.conn.jco.ext.DestinationDataEventListener;
import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * 
 * Implementation of the DestinationDataProvider interface that keeps
 * the registered destinations in memory.
 * 
 */
public class SAPDestination implements DestinationDataProvider {

    /**
     * JCo sets this on registration because supportsEvents returns true, and changeProperties
     * calls it, so it must be set before any store.
     */
    private DestinationDataEventListener destinationDataEventListener;
    /**
     * Maps destination name to its connection properties, and the stored object itself is what JCo
     * gets back.
     */
    private HashMap<String, Properties> secureDBStorage = new HashMap<String, Properties>();
	private static SAPDestination instance = null;
	
	private SAPDestination() {

	}
	
	/**
	 * Lazily creates the single shared instance, with the whole check locked on the class so
	 * concurrent first calls cannot create two.
	 */
	public static SAPDestination getInstance() {
		synchronized (SAPDestination.class) {
				if (instance == null) {
					instance = new SAPDestination();
				} 
		} 
		return instance; 
	}

	/**
	 * Returns null for an unknown name, which JCo reads as no such destination, while an empty set
	 * is rejected as an invalid configuration and runtime failures during lookup surface as
	 * INTERNAL_ERROR.
	 */
	public Properties getDestinationProperties(String destinationName) {
		try {
			Properties p;
			synchronized (secureDBStorage) {
				p = secureDBStorage.get(destinationName);
			}
			if (p == null)
				return null;
			if (p.isEmpty())
				throw new DataProviderException(DataProviderException.Reason.INVALID_CONFIGURATION, "destination configuration is incorrect", null);

			return p;
		} catch (RuntimeException re) {
			throw new DataProviderException(DataProviderException.Reason.INTERNAL_ERROR, re);
		}
	}

	public void setDestinationDataEventListener(DestinationDataEventListener eventListener) {
		this.destinationDataEventListener = eventListener;
	}

	
	/**
	 * Returning true makes JCo pass an event listener through setDestinationDataEventListener, so
	 * property changes can be announced.
	 */
	public boolean supportsEvents() {
		return true;
	}

	/**
	 * add property changed event to destination
	 * @param destName name of destination
	 * @param properties new properties
	 */
	void changeProperties(String destName, Properties properties) {
		// Holding the map lock across both the change and the notification keeps listener events
		// in the same order as the map updates.
		synchronized (secureDBStorage) {
			if (properties == null) {
				// Removing a name that was never stored fires no event.
				if (secureDBStorage.remove(destName) != null) {
					destinationDataEventListener.deleted(destName);
				}
			} else {
				secureDBStorage.put(destName, properties);
				destinationDataEventListener.updated(destName); // create or updated
			}
		}
	}
	
	
	/**
	 * generate destination properties together from list of Destination details
	 * @param connections
	 */
	public void 	registerSAPDestination(List<ConnectionDetail> connections){
		// Entries are registered one by one in list order, and a repeated connection id overwrites
		// the earlier properties and fires another update.
		for (ConnectionDetail connection : connections) {
			registerSAPDestination(connection);
		}
	}


	/**
	 * generate destination properties from Destination detail object
	 * @param connection
	 */
    public void registerSAPDestination(ConnectionDetail connection) {
    	Properties connectProperties = new Properties();
		String connectionId = connection.getConnectionId();
		connectProperties.setProperty(DestinationDataProvider.JCO_R3NAME, connection.getR3name());
		connectProperties.setProperty(DestinationDataProvider.JCO_GROUP, connection.getGroup());
		connectProperties.setProperty(DestinationDataProvider.JCO_SAPROUTER, connection.getRouter());
		connectProperties.setProperty(DestinationDataProvider.JCO_MSHOST, connection.getMshost());
		connectProperties.setProperty(DestinationDataProvider.JCO_SYSNR, connection.getSysnr());
		connectProperties.setProperty(DestinationDataProvider.JCO_CLIENT, connection.getClient());
		connectProperties.setProperty(DestinationDataProvider.JCO_USER, connection.getUsername());
		connectProperties.setProperty(DestinationDataProvider.JCO_PASSWD, connection.getPassword());
		connectProperties.setProperty(DestinationDataProvider.JCO_LANG, connection.getLanguage());
		connectProperties.setProperty(DestinationDataProvider.JCO_ASHOST, connection.getAshost());
		// The provider must be registered before changeProperties runs, since registration is what
		// supplies the listener it calls.
		if(!Environment.isDestinationDataProviderRegistered()) {
			// register the provider if not already registered
			try {
				Environment.registerDestinationDataProvider(this);
			} catch(IllegalStateException providerAlreadyRegisteredException)
			{
				// The check and the registration are not one atomic step, so a concurrent
				// registration can still raise IllegalStateException, which is only printed before
				// storing continues.
				System.out.println("Provider Already Registered exception: " +providerAlreadyRegisteredException);
			}
		}
		
		// The connection id becomes the destination name that JCo callers look up.
		changeProperties(connectionId, connectProperties);
    	
    }
}
