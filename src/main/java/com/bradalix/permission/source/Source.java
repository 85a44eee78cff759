/*
 * Abstraction over whatever asks for permissions: it supplies the context, launches activities and
 * answers the rationale question, so request code does not depend on the context type.
 */
package com.bradalix.permission.source;

import android.content.Context;
import android.content.Intent;

/**
 * <p>The source that asks for permissions.</p>
 */
public abstract class Source {

    public abstract Context getContext();

    public abstract void startActivity(Intent intent);

    /**
     * Show permissions rationale?
     */
    public abstract boolean isShowRationalePermission(String permission);
}
