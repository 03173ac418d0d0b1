/*
 * Creates and caches one execution service per resource, building it with the supplied
 * ServiceCreator the first time the resource is looked up. Keys are held weakly, so an entry
 * disappears once its resource is no longer strongly reachable elsewhere. All map access is
 * synchronised on the map itself, and put and remove let outside code register services it
 * created.
 */
package de.zendemex.mtsdk.core.execution;

import java.util.ArrayList;
import java.util.Collection;
import java.util.WeakHashMap;

class ResourceToServiceMap<RESOURCE, SERVICE extends ExecutionService<?>> {

    final String shortName;
    final String longName;
    final ServiceCreator<RESOURCE, SERVICE> creator;

    public ResourceToServiceMap(String shortName, String longName, ServiceCreator<RESOURCE, SERVICE> creator) {
        this.shortName = shortName;
        this.longName = longName;
        this.creator = creator;
    }

    interface ServiceCreator<RESOURCE, SERVICE extends ExecutionService<?>> {
        SERVICE creatServiceInstance(String name, RESOURCE resource);
    }

    private final WeakHashMap<RESOURCE, SERVICE> resourceToServiceMap = new WeakHashMap<RESOURCE, SERVICE>();
    /**
     * Counts every insertion made through getService or put, and supplies the numeric suffix of
     * new service names.
     */
    protected int serviceCounter = 0;

    public SERVICE getService(RESOURCE resource) {
        assert resource != null;
        // WeakHashMap.get also purges collected entries, so every lookup holds the lock. The lookup
        // is repeated before creating, so two callers cannot both create a service for the same
        // resource.
        SERVICE service;
        synchronized (resourceToServiceMap) {
            service = resourceToServiceMap.get(resource);
        }
        if (service == null) {
            synchronized (resourceToServiceMap) {
                service = resourceToServiceMap.get(resource);
                if (service == null) {
                    service = createService(resource);
                }
            }
        }
        return service;
    }

    /**
     * Called only while getService holds the lock. The name is longName plus the counter: after
     * two earlier insertions, "GLExecutionService GL" becomes "GLExecutionService GL2".
     */
    protected SERVICE createService(RESOURCE resource) {
        String name = longName + serviceCounter;
        SERVICE service = creator.creatServiceInstance(name, resource);
        this.putInternal(resource, service);
        return service;
    }

    /**
     * Disposes a snapshot of the current services, outside the lock; the entries stay in the map.
     */
    public void dispose() {
        for (SERVICE s : getServices()) {
            s.dispose();
        }
    }

    public Collection<SERVICE> getServices() {
        synchronized (resourceToServiceMap) {
            return new ArrayList<SERVICE>(resourceToServiceMap.values());
        }
    }

    private void putInternal(RESOURCE resource, SERVICE service) {
        resourceToServiceMap.put(resource, service);
        serviceCounter++;
    }

    void put(RESOURCE resource, SERVICE service) {
        synchronized (resourceToServiceMap) {
            putInternal(resource, service);
        }
    }

    void remove(RESOURCE resource) {
        synchronized (resourceToServiceMap) {
            resourceToServiceMap.remove(resource);
        }
    }

}
