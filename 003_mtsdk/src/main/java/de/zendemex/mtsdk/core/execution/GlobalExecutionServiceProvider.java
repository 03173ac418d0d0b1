/*
 * Hands out process-wide execution services: three fixed thread pools for CPU, local storage and
 * download work, plus per-resource services created on first request for a GLContext, a
 * GLAutoDrawable or an ExecutionCondition. One instance is built when the class initialises, and
 * getInstance builds a new one after dispose has cleared it. A service bound to a drawable reports
 * its current GLContext back through a listener. A later lookup by that context then returns the
 * drawable's service instead of creating an autonomous one. awaitJobsExhaustion waits on the fixed
 * pools first and then on every mapped service.
 */
package de.zendemex.mtsdk.core.execution;

import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLContext;

import de.zendemex.mtsdk.core.execution.conditional.ConditionWaitingService;
import de.zendemex.mtsdk.core.execution.conditional.ExecutionCondition;

import java.util.concurrent.TimeUnit;

/**
 * The GlobalExecutionServiceProvider provides access to singleton instances of ExecutionServices for CPU tasks or tasks related to a GLContext.<br>
 * Please see documentation of ExecutionServiceProvider.
 */
public class GlobalExecutionServiceProvider extends AbstractExecutionServiceProvider implements ExecutionServiceProvider, GLExecutionServiceProvider {

    /**
     * Read once at class initialisation: the cpu_poolsize system property is used if set,
     * otherwise the processor count, e.g. 8 on an eight-core machine. A non-numeric property makes
     * Integer.parseInt throw, which fails class initialisation. This field must stay above
     * INSTANCE, because static initialisers run in textual order and the instance's CPU pool is
     * built from it.
     */
    private static final int DEFAULT_CPU_POOLSIZE = System.getProperty("cpu_poolsize")!=null ? Integer.parseInt(System.getProperty("cpu_poolsize")) : Runtime.getRuntime().availableProcessors();
    private static final int DEFAULT_LOCAL_STORAGE_POOLSIZE = 1;
    private static final int DEFAULT_DOWNLOAD_POOLSIZE = 3;
    /**
     * Idle timeout in seconds, shared by all three pools; the GL context services receive it
     * converted to milliseconds (60 * 1000 = 60000).
     */
    private static final int KEEP_ALIVE_TIME = 60;

    /**
     * Built eagerly during class initialisation; it becomes null only through dispose, after which
     * getInstance builds a replacement.
     */
    private static GlobalExecutionServiceProvider INSTANCE = createInstance();

    public static GlobalExecutionServiceProvider getInstance() {
        // Reads the field once into a local so the common path takes no lock; only when it is null
        // does the method lock the class and check again, so concurrent callers after a dispose
        // create just one new provider.
        GlobalExecutionServiceProvider is = INSTANCE;
        if (is == null) {
            synchronized(GlobalExecutionServiceProvider.class) {
                if (INSTANCE == null) {
                    INSTANCE = createInstance();
                }
            }
            is = INSTANCE;
        }
        return is;
    }

    private static GlobalExecutionServiceProvider createInstance() {
        return new GlobalExecutionServiceProvider();
    }

    /**
     * Core and maximum size are equal, so the pool keeps a fixed thread count; the keep-alive
     * applies only to threads above the core size.
     */
    private final ThreadPoolPriorityExecutionService CPUService =
            new ThreadPoolPriorityExecutionService(ExecutionServiceProvider.ServiceType.CPU.getName(),this, DEFAULT_CPU_POOLSIZE, DEFAULT_CPU_POOLSIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS);

    /**
     * A single thread, so local storage tasks run one at a time.
     */
    private final ThreadPoolPriorityExecutionService localStorageService =
            new ThreadPoolPriorityExecutionService(ExecutionServiceProvider.ServiceType.LOCAL_STORAGE.getName(),this, DEFAULT_LOCAL_STORAGE_POOLSIZE, DEFAULT_LOCAL_STORAGE_POOLSIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS);

    private final ThreadPoolPriorityExecutionService inetDownloadService  =
            new ThreadPoolPriorityExecutionService(ExecutionServiceProvider.ServiceType.DOWNLOAD.getName(),this, DEFAULT_DOWNLOAD_POOLSIZE, DEFAULT_DOWNLOAD_POOLSIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS);

    protected <RESOURCE, SERVICE extends ExecutionService<?>> ResourceToServiceMap<RESOURCE, SERVICE> createResourceToServiceMap(String shortName, String longName, ResourceToServiceMap.ServiceCreator<RESOURCE, SERVICE> serviceCreator) {
        return new ResourceToServiceMap<RESOURCE, SERVICE>(shortName, longName, serviceCreator);
    }

    /**
     * Services for a bare GLContext get an autonomous executor with the keep-alive in
     * milliseconds. The drawable map below also writes into this map, so it can hold services this
     * creator never made.
     */
    private final ResourceToServiceMap<GLContext, TimeSliceGLPriorityExecutionService> glContextToServiceMap = createResourceToServiceMap("GL", "GLExecutionService GL", new ResourceToServiceMap.ServiceCreator<GLContext, TimeSliceGLPriorityExecutionService>() {
        public TimeSliceGLPriorityExecutionService creatServiceInstance(String name, GLContext glContext) {
            return new TimeSliceGLPriorityExecutionService(name, GlobalExecutionServiceProvider.this, KEEP_ALIVE_TIME * 1000, glContext);
        }
    }) ;

