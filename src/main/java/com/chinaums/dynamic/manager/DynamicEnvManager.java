/*
 * Singleton that holds the host app's environment process and its Context. The first
 * getInstance(process) call fixes the process, and later calls ignore their argument. The
 * no-argument getInstance returns null until then, and getPackeageName also requires
 * init(context).
 */
package com.chinaums.dynamic.manager;

import android.content.Context;

import com.chinaums.dynamic.load.model.data.DynamicEnvDefined;

/*
 *
 * Pre-loading environment dependent variable
 *
 */
public class DynamicEnvManager implements IDynamicManager {

    private static DynamicEnvManager instance;
    private DynamicEnvDefined.IDynamicEnvContextProcess dynamicEnvContextProcess;

    private Context context = null;

    private DynamicEnvManager() {

    }

    private DynamicEnvManager(DynamicEnvDefined.IDynamicEnvContextProcess dynamicEnvContextProcess) {
        this.dynamicEnvContextProcess = dynamicEnvContextProcess;
    }

    /**
     * The first caller's process wins; a different process passed later is ignored.
     */
    public synchronized static DynamicEnvManager getInstance(DynamicEnvDefined.IDynamicEnvContextProcess dynamicEnvContextProcess) {
        if (instance == null) {
            instance = new DynamicEnvManager(dynamicEnvContextProcess);
        }

        return instance;
    }

    public synchronized static DynamicEnvManager getInstance() {
        return instance;
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public void destroy() {

    }

    /**
     * Throws NullPointerException if the instance has not been created or init has not stored a
     * Context.
     */
    public static String getPackeageName() throws Exception {
        return getInstance().context.getPackageName();
    }

    public static DynamicEnvDefined.IDynamicEnvContextProcess getDynamicEnvContextProcess() throws Exception {
        return getInstance().dynamicEnvContextProcess;
    }
}
