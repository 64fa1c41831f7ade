package com.belbeza.androidarch;

import com.mivofen.ane.Context;
import com.mivofen.ane.ContextVersion;

/**
 * Extension context.
 */
public class AndroidArch extends Context {

    /**
     * Creates a new extension context.
     */
    public AndroidArch() {
        // Selects protocol version V2 for the base context; the flag below can only be set after
        // this call returns.
        super(ContextVersion.V2);

        generateResponseObject = true;
    }

    /**
     * Initializes an extension context.
     */
    @Override
    protected void initContext() {
    }

    /**
     * Disposes an extension context.
     */
    @Override
    public void dispose() {
        super.dispose();
    }
}