    /**
     * Each drawable service gets a listener that maps the drawable's context to it when the
     * context is initialised and drops the mapping when the context is disposed. This keeps
     * context lookups pointed at the service that actually runs on that drawable.
     */
    private final ResourceToServiceMap<GLAutoDrawable, TimeSliceGLPriorityExecutionService> glAutoDrawableToServiceMap = createResourceToServiceMap("GLAutoDrawable", "GLExecutionService GLAutoDrawable", new ResourceToServiceMap.ServiceCreator<GLAutoDrawable, TimeSliceGLPriorityExecutionService>() {
        public TimeSliceGLPriorityExecutionService creatServiceInstance(String name, GLAutoDrawable glAutoDrawable) {
            return new TimeSliceGLPriorityExecutionService(name, GlobalExecutionServiceProvider.this, glAutoDrawable, new GLContextListener() {

                public void registerGLContextExecutionService(GLContext glContext, TimeSliceGLPriorityExecutionService executionService) {
                    glContextToServiceMap.put(glContext, executionService);
                }

                public void unregisterGLContextExecutionService(GLContext glContext, TimeSliceGLPriorityExecutionService executionService) {
                    glContextToServiceMap.remove(glContext);
                }

            });
        }
    }) ;

    private final ResourceToServiceMap<ExecutionCondition, ConditionWaitingService> conditionToServiceMap = createResourceToServiceMap("CWS", "Condition Waiting Service ", new ResourceToServiceMap.ServiceCreator<ExecutionCondition, ConditionWaitingService>() {
        public ConditionWaitingService creatServiceInstance(String name, ExecutionCondition condition) {
            return new ConditionWaitingService(name, condition, GlobalExecutionServiceProvider.this);
        }
    }) ;

    public ThreadPoolPriorityExecutionService getCPUExecutionService() {
        return this.CPUService;
    }

    public ThreadPoolPriorityExecutionService getLocalStorageExecutionService() {
        return this.localStorageService;
    }

    public ThreadPoolPriorityExecutionService getDownloadExecutionService() {
        return this.inetDownloadService;
    }

    @Override
    public ThreadPoolPriorityExecutionService getExecutionService(ServiceType serviceType) {
        // Maps each ServiceType to its fixed pool; any other value throws
        // IllegalArgumentException, and a null type fails with a NullPointerException in the
        // switch.
        switch (serviceType) {
            case CPU : return getCPUExecutionService();
            case LOCAL_STORAGE : return getLocalStorageExecutionService();
            case DOWNLOAD : return getDownloadExecutionService();
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Clears INSTANCE first under the class lock, so the next getInstance() builds a new provider,
     * then shuts the services down. Once INSTANCE no longer refers to this provider, a call does nothing.
     */
    public void dispose() {
        synchronized(GlobalExecutionServiceProvider.class) {
            if (INSTANCE == this) {
                INSTANCE = null;
                CPUService.dispose();
                localStorageService.dispose();
                inetDownloadService.dispose();
                glAutoDrawableToServiceMap.dispose();
                glContextToServiceMap.dispose();
                conditionToServiceMap.dispose();
            }
        }
    }

    /**
     * Returns the drawable's service if a drawable's init registered this context; otherwise it
     * creates or reuses an autonomous service for the context.
     */
    public GLPriorityExecutionService getGLExecutionService(GLContext glContext) {
        return this.glContextToServiceMap.getService(glContext);
    }

    public GLPriorityExecutionService getGLAutoDrawableExecutionService(GLAutoDrawable glAutoDrawable) {
        return this.glAutoDrawableToServiceMap.getService(glAutoDrawable);
    }

    public ConditionWaitingService getConditionWaitingService(ExecutionCondition condition) {
        return this.conditionToServiceMap.getService(condition);
    }

    /**
     * Retries after every interrupt, starting again from the CPU pool, and swallows the
     * InterruptedException, so the call returns only after one full pass finishes without
     * interruption.
     */
    public void waitTillEveryPendingGlobalExecutionDone() {
        while (true) {
            try {
                awaitJobsExhaustion();
                break;
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Waits service by service in a fixed order: the three pools, then snapshots of the context,
     * drawable and condition maps. Each snapshot is taken when its loop starts, and a task
     * enqueued into a pool that was already drained is not waited for.
     */
    public void awaitJobsExhaustion() throws InterruptedException {
        CPUService.waitForAllTasksCompleted();
        inetDownloadService.waitForAllTasksCompleted();
        localStorageService.waitForAllTasksCompleted();
        for (ExecutionService<?> s : this.glContextToServiceMap.getServices()) {
            s.waitForAllTasksCompleted();
        }
        for (ExecutionService<?> s : this.glAutoDrawableToServiceMap.getServices()) {
            s.waitForAllTasksCompleted();
        }
        for (ExecutionService<?> s : this.conditionToServiceMap.getServices()) {
            s.waitForAllTasksCompleted();
        }
    }
}
